package net.talvonex.SkyLink.client;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.OceanTheme;

/**
 * One of the customizeable GUI themes; a turquoise and gray color scheme.
 * The theme is based off of the {@link OceanTheme}, and is applied by the {@link UISetter}.
 */
public class SkyTheme extends OceanTheme
{
    
    /**
     * The first "primary" color type.
     */
    public ColorUIResource getPrimary1()
    {
        // This is gray rather than turquoise; the turquoise shades are primary 2 and primary 3.
        return new ColorUIResource(175,175,175);
    }

    /**
     * The third "primary" color type.
     */
    public ColorUIResource getPrimary3()
    {
        return new ColorUIResource(80,230,230);
    }
    
    /**
     * The second "Secondary" color type.
     */
    public ColorUIResource getSecondary2()
    {
        // Secondary 2 is plain white.
        return new ColorUIResource(255,255,255);
    }

    /**
     * The first "Secondary" color type.
     */
    public ColorUIResource getSecondary1()
    {
        return new ColorUIResource(85,85,85);
    }

    /**
     * The second "primary" color type.
     */
    public ColorUIResource getPrimary2()
    {
        return new ColorUIResource(60, 200, 200);
    }

    /**
     * The third "Secondary" color type.
     */
    public ColorUIResource getSecondary3()
    {
        // This is the same turquoise as getPrimary3().
        return new ColorUIResource(80,230, 230);
    }

}
