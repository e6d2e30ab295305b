package net.talvonex.SkyLink.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.talvonex.SkyLink.client.components.BlockerColorTextPane;
import net.talvonex.SkyLink.util.Packet;

/**
 * The "Chat" tab: the server chat and a line to chat with.  A line that starts with "/" is sent as a
 * command to run as the account.  Both stay disabled until the server allows them.
 */
public class ChatPanel extends JPanel implements ActionListener
{
    SkyLinkWindow w;
    
    /**
     * The text, filled by the {@link SkyLinkClientThread}.
     */
    BlockerColorTextPane text = new BlockerColorTextPane();
    
    JTextField input = new JTextField();
    
    private String what;
    
    public ChatPanel(SkyLinkWindow w)
    {
        this(w, "chat");
    }
    
    protected ChatPanel(SkyLinkWindow w, String what)
    {
        this.w = w;
        this.what = what;
        this.setLayout(new BorderLayout());
        text.setEditable(false);
        // The text comes in white, as in the game, so it is shown on black.
        text.setBackground(Color.black);
        this.add(BorderLayout.CENTER, new JScrollPane(text));
        this.add(BorderLayout.SOUTH, input);
        input.addActionListener(this);
        setAllowSee(false);
        setAllowUse(false);
    }
    
    /**
     * Shows the text only when allowed; otherwise it is disabled and veiled.
     */
    public void setAllowSee(boolean allowed)
    {
        text.setEnabled(allowed);
        text.getBlocker().setText(allowed ? null : "You are not allowed to see the " + what);
        text.setBlocking(!allowed);
    }
    
    public void setAllowUse(boolean allowed)
    {
        input.setEnabled(allowed);
    }
    
    /**
     * Sends the typed line when enter is hit, then clears it.
     */
    public void actionPerformed(ActionEvent e)
    {
        String line = input.getText();
        if(line.isEmpty()) return;
        send(line);
        input.setText("");
    }
    
    protected void send(String line)
    {
        if(line.startsWith("/"))
            w.data.sendPacket(Packet.COMMAND, line.substring(1));
        else
            w.data.sendPacket(Packet.CHAT_MESSAGE, line);
    }
}
