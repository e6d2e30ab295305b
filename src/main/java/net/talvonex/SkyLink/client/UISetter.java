package net.talvonex.SkyLink.client;

import java.awt.Component;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;
import javax.swing.plaf.metal.OceanTheme;

/**
 * Controls the UI (GUI) style for the client: applies a {@link UISettings} style and remembers the
 * current one, which is obtained by the {@link #getLAF()} method.
 */
public class UISetter
{
    
    /**
     * This is static, so there is one style for the whole client. It holds the default until setUI
     * succeeds.
     */
    private static UISettings laf = UISettings.METAL_OCEAN;
    
    /**
     * Gets the UI style of the SkyLink client.  It is set initially to
     * {@link UISettings#METAL_OCEAN}, and changed through the {@link #setUI(Component, UISettings)} method.
     */
    public static UISettings getLAF()
    {
        return laf;
    }
    
    /**
     * Sets the SkyLink client's UI style and applies it to the client's windows.
     * 
     * @param comp An additional component to update with the new UI, or null.
     * @param style The UI style to use.
     * @throws Exception If the UI can't be loaded properly.
     */
    public static void setUI(Component comp, UISettings style) throws Exception
    {
        // A theme is chosen only for the cross-platform (Metal) look and feel. It is set before
        // setLookAndFeel so that installing Metal picks it up.
        if(style.laf.equalsIgnoreCase(UIManager.getCrossPlatformLookAndFeelClassName()))
        {
            MetalTheme theme;
            if("ocean".equalsIgnoreCase(style.style))
            {
                theme = new OceanTheme();
            }
            else if("steel".equalsIgnoreCase(style.style))
            {
                theme = new DefaultMetalTheme();
            }
            else if("sky".equalsIgnoreCase(style.style))
            {
                theme = new SkyTheme();
            }
            else theme = new OceanTheme();
            MetalLookAndFeel.setCurrentTheme(theme);
        }
        UIManager.setLookAndFeel(style.laf);
        // The style is recorded only after setLookAndFeel succeeds. An exception there keeps the
        // previous value, even though the Metal theme may already have changed.
        laf = style;
        if(comp != null) SwingUtilities.updateComponentTreeUI(comp);
        // settings and dialog are null early in startup, so they are checked first. debug is not
        // checked and must already exist.
        if(SkyLinkClient.inst.settings != null)
        {
            SwingUtilities.updateComponentTreeUI(SkyLinkClient.inst.settings);
            // This keeps the settings window's selection in step with the style just applied.
            SkyLinkClient.inst.settings.updateUISelection();
        }
        SwingUtilities.updateComponentTreeUI(SkyLinkClient.inst.debug);
        if(SkyLinkClient.inst.dialog != null) SwingUtilities.updateComponentTreeUI(SkyLinkClient.inst.dialog);
        if(SkyLinkClient.inst.window != null) SwingUtilities.updateComponentTreeUI(SkyLinkClient.inst.window);
        System.out.println("UI style set to " + style.name);
    }
    
}
