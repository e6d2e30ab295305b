package net.talvonex.SkyLink.client;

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
        w.data.sendPacket(15, line);
    }
}
