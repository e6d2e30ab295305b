package net.talvonex.SkyLink.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import net.talvonex.SkyLink.util.Packet;

/**
 * The main SkyLink window, shown while logged into a server.  It holds the tabs of the connection
 * and the {@link SkyLinkClientThread}, which reads the server's packets and updates the tabs.
 */
public class SkyLinkWindow extends JFrame implements WindowListener
{
    /**
     * The "Home" tab, showing the player amount, memory, MOTD and versions of the server.
     */
    HomePanel home;
    
    /**
     * The "Chat" tab, showing the server chat.
     */
    ChatPanel chat;
    
    /**
     * The "Console" tab, showing the server console.
     */
    ConsolePanel console;
    
    /**
     * The "Player" tab, with the player list and the ban and kick controls.
     */
    PlayerPanel player;
    
    /**
     * The thread that reads and sends the server data of this window.
     */
    SkyLinkClientThread data;
    
    /**
     * loggedIn starts true so the reader thread's loop runs as soon as it starts. die turns true
     * on logout and is never cleared.
     */
    private boolean loggedIn = true, die;
    
    /**
     * The username used for logging in.
     */
    public String username;
    
    /**
     * The host we're connected to.
     */
    public String host;
    
    private Socket s;
    
    /**
     * Constructs the SkyLinkWindow to work with the specified {@link Socket}.
     * It does not call {@link #init()}, nor does it set itself to visible.
     * 
     * @param host The host the server is connected to.
     * @param user The username being used for login.
     * @param s A connected {@link Socket} to the server.
     * @param client The main SkyLink client this window is working for.
     * 
     * @see #init()
     * @see #logout()
     */
    public SkyLinkWindow(String host, String user, Socket s, SkyLinkClient client)
    {
        super("SkyLink - Logged into " + host + " as " + user);
        this.username = user;
        this.host = host;
        this.client = client;
        this.s = s;
    }
    
    /**
     * Initializes the window: builds the {@link #home}, {@link #chat}, {@link #console} and {@link #player}
     * tabs and the menu, shows the window, and starts the {@link SkyLinkClientThread}.
     */
    public void init()
    {
        this.setLayout(new BorderLayout());
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        double widthThird = (d.getWidth() / 3);
        double heightThird = (d.getHeight() / 3);
        // This centres the window at two thirds of the screen. For example, on a 1920x1080 screen
        // it is placed at (320, 180) with size 1280x720.
        this.setBounds(((int)d.getWidth()/6), ((int)d.getHeight()/6), (int)(d.getWidth() - widthThird), (int)(d.getHeight() - heightThird));
        JTabbedPane tabs = new JTabbedPane();
        this.add(tabs);
        tabs.add("Home", home = new HomePanel(this));
        tabs.add("Chat", chat = new ChatPanel(this));
        tabs.add("Console", console = new ConsolePanel(this));
        tabs.add("Player", player = new PlayerPanel(this));
        this.setJMenuBar(new TopMenu(this));
        if(client.icoimage != null) this.setIconImage(client.icoimage);
        this.setVisible(true);
        this.addWindowListener(this);
        // The reader thread starts only after all four tabs exist, because its packet handlers
        // write to home, chat, console and player.
        this.data = new SkyLinkClientThread(this, s);
        this.data.start();
        requestFocus();
    }
    
    /**
     * Returns if the user is still logged in to the server.  The {@link SkyLinkClientThread} reads
     * packets only while this is true.
     */
    public boolean loggedIn()
    {
        return loggedIn;
    }
    
    /**
     * Logs the user out: sends a logout packet to the server, closes the connection, clears the
     * password of the login dialog and disposes of this window.
     */
    public void logout()
    {
        // die is set before the socket is closed. The reader thread's read then fails and it
        // treats this as a logout, not a lost connection, and does not call endOps a second time.
        this.die = true;
        this.loggedIn = false;
        // ID 4 is the same ID the server uses for a disconnect.
        data.endOps(Packet.DISCONNECT, "Logging out");
        client.dialog.clearPassword();
        this.dispose();
    }
    
    /**
     * Calls {@link #die()}, thus logging out and closing the SkyLink client.
     */
    public void windowClosing(WindowEvent event)
    {
        // Closing the window exits the whole program, not just this session.
        die();
    }
    
    public void windowActivated(WindowEvent event) {}
    public void windowClosed(WindowEvent event) {}
    public void windowDeactivated(WindowEvent event) {}
    public void windowDeiconified(WindowEvent event) {}
    public void windowIconified(WindowEvent event) {}
    public void windowOpened(WindowEvent event) {}
    
    /**
     * The main client object.
     */
    SkyLinkClient client;
    
    /**
     * Returns true once this window has been logged out or is shutting down.
     */
    public boolean isDying()
    {
    	return die;
    }
    
    /**
     * Exits the client: calls {@link #logout()}, saves the options and closes the program.
     */
    public void die()
    {
        // Options are saved after the logout packet is sent and before the process ends.
        logout();
        client.data.saveOptions();
        System.exit(0);
    }
}
