/*
 * JTextPane that draws a Blocker overlay over its text; setBlocking repaints at once, while
 * setBlocker swaps the overlay without repainting.
 */
package net.talvonex.SkyLink.client.components;

import java.awt.Graphics;

import javax.swing.JTextPane;

public class BlockerTextPane extends JTextPane {
	private Blocker b = new Blocker();

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		b.paint(g, this);
	}

	public Blocker getBlocker() {
		return b;
	}

	public void setBlocker(Blocker b) {
		this.b = b;
	}

	public void setBlocking(boolean b) {
		this.b.setBlocking(b);
		repaint();
	}
}
