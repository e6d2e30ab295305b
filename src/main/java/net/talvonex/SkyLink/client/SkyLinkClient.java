package net.talvonex.SkyLink.client;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.SystemTray;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;

/**
 * The main client class; there is only one instance, and it holds the client's windows and handlers.
 * For individual window and component controls, see each individual GUI component.  The client/server
 * communications are in {@link SkyLinkClientThread}, which is owned by the {@link SkyLinkWindow}.
 */
public class SkyLinkClient
{

    /**
     * The instance of the client.
     */
    public static SkyLinkClient inst;
    
    /**
     * The login dialog.  It is shown again when the {@link #window} is closed by a logout or a disconnect.
     */
    public LoginDialog dialog;
    
    /**
     * The SkyLink window, created once the user has logged in successfully.
     */
    public SkyLinkWindow window;
    
    /**
     * Contains the client's version.
     */
    public String ver;
    
    /**
     * Handles the client's data, such as loading and saving the options and the last login.
     */
    public DataHandler data;

    /**
     * The client's system tray menu, only if the system tray is supported. 
     */
    public TrayMenu tray = null;
    
    /**
     * The settings window.
     */
    public SettingsWindow settings;
    
    /**
     * The debug window.  The {@link DebugWindow} displays program debug output, and it can be opened
     * with the "Open Debug Window" item in the main window's "Help" menu.
     */
    public DebugWindow debug;
    
    /**
     * The image of the client's icon.
     */
    public Image icoimage;
    
    /**
     * Creates a client.  This will load everything - requires no input.
     */
    public SkyLinkClient()
    {
        // Without AWT desktop support none of the windows can exist, so the program ends with
        // status 0 before anything is built or SkyLinkClient.inst is set.
        if(GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported())
        {
            System.out.println("Sorry, SkyLink cannot run on Desktop-less computers!");
            System.exit(0);
        }
        // inst is set before anything else is built because UISetter.setUI reaches this client
        // through SkyLinkClient.inst. setUI uses debug without a null check, so debug must exist
        // before any style is applied. It does check settings and dialog for null.
        SkyLinkClient.inst = this;
        data = new DataHandler(this);
        debug = new DebugWindow();
        icoimage = ClientUtils.loadImage("img/client-icon.png");
        debug.setIconImage(icoimage);
        settings = new SettingsWindow(this);
        // Options are loaded only after the debug and settings windows exist.
        data.loadOptions();
        // If plugin.yml is missing, u is null and the resulting exception is handled by the catch
        // below like any read failure.
        URL u = this.getClass().getClassLoader().getResource("plugin.yml");
        try
        {
            // The version is read from the "version" line of plugin.yml
            BufferedReader br = new BufferedReader(new InputStreamReader(u.openConnection().getInputStream()));
            String l;
            // The whole file is read, so the last "version" line wins. If there is no such line,
            // ver stays null.
            while((l = br.readLine()) != null)
            {
                // The limit of 2 keeps any further colons in the value, e.g. "version: 1.2:3"
                // gives "1.2:3".
                String[] t = l.split(":", 2);
                if(t.length != 2) continue;
                if(!t[0].equalsIgnoreCase("version")) continue;
                ver = t[1].trim();
            }
            br.close();
        }
        catch(Exception e)
        {
            System.out.println("Failed to determine client version!");
            e.printStackTrace();
            ver = "Unable to determine client version";
        }
        
        System.out.println("Version: " + ver);
        dialog = new LoginDialog(this);
        // This runs after the dialog exists, so the last login has a dialog to go to.
        data.loadLastLogin();
        
        // tray stays null when the system tray is unsupported, so callers test it for null.
        if(SystemTray.isSupported())
        {
            tray = new TrayMenu(this);
        }
    }

    /**
     * The main method.  Just passes over to the client constructor and makes an instance.
     * 
     * @param args Not used.
     */
    public static void main(String[] args)
    {
        new SkyLinkClient();
    }
    
    /**
     * Constructs the GUI after establishing a successful connection to a server.  It creates and
     * initializes the {@link SkyLinkWindow}.
     * 
     * @param host The host the server is on.
     * @param username The username logged in with.
     * @param s The {@link Socket} connected to the server.
     */
    public void constructGUI(String host, String username, Socket s)
    {
        window = new SkyLinkWindow(host, username, s, this);
        window.init();
    }
    
}
