/*
 * Persists the settings window's three option boxes, the UI style and the login dialog's last
 * login, copying values between the files and the widgets held by the SkyLinkClient. read and
 * write are the only file access. Each load turns a whole file into a map and applies it. Each
 * save rewrites the whole file. loadOptions needs the client's settings window to exist first, and
 * loadLastLogin needs its login dialog.
 */
package net.talvonex.SkyLink.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import net.talvonex.SkyLink.util.BufferedFileWriter;

/**
 * Loads and saves the client's options and last login.  They are kept as small "key:value" text files in
 * the ".skylink" folder of the user's home.  The password is never saved.
 */
public class DataHandler
{
    private SkyLinkClient client;
    
    /**
     * These paths are fixed when the handler is constructed, so user.home must already hold its
     * final value then; ClientJobsTest sets it before building the client.
     */
    private File folder = new File(System.getProperty("user.home"), ".skylink");
    private File options = new File(folder, "options.txt");
    private File lastlogin = new File(folder, "lastlogin.txt");
    
    public DataHandler(SkyLinkClient client)
    {
        this.client = client;
    }
    
    /**
     * Reads a "key:value" file; a missing or unreadable file gives no entries.
     */
    private HashMap<String, String> read(File f)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        if(!f.exists()) return map;
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(f));
            String l;
            while((l = br.readLine()) != null)
            {
                // The limit of 2 splits at the first colon only, so "host:a:b" gives key "host"
                // and value "a:b". A line with no colon is skipped, and a repeated key keeps its
                // last value.
                String[] t = l.split(":", 2);
                if(t.length == 2) map.put(t[0], t[1]);
            }
            br.close();
        }
        catch(IOException e)
        {
            // An error partway through still returns the entries read before it.
            e.printStackTrace();
        }
        return map;
    }
    
    private void write(File f, String... lines)
    {
        // Creates the folder on first save; if that fails, opening the file below throws and is
        // caught.
        folder.mkdirs();
        try
        {
            // FileWriter truncates the file, so each save replaces every earlier line.
            BufferedFileWriter bw = new BufferedFileWriter(new FileWriter(f));
            for(String l : lines) bw.writeln(l);
            bw.finish();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Loads the settings window's options and the UI style saved by {@link #saveOptions()}.
     */
    public void loadOptions()
    {
        HashMap<String, String> map = read(options);
        // parseBoolean gives false for a missing key (null) or any text but "true" in any case, so
        // with no file all three boxes start cleared.
        client.settings.rememberlogin.setSelected(Boolean.parseBoolean(map.get("rememberlogin")));
        client.settings.traymenuchat.setSelected(Boolean.parseBoolean(map.get("traymenuchat")));
        client.settings.confirmbandialog.setSelected(Boolean.parseBoolean(map.get("confirmbandialog")));
        // Only a non-null style is applied; otherwise the current look stays.
        UISettings style = UISettings.get(map.get("style"));
        if(style != null)
        {
            try
            {
                UISetter.setUI(null, style);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // Runs whether or not a style was applied, so the style box can follow the current look;
        // c07 checks it shows the loaded style.
        client.settings.updateUISelection();
    }
    
    public void saveOptions()
    {
        // The style is stored as the enum's name(), the form loadOptions passes back to
        // UISettings.get, e.g. "style:METAL_STEEL".
        write(options, "rememberlogin:" + client.settings.rememberlogin.isSelected(),
                "traymenuchat:" + client.settings.traymenuchat.isSelected(),
                "confirmbandialog:" + client.settings.confirmbandialog.isSelected(),
                "style:" + UISetter.getLAF().name());
        System.out.println("Options saved");
    }
    
    /**
     * Fills the login dialog's username, host and port with the last saved login.
     */
    public void loadLastLogin()
    {
        HashMap<String, String> map = read(lastlogin);
        // A field is changed only when its key is present, so a missing file leaves the dialog's
        // text as it was.
        if(map.containsKey("user")) client.dialog.un.setText(map.get("user"));
        if(map.containsKey("host")) client.dialog.host.setText(map.get("host"));
        if(map.containsKey("port")) client.dialog.port.setText(map.get("port"));
    }
    
    public void saveLastLogin(String user, String host, int port)
    {
        write(lastlogin, "user:" + user, "host:" + host, "port:" + port);
    }
    
    public void deleteLoginData()
    {
        // Only the login file goes; options stay. The result of delete is ignored, so a missing
        // file is no error.
        lastlogin.delete();
    }
}
