/*
 * ColorTextPane that paints its Blocker overlay after the normal text so it sits on top;
 * setBlocking also triggers a repaint.
 */
package net.talvonex.SkyLink.client.components;

import java.awt.Graphics;

public class BlockerColorTextPane extends ColorTextPane {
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
