/*
 * Expandable section that takes over a frame's or dialog's content pane. It stacks the old
 * content, a small triangle toggle and the extra content vertically. Clicking the toggle flips
 * showing and calls update, which shows or hides the content, revalidates, and packs the enclosing
 * Window so it resizes to fit.
 */
package net.talvonex.SkyLink.client.components;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class MoreInfoPanel extends JPanel {
	private Spin s;
	private JComponent content;

	public MoreInfoPanel(JFrame parent, JComponent content) {
		init();
		this.content = content;
		// The parent's current content pane is moved inside this panel before this panel replaces
		// it.
		add(parent.getContentPane());
		add(s);
		add(content);
		parent.setContentPane(this);
		update();
	}

	public MoreInfoPanel(JDialog parent, JComponent content) {
		init();
		this.content = content;
		add(parent.getContentPane());
		add(s);
		add(content);
		parent.setContentPane(this);
		update();
	}

	private void init() {
		s = new Spin();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	private boolean showing = false;

	/**
	 * Only stores the flag; the content's visibility changes at the next update, which a toggle
	 * click triggers.
	 */
	public void setShowing(boolean value) {
		showing = value;
	}

	public boolean getShowing() {
		return showing;
	}

	protected void update() {
		content.setVisible(showing);
		revalidate();
		if (getTopLevelAncestor() instanceof Window) {
			((Window) getTopLevelAncestor()).pack();
		}
		repaint();
		s.repaint();
	}

	private class Spin extends JPanel {
		private int[] oX = { 1, 8, 14 }, cX = { 1, 8, 14 }, oY = { 7, 1, 7 }, cY = { 1, 7, 1 };
		private Polygon open = new Polygon(), closed = new Polygon();
		private Dimension s;

		public Spin() {
			for (int i = 0; i < 3; i++) {
				open.addPoint(oX[i], oY[i]);
				closed.addPoint(cX[i], cY[i]);
			}
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent me) {
					MoreInfoPanel.this.showing = !MoreInfoPanel.this.showing;
					MoreInfoPanel.this.update();
				}
			});
			s = new Dimension(14, 14);
		}

		public Dimension getMinimumSize() {
			return s;
		}

		public Dimension getPreferredSize() {
			return s;
		}

		public void paint(Graphics g) {
			if (MoreInfoPanel.this.showing) {
				g.fillPolygon(open);
			} else {
				g.fillPolygon(closed);
			}
		}
	}
}
