package net.talvonex.SkyLink.client;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * The client's system tray menu.  It is loaded if the system tray is supported on the client's system.
 * It is a popup menu with two commands: check for updates and exit.  It also shows popup notices on
 * the system tray icon when any of these events happen:
 * <ul>
 * <li> The user is kicked from the server </li>
 * <li> The user gets disconnected from the server </li>
 * <li> A chat message arrives and the tray chat setting is turned on.</li>
 * </ul>
 *
 */
public class TrayMenu extends PopupMenu
{
    /**
     * The TrayIcon we're working with.
     */
    private TrayIcon icon;
    
    /**
     * The system tray.  This is the entire collection of ALL TrayIcons, not just SkyLink's.
     */
    private SystemTray tray;
    
    /**
     * Returns if the tray icon is loaded (see {@link #load()} and {@link #unload()}).
     */
    public boolean loaded = false;
    
    /**
     * Constructs a TrayMenu and loads its icon into the system tray.  Nothing is built if the client has no icon image.
     * <br><br>
     * It contains menu items (in order) for:
     * <ul>
     * <li>"Check for updates" ({@link ClientUtils#openUpdater(java.awt.Component, String)})</li>
     * <li>Line separator</li>
     * <li>"Exit", which disconnects, saves the options and exits</li>
     * </ul>
     * 
     * @param c The SkyLink client to use.
     */
    public TrayMenu(final SkyLinkClient c)
    {
        tray = SystemTray.getSystemTray();
        // Without an icon image the menu stays empty and is never loaded. loaded stays false, so
        // the show methods do nothing.
        if(c.icoimage == null) return; //Guard
        MenuItem checkupdate = new MenuItem("Check for updates");
        checkupdate.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt)
            {
                // The updater is parented on the main window only while a session is live;
                // otherwise it is parented on the login dialog.
                if(c.window != null && c.window.loggedIn())
                {
                    ClientUtils.openUpdater(c.window, c.ver);
                }
                else
                {
                    ClientUtils.openUpdater(c.dialog, c.ver);
                }
            }
        });
        this.add(checkupdate);
        this.addSeparator();
        MenuItem exit = new MenuItem("Exit");
        exit.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt)
            {
                // die is set only when no session is live. After a confirmed exit, window.die()
                // saves the options and exits by itself, and answering no does nothing.
                boolean die = false;
                if(c.window != null)
                {
                	// After a logout, c.window still refers to the disposed window. loggedIn() is
                	// false then, so the program exits without asking.
                	if(!c.window.loggedIn() || c.window.isDying())
                	{
                		die = true;
                	}
                	else
                    {
                        int i = JOptionPane.showConfirmDialog(c.window, "Are you sure you want to exit?", "SkyLink", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null);
                        if(i == JOptionPane.YES_OPTION)
                        {
                           c.window.die();
                        }
                    }
                }
                else die = true;
                if(die)
                {
                    c.data.saveOptions();
                    System.exit(0);
                }
            }
        });
        this.add(exit);
        icon = new TrayIcon(c.icoimage, "SkyLink", this);
        // The image is scaled to whatever size the tray gives the icon.
        icon.setImageAutoSize(true);
        load();
    }
    
    /**
     * Loads the icon into the SystemTray.  See {@link #unload()} for unloading.
     */
    public void load()
    {
        // This prevents adding the icon twice. A failed add leaves loaded false, so a later call
        // can retry.
        if(loaded) return;
        try
        {
            tray.add(icon);
        }
        catch(AWTException e)
        {
            System.out.println("Failed to load system try icon");
            e.printStackTrace();
            return;
        }
        System.out.println("Loaded system tray icon");
        loaded = true;
    }
    
    /**
     * Removes the icon from the SystemTray; reloading is done with {@link #load()}.
     */
    public void unload()
    {
        if(!loaded) return;
        // The flag is cleared first so the show methods stop using the icon once removal starts.
        loaded = false;
        tray.remove(icon);
        System.out.println("Unoaded system tray icon");
    }
    
    /**
     * Shows a popup message that the user was disconnected from the server.
     * 
     * @param msg The message to display on the TrayIcon (server's reason for disconnection).
     */
    public void showDisconnectMsg(String msg)
    {
        // Messages are dropped while the icon is unloaded.
        if(!this.loaded) return;
        icon.displayMessage("Disconnected from server", msg, TrayIcon.MessageType.INFO);
    }
    
    /**
     * Shows the "kicked from server" popup message.
     * 
     * @param msg The message to display on the TrayIcon (server's reason for kick).
     */
    public void showKickMsg(String msg)
    {
        if(!this.loaded) return;
        icon.displayMessage("Kicked from server", msg, TrayIcon.MessageType.WARNING);
    }
    
    /**
     * Shows a popup message of a chat message from the server.
     * 
     * @param msg The chat message.
     */
    public void showChatMsg(String msg)
    {
        if(!this.loaded) return;
        icon.displayMessage("Message", msg, TrayIcon.MessageType.INFO);
    }
}
