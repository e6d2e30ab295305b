/*
 * Tooltip drawn as a white rounded rectangle with a thick grey border and black text, over a
 * non-opaque background.
 */
package net.talvonex.SkyLink.client.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JToolTip;

public class RoundToolTip extends JToolTip {
	public RoundToolTip() {
		setOpaque(false);
	}

	@Override
	public void paintComponent(Graphics g) {
		Component c = this.getParent();
		// Clears opacity on the parent container so nothing is painted outside the rounded
		// corners.
		if (c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			if (jc.isOpaque()) {
				jc.setOpaque(false);
			}
		}

		// The 4 px inset keeps the 5 px stroke, which is centred on the outline, inside the
		// component.
		Shape s = new RoundRectangle2D.Float(4, 4, getWidth() - 9, getHeight() - 9, 15, 15);
		Graphics2D g2 = (Graphics2D) g;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.white);
		g2.fill(s);

		g2.setColor(Color.gray);
		g2.setStroke(new BasicStroke(5));
		g2.draw(s);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		String t = getComponent().getToolTipText();
		if (t != null) {
			FontMetrics metrics = g2.getFontMetrics();
			int ascent = metrics.getAscent();

			g2.setColor(Color.black);
			// Text starts at x=10 and is vertically centred using the font ascent.
			g2.drawString(t, 10, (getHeight() + ascent) / 2);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// Adds 20 px each way to leave room for the border and padding.
		Dimension size = super.getPreferredSize();
		return new Dimension((int) size.getWidth() + 20, (int) size.getHeight() + 20);
	}
}
