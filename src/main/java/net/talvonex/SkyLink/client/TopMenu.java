/*
 * Builds the menu bar of the SkyLinkWindow and routes clicks on its items back to the window and
 * client. Every item but "Check for Updates" registers this bar as its listener, and
 * actionPerformed picks the action by the item's label text; the update item instead gets its text
 * and handling from a CheckUpdateAction.
 */
package net.talvonex.SkyLink.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import net.talvonex.SkyLink.client.actions.CheckUpdateAction;

/**
 * The top menu.  This menu is visible on the {@link SkyLinkWindow}.  It appears at the top of the
 * window, and gives options to the user to do certain things.
 *
 */
public class TopMenu extends JMenuBar implements ActionListener
{
    /**
     * The window whose client, dialogs and settings the menu items act on.
     */
    private SkyLinkWindow window;
    
    /**
     * Constructs a new TopMenu for the specified {@link SkyLinkWindow}.
     * 
     * @param window The {@link SkyLinkWindow} to control.
     */
    public TopMenu(SkyLinkWindow window)
    {
        this.window = window;
        JMenu file = new JMenu("System");
        JMenuItem exit = new JMenuItem("Exit");
        JMenuItem disconnect = new JMenuItem("Log out");
        file.add(disconnect);
        file.addSeparator();
        file.add(exit);
        this.add(file);
        JMenu help = new JMenu("Help");
        JMenuItem about = new JMenuItem("About");
        JMenuItem changelog = new JMenuItem("Changelog");
        JMenuItem projpage = new JMenuItem("Project page");
        JMenuItem opendebug = new JMenuItem("Open Debug Window");
        JMenuItem checkupdate = new JMenuItem("Check for Updates");
        JMenuItem settings = new JMenuItem("Settings");
        // setAction takes the item's text and click handling from the action, so this item never
        // reaches actionPerformed.
        checkupdate.setAction(new CheckUpdateAction(window.client, window));
        help.add(changelog);
        help.addSeparator();
        help.add(about);
        help.add(projpage);
        help.add(checkupdate);
        help.addSeparator();
        help.add(opendebug);
        help.addSeparator();
        help.add(settings);
        settings.addActionListener(this);
        this.add(help);
        exit.addActionListener(this);
        disconnect.addActionListener(this);
        about.addActionListener(this);
        projpage.addActionListener(this);
        changelog.addActionListener(this);
        opendebug.addActionListener(this);
    }

    /**
     * Handles the menu items by their action command.
     */
    public void actionPerformed(ActionEvent event)
    {
        // A menu item's action command defaults to its label, so each string here must match the
        // text given in the constructor; renaming one without the other leaves that item doing
        // nothing.
        if(event.getActionCommand().equalsIgnoreCase("Exit"))
        {
            // die() logs out, saves the options and ends the process, so nothing runs after it.
            window.die();
        }
        else if(event.getActionCommand().equalsIgnoreCase("Log out"))
        {
            // logout() sends the disconnect packet, closes the socket and disposes this window;
            // the login dialog is then brought back so the user can log in again.
            window.logout();
            window.client.dialog.setVisible(true);
            window.client.dialog.requestFocus();
        }
        else if(event.getActionCommand().equalsIgnoreCase("About"))
        {
            ClientUtils.showAboutDialog(window, window.client.ver);
        }
        else if(event.getActionCommand().equalsIgnoreCase("Settings"))
        {
            window.client.settings.setVisible(true);
        }
        else if(event.getActionCommand().equalsIgnoreCase("Project page"))
        {
            ClientUtils.launchProjectPage(window);
            
        }
        else if(event.getActionCommand().equalsIgnoreCase("Changelog"))
        {
            ClientUtils.openChangelog(window);
        }
        else if(event.getActionCommand().equalsIgnoreCase("Open Debug Window"))
        {
            window.client.debug.setVisible(true);
        }
    }

}
