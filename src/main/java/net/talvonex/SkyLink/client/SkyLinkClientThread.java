package net.talvonex.SkyLink.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.talvonex.SkyLink.util.Packet;

/**
 * The thread that reads the server's packets and updates the components of the {@link SkyLinkWindow}
 * with them.
 * <br><br>
 * It reads packets until the window is logged out or the server disconnects the client.  On a disconnect
 * or kick it hides the window, shows the login dialog again and, on a disconnect, asks the user if the
 * connection should be retried.  Packets can be written to the server with {@link #sendPacket(int, String)}.
 * 
 * @see SkyLinkWindow
 */
public class SkyLinkClientThread extends Thread
{
    private SkyLinkWindow window;
    private DataInputStream in;
    private DataOutputStream out;
    private Socket s;
    
    /**
     * Constructs the SkyLinkClientThread and opens the streams of the socket.
     * 
     * @param window The {@link SkyLinkWindow} of this instance.
     * @param s The {@link Socket} that the server is connected to the client on.
     */
    public SkyLinkClientThread(SkyLinkWindow window, Socket s)
    {
        this.window = window;
        this.s = s;
        try
        {
            out = new DataOutputStream(s.getOutputStream());
            in = new DataInputStream(s.getInputStream());
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs the SkyLinkClientThread.
     */
    public void run()
    {
        // pid and data live outside the loop so that the last packet read decides which
        // end-of-connection message is shown after the loop.
        int pid = -1;
        String data = null;
        boolean dc = false;
        try
        {
            // An ID 1 packet with empty data is the first thing sent, before any packet is read.
            sendPacket(Packet.HANDSHAKE, "");
            while(window.loggedIn())
            {
                // Each packet is an int ID followed by a writeUTF string (2-byte length plus
                // modified UTF-8), the same layout sendPacket writes.
                pid = in.readInt();
                data = in.readUTF();
                // Either check logs out, which makes loggedIn() false, so the next check leaves
                // the loop.
                if(data == null) window.logout();
                if(pid == -1) window.logout(); //Safeguard in case data == null didn't work
                // This also catches a logout made elsewhere (for example from the menu) while this
                // read was blocked, so that packet is not applied.
                if(!window.loggedIn()) break;
                // The value is copied into a final local because the anonymous Runnables below can
                // only capture final locals.
                final String msg = data;
                if(pid == Packet.PLAYER_AMOUNT)
                {
                    window.home.setPlayerAmount(data);
                }
                else if(pid == Packet.KEEP_ALIVE)
                {
                    // Packet 6 is sent back unchanged under the same ID.
                    sendPacket(Packet.KEEP_ALIVE, data);
                }
                else if(pid == Packet.MEMORY)
                {
                    //free/max memory in KB, with ; as separator
                    long memfree;
                    long memmax;
                    try
                    {
                        String[] t = data.split(";", 2);
                        if(t.length != 2) continue;
                        // Each value is parsed as an int and then widened to long, so "memfree *
                        // 100" cannot overflow. A packet that doesn't split in two or doesn't
                        // parse is skipped.
                        memfree = Integer.parseInt(t[0]);
                        memmax = Integer.parseInt(t[1]);
                    }
                    catch(NumberFormatException nfe)
                    {
                        continue;
                    }
                    // Integer division truncates. For example, 333 KB free of 1000 KB gives 33.
                    int percent = (int)((memfree * 100) / memmax);
                    window.home.setMemoryAmount(memfree + " KB/" + memmax + " KB(" + percent + "%)");
                }
                else if(pid == Packet.CHAT_MESSAGE || pid == Packet.MESSAGE)
                {
                    // A command's answer (packet 14) is shown like a chat line.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if(window.chat.text.isEnabled()) window.chat.text.addText(msg);
                            if(window.client.tray != null && window.client.settings.traymenuchat.isSelected())
                            {
                               // \247 is the section sign. The regex drops it together with the
                               // following code character (0-9, A-F, K-O, R, any case) before the
                               // text goes to the tray popup.
                               window.client.tray.showChatMsg(msg.replaceAll("(?i)\247[0-9A-FK-OR]", "")); 
                            }
                        }
                    });
                }
                else if(pid == Packet.CONSOLE)
                {
                    window.console.text.addText(data);
                }
                else if(pid == Packet.DISCONNECT || pid == Packet.KICK)
                {
                    // ID 4 is a disconnect and ID 16 is a kick. In both cases data holds the
                    // server's reason, which the dialogs after the loop show.
                    dc = true;
                    break;
                }
                else if(pid == Packet.MOTD)
                {
                    window.home.setMOTD(data);
                }
                else if(pid == Packet.PERM_CHECK)
                {
                    // The data has the form "node:value". Only "true" (any case) enables the
                    // control; any other value disables it. Unknown nodes are ignored.
                    String[] t = data.split(":", 2);
                    if(t.length != 2) continue;
                    final boolean enabled = t[1].equalsIgnoreCase("true");
                    if(t[0].equalsIgnoreCase("skylink.client.chat.use"))
                    {
                        SwingUtilities.invokeLater(new Runnable(){
                           public void run()
                           {
                               window.chat.setAllowUse(enabled);
                           }
                        });
                    }
                    else if(t[0].equalsIgnoreCase("skylink.client.chat.see"))
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                window.chat.setAllowSee(enabled);
                            }
                        });
                    }
                    else if(t[0].equalsIgnoreCase("skylink.client.console.see"))
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                window.console.setAllowSee(enabled);
                            }
                        });
                    }
                    else if(t[0].equalsIgnoreCase("skylink.client.console.use"))
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                window.console.setAllowUse(enabled);
                            }
                        });
                    }
                    else if(t[0].equalsIgnoreCase("skylink.client.player.ban"))
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                window.player.ban.setEnabled(enabled);
                            }
                        });
                    }
                    else if(t[0].equalsIgnoreCase("skylink.client.player.kick"))
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                window.player.kick.setEnabled(enabled);
                            }
                        });
                    }
                }
                else if(pid == Packet.BUKKIT_VER)
                {
                    window.home.setBukkitVer(data);
                }
                else if(pid == Packet.PLAYER)
                {
                    // The data has the form "action,name": 0 adds, 1 removes, 2 clears, and other
                    // actions are ignored. The contains check keeps names unique.
                    String[] t = data.split(",", 2);
                    if(t.length != 2) continue;
                    int id;
                    try
                    {
                        id = Integer.parseInt(t[0]);
                    }
                    catch(NumberFormatException nfe)
                    {
                        continue;
                    }
                    // The list model is changed on the event thread, which paints the list.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                            if(id == 0)
                            {
                                //add player
                                if(!window.player.model.contains(t[1]))
                                {
                                    window.player.model.addElement(t[1]);
                                }
                            }
                            else if(id == 1)
                            {
                                //remove player
                                if(window.player.model.contains(t[1]))
                                {
                                    window.player.model.removeElement(t[1]);
                                }
                            }
                            else if(id == 2)
                            {
                                //clear the player list
                                window.player.model.clear();
                            }
                        }
                    });
                }
                else if(pid == Packet.SKYLINK_VER)
                {
                    window.home.setSkyLinkVer(data);
                }
                
            }
        }
        catch(IOException e)
        {
            // Logging out closes the socket through endOps, which fails the blocked read.
            // isDying() is already true then, so the failure is not reported as a lost connection.
            if(!window.isDying()) dc = true;
            e.printStackTrace();
        }
        
        // When dying, logout() has already run endOps, so the streams are closed only once.
        if(!window.isDying()) endOps(); //Don't exec this if we already exec'd it.
        final boolean lost = dc;
        final int lastPid = pid;
        final String lastData = data;
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                // After a normal logout (lost is false) the window is simply hidden and the login
                // dialog shown. A kick never offers a retry.
                boolean retry = false;
                if(lost)
                {
                    // ID 4 shows the server's reason. The last branch covers a read failure, which
                    // carries no reason.
                    if(lastPid == Packet.DISCONNECT)
                    {
                        if(window.client.tray != null) window.client.tray.showDisconnectMsg(lastData);
                        int i = JOptionPane.showOptionDialog(window, "Connection to the server was lost: \"" + lastData + "\".  Do you want to retry?", "SkyLink - Disconnected from server", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
                        retry = (i == JOptionPane.YES_OPTION);
                    }
                    else if(lastPid == Packet.KICK)
                    {
                        if(window.client.tray != null) window.client.tray.showKickMsg(lastData);
                        JOptionPane.showMessageDialog(window, lastData, "SkyLink - Kicked from server", JOptionPane.WARNING_MESSAGE);
                    }
                    else
                    {
                        if(window.client.tray != null) window.client.tray.showDisconnectMsg("Connection to the server was lost.");
                        int i = JOptionPane.showOptionDialog(window, "Connection to the server was lost.  Do you want to retry?", "SkyLink - Lost connection to the server", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
                        retry = (i == JOptionPane.YES_OPTION);
                    }
                }
                window.setVisible(false);
                window.client.dialog.setVisible(true);
                if(retry) new Thread(window.client.dialog).start(); // off the EDT, as the dialog's own login
                // isFinished is set only here, on the event thread, after any dialog has been
                // answered.
                isFinished = true;
            }
        });
        
    }
    
    /**
     * Sends a packet to the server, with the specified packet ID and data.
     * 
     * @param pid The packet ID.
     * @param data The data to send.
     */
    public void sendPacket(int pid, String data)
    {
        // Failures are only printed, so callers cannot tell a send failed. A string longer than
        // 65535 encoded bytes makes writeUTF throw, and that is printed too.
        try
        {
            out.writeInt(pid);
            out.writeUTF(data);
            out.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        } 
    }
    
    private boolean isFinished = false;
    
    /**
     * Returns if the thread has finished handling the end of the connection.
     */
    public boolean isFinished()
    {
        return isFinished;
    }
    
    /**
     * Closes all the connectors.
     */
    public void endOps()
    {
        try
        {
            // The flush runs first so a packet just written, such as the logout packet, goes out
            // before the socket closes. The first exception skips the remaining closes.
            out.flush();
            out.close();
            in.close();
            s.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Calls sendPacket(int, String) and endOps() (in that order) in one method
     * 
     * @param pid The ID to send.
     * @param data The data to send.
     * 
     * @see #sendPacket(int, String)
     * @see #endOps()
     */
    public void endOps(int pid, String data)
    {
        // The packet is written before the socket is closed; reversing these calls would make the
        // send fail.
        sendPacket(pid, data);
        endOps();
    }

}
