package net.talvonex.SkyLink.client;

import com.sun.java.swing.plaf.motif.MotifLookAndFeel;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import javax.swing.UIManager;

/**
 * The settings for the client UI style, applied by the {@link UISetter}.  They are set with the
 * {@link UISetter#setUI(java.awt.Component, UISettings)} method and retrieved with {@link UISetter#getLAF()}.
 * <br><br>
 * Each style is a look and feel (determined by {@link UISettings#laf}), an optional Metal theme
 * (determined by {@link UISettings#style}) and a friendly name (determined by {@link UISettings#name}).
 *
 */
public enum UISettings
{
    /**
     * The Metal look and feel with the Ocean theme.  This is the default UI.
     */
    METAL_OCEAN(UIManager.getCrossPlatformLookAndFeelClassName(), "Ocean", "Metal (Ocean)"),
    
    /**
     * The Metal look and feel with the Steel theme.
     */
    METAL_STEEL(UIManager.getCrossPlatformLookAndFeelClassName(), "Steel", "Metal (Steel)"),
    
    /**
     * The Metal look and feel with the {@link SkyTheme}.
     */
    METAL_SKY(UIManager.getCrossPlatformLookAndFeelClassName(), "Sky", "Metal (Sky)"),
    
    /**
     * The system look and feel, named after the operating system.
     */
    OS(UIManager.getSystemLookAndFeelClassName(), System.getProperty("os.name")),
    
    /**
     * The Nimbus look and feel.
     */
    NIMBUS(NimbusLookAndFeel.class.getName(), "Nimbus"),
    
    /**
     * The Motif look and feel. 
     */
    MOTIF(MotifLookAndFeel.class.getName(), "Motif");
    
    /**
     * The class name of the look and feel.
     */
    public String laf;
    
    /**
     * The name of the Metal theme, if applicable.  Only the Metal styles have it; for the others
     * it is null and only {@link #laf} is used.
     */
    public String style;
    
    /**
     * A friendly name for the UI style.
     */
    public String name;
    
    /**
     * This constructor is used by the non-Metal styles and leaves style null. OS takes its
     * friendly name from the os.name property, so getByName finds it only with that machine's
     * operating system name.
     */
    UISettings(String laf, String name)
    {
        this.laf = laf;
        this.name = name;
    }
    
    /**
     * The Metal styles pass the cross-platform class name as laf. That is what UISetter compares
     * against before applying the named theme.
     */
    UISettings(String laf, String style, String name)
    {
        this.laf = laf;
        this.style = style;
        this.name = name;
    }
    
    /**
     * Gets the UISettings object from the specified constant name.  The name does not have to be correct case.
     * 
     * @param name The constant name of the UISettings object.
     * @return The UISettings object, or null if the UISettings object can't be found.
     */
    public static UISettings get(String name)
    {
        // This matches the constant name, e.g. "metal_sky" gives METAL_SKY. getByName matches the
        // friendly name instead, e.g. "metal (sky)". A null name matches nothing and returns null.
        for(UISettings s : values())
        {
            if(s.name().equalsIgnoreCase(name)) return s;
        }
        return null;
    }
    
    /**
     * Gets the UISettings object from the specified friendly name.  The name does not have to be correct case.
     * 
     * @param name The friendly name of the UISettings object.
     * @return The UISettings object, or null if the UISettings object can't be found.
     */
    public static UISettings getByName(String name)
    {
        for(UISettings s : values())
        {
            // The first constant whose friendly name matches is returned. If the OS name equals
            // another friendly name, the constant declared earlier wins.
            if(s.name.equalsIgnoreCase(name)) return s;
        }
        return null;
    }
}
