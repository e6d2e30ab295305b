package net.talvonex.SkyLink.client.components;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * Glass pane that draws a Blocker's veil over the whole window and takes the mouse while it is shown.
 */
public class BlockerPane extends JComponent {
	private Blocker b = new Blocker();

	public BlockerPane() {
		addMouseListener(new MouseAdapter() {
		});
	}

	public void paintComponent(Graphics g) {
		b.paint(g, this);
	}

	public void setBlocking(boolean value) {
		b.setBlocking(value);
		setVisible(value);
		repaint();
	}

	public void setText(String s) {
		b.setText(s);
		repaint();
	}
}
