package net.talvonex.SkyLink.client;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.talvonex.SkyLink.util.UpdateInformation;
import net.talvonex.SkyLink.util.Updater;

/**
 * Static helpers of the client: images, the about, changelog and update dialogs and the project page.
 */
public class ClientUtils
{
    /**
     * The project page, on the same site as the {@link Updater}'s feed.
     */
    public static final String PROJECT_PAGE = "http://dev.bukkit.org/server-mods/skylink/";
    
    /**
     * Loads an image from the class path.
     * 
     * @param path The resource path, such as "img/client-icon.png".
     * @return The image, or null if it is missing or can't be read.
     */
    public static Image loadImage(String path)
    {
        URL u = ClientUtils.class.getClassLoader().getResource(path);
        if(u == null) return null;
        try
        {
            return ImageIO.read(u);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    public static void showAboutDialog(Component parent, String ver)
    {
        JOptionPane.showMessageDialog(parent, "SkyLink Client\nVersion: " + ver + "\n\nRemote chat, console and player control for Bukkit servers running SkyLink.\n" + PROJECT_PAGE, "About SkyLink", JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Opens the project page in the browser, or tells its address when no browser can be opened.
     */
    public static void launchProjectPage(Component parent)
    {
        try
        {
            Desktop.getDesktop().browse(new URI(PROJECT_PAGE));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(parent, "Could not open the browser.  The project page is at\n" + PROJECT_PAGE, "SkyLink - Project page", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Shows the changelog shipped in the jar.
     */
    public static void openChangelog(Component parent)
    {
        StringBuilder sb = new StringBuilder();
        try
        {
            InputStream in = ClientUtils.class.getClassLoader().getResourceAsStream("changelog.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String l;
            while((l = br.readLine()) != null) sb.append(l).append('\n');
            br.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(parent, "Could not read the changelog!", "SkyLink - Changelog", JOptionPane.ERROR_MESSAGE);
            return;
        }
        JTextArea text = new JTextArea(sb.toString());
        text.setEditable(false);
        JScrollPane scroll = new JScrollPane(text);
        scroll.setPreferredSize(new Dimension(500, 300));
        JOptionPane.showMessageDialog(parent, scroll, "SkyLink - Changelog", JOptionPane.PLAIN_MESSAGE);
    }
    
    /**
     * Reads the update feed and tells whether its newest file is another version than this client's.
     * The version is the last word of the file's title, with any leading "v".
     */
    public static void openUpdater(Component parent, String ver)
    {
        UpdateInformation info;
        try
        {
            info = Updater.findUpdate();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(parent, "Could not read the update feed: " + e, "SkyLink - Updater", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String[] words = info.getTitle().trim().split("\\s+");
        String newest = words[words.length - 1].replaceFirst("^[vV]", "");
        if(newest.equals(ver))
        {
            JOptionPane.showMessageDialog(parent, "You have the newest version (" + ver + ").", "SkyLink - Updater", JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            JOptionPane.showMessageDialog(parent, "A new version is available: " + info.getTitle() + "\n\n" + info.getDescription() + "\n\n" + info.getUrl(), "SkyLink - Updater", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
