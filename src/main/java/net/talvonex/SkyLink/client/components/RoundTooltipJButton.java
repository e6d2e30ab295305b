/*
 * JButton that hands Swing the same RoundToolTip, bound to this button in init, every time a
 * tooltip is requested.
 */
package net.talvonex.SkyLink.client.components;

import javax.swing.JButton;
import javax.swing.JToolTip;

public class RoundTooltipJButton extends JButton {
	public RoundTooltipJButton() {
		super();
		init();
	}

	public RoundTooltipJButton(String s) {
		setText(s);
		init();
	}

	private void init() {
		this.rt = new RoundToolTip();
		rt.setComponent(this);
	}

	RoundToolTip rt;

	@Override
	public JToolTip createToolTip() {
		return rt;
	}
}
