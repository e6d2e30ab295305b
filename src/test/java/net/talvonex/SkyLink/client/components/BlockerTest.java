/*
 * Checks that Blocker sizes its message by the component it covers and not by the clip: painting
 * over a 400 by 500 panel with a full clip and a 20-pixel-wide clip must leave the same font size.
 */
package net.talvonex.SkyLink.client.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** The veil of the login window and the chat and console tabs. */
public class BlockerTest {

	@Test
	public void messageIsSizedToTheComponentWhateverPartIsRepainted() {
		Blocker b = new Blocker();
		b.setBlocking(true);
		b.setText("Could not connect to the host");
		JPanel c = new JPanel();
		c.setSize(400, 500);
		assertEquals(fontSizeAfterPaint(b, c, 400), fontSizeAfterPaint(b, c, 20));
	}

	private static int fontSizeAfterPaint(Blocker b, JComponent c, int clipWidth) {
		Graphics2D g = new BufferedImage(400, 500, BufferedImage.TYPE_INT_ARGB).createGraphics();
		g.setClip(0, 0, clipWidth, 500);
		b.paint(g, c);
		// The size is read from the font the graphics holds after paint returns.
		return g.getFont().getSize();
	}
}
