package net.talvonex.SkyLink.client;

import net.talvonex.SkyLink.util.Packet;

/**
 * The "Console" tab: the server console and a line to run console commands with.
 */
public class ConsolePanel extends ChatPanel
{
    public ConsolePanel(SkyLinkWindow w)
    {
        super(w, "console");
    }
    
    @Override
    protected void send(String line)
    {
        w.data.sendPacket(Packet.CONSOLE_COMMAND, line);
    }
}
