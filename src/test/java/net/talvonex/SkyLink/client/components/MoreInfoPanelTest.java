/*
 * Checks on the Swing event thread that building a MoreInfoPanel around a frame makes the panel
 * that frame's content pane, keeps the earlier content showing inside it, and leaves the panel on
 * screen.
 */
package net.talvonex.SkyLink.client.components;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class MoreInfoPanelTest {

	@Test
	public void panelHoldsTheWindowContentAndShowsWithIt() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			JLabel main = new JLabel("main");
			frame.getContentPane().add(main);
			MoreInfoPanel panel = new MoreInfoPanel(frame, new JLabel("more"));
			frame.setVisible(true);
			try {
				assertSame(panel, frame.getContentPane());
				assertTrue(main.isShowing());
				assertTrue(panel.isShowing(), "on screen though its extra content is hidden");
			} finally {
				// Disposed in finally, so a failed assertion still closes the window.
				frame.dispose();
			}
		});
	}
}
