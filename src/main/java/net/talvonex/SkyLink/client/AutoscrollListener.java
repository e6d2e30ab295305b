package net.talvonex.SkyLink.client;

import java.awt.Adjustable;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Keeps a scroll bar at its end whenever the content grows, so the newest output stays in view.  Other
 * moves, such as the user scrolling up, are left alone.
 */
public class AutoscrollListener implements AdjustmentListener
{
    private int max = -1;
    
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        Adjustable bar = e.getAdjustable();
        if(bar.getMaximum() == max) return;
        max = bar.getMaximum();
        bar.setValue(max);
    }
}
