package net.talvonex.SkyLink.client.components;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Draws a translucent white veil over a component, with an optional message in a band across the
 * middle fifth.
 */
public class Blocker {
	private boolean blocking = false;
	private String s = null;

	public void paint(Graphics g, JComponent c) {
		if (blocking) {
			if (g instanceof Graphics2D) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setColor(Color.white);
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3F));
				g2.fillRect(0, 0, c.getWidth(), c.getHeight());
				if (s != null && !s.isEmpty()) {
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75F));
					// The band covers the middle fifth of the height. A height of 500 gives h =
					// 100, so the band runs from y = 200 to y = 300.
					int h = c.getHeight() / 5;
					g2.fillRect(0, h * 2, c.getWidth(), h);
					g2.setFont(new Font("Arial", Font.PLAIN, 24));
					int swt = g2.getFontMetrics().stringWidth(s);
					// Scales the 24pt width to fill the component. If the text is 200 px at 24pt
					// and the component is 400 px wide, this gives 48pt.
					int fsize = 24 * c.getWidth() / swt;
					g2.setFont(new Font("Arial", Font.PLAIN, fsize));
					// Shrinks the font until the text fits both the component width and the band
					// height.
					while ((c.getWidth() < g2.getFontMetrics().stringWidth(s))
							|| (h < g2.getFontMetrics().getHeight())) {
						fsize--;
						g2.setFont(new Font("Arial", Font.PLAIN, fsize));
					}
					FontMetrics f = g2.getFontMetrics();
					int sw = f.stringWidth(s);
					int sh = f.getHeight();
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1F));
					g2.setColor(Color.black);
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					// Centres the text horizontally. The baseline sits a quarter line-height below
					// the band's middle (2.5h), which roughly centres it vertically.
					g2.drawString(s, c.getWidth() / 2 - sw / 2, h * 3 - h / 2 + sh / 4);
				}
			}
		}
	}

	public void setText(String s) {
		this.s = s;
	}

	public boolean getBlocking() {
		return blocking;
	}

	public void setBlocking(boolean value) {
		blocking = value;
	}
}
