/*
 * Swing action, labelled "Check for updates", that opens the updater for the client's ver over a
 * chosen parent window.
 */
package net.talvonex.SkyLink.client.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import net.talvonex.SkyLink.client.ClientUtils;
import net.talvonex.SkyLink.client.SkyLinkClient;

public class CheckUpdateAction extends AbstractAction {
	private SkyLinkClient client;
	private JFrame window;

	public CheckUpdateAction(SkyLinkClient client, JFrame window) {
		super("Check for updates");
		this.client = client;
		this.window = window;
	}

	public void actionPerformed(ActionEvent ae) {
		if (window != null) {
			ClientUtils.openUpdater(window, client.ver);
		} else {
			// With no window given, the client's main window is used only when loggedIn() is true;
			// otherwise the updater opens over client.dialog.
			if (client.window != null && client.window.loggedIn()) {
				ClientUtils.openUpdater(client.window, client.ver);
			} else {
				ClientUtils.openUpdater(client.dialog, client.ver);
			}
		}
	}
}
