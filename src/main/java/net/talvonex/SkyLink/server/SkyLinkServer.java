package net.talvonex.SkyLink.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import net.talvonex.SkyLink.util.Packet;

/**
 * SkyLink server instance
 * <p>
 * Manages connected clients
 * <p>
 * Accepts incoming connections and hands them out to a new {@link SkyLinkClientThread}
 */
public class SkyLinkServer extends Thread
{
	/**
	 * Running status
	 */
	private boolean isRunning = false;
	/**
	 * Server socket
	 */
	private ServerSocket serve = null; 
	
	/**
	 * Plugin instance
	 */
	private SkyLinkPlugin plugin;
	
	
	/**
	 * All connected clients
	 */
	private ArrayList<SkyLinkClientThread> connected = new ArrayList<SkyLinkClientThread>();

	/**
	 * Creates a new Server listening on a specific port
	 * 
	 * @param port Port to listen on
	 * @param plugin Plugin instance
	 * 
	 * @throws IOException If the server socket cannot be created
	 */
	public SkyLinkServer(int port, SkyLinkPlugin plugin) throws IOException
	{
		this.plugin = plugin;
		serve = new ServerSocket(port);
		// The 5000 ms accept timeout wakes run() at least every five seconds, so it sees isRunning
		// turn false.
		serve.setSoTimeout(5000);
	}

	@Override
	public void start()
	{
		isRunning = true;
		super.start();
	}

	@Override
	public void run()
	{
		while(isRunning)
		{
			Socket s = null;
			try
			{
				s = serve.accept();
			}
			catch(IOException e)
			{
				// Accept timed out or failed; check the running flag again
			}
			// A timeout or a failed accept leaves s null, so the loop only rechecks the flag.
			if(s == null) continue;
			// The connected list is not filled here; entries are added only through connected(c).
			new SkyLinkClientThread(s, this, plugin);
		}
	}
	
	void connected(SkyLinkClientThread c)
	{
		synchronized(connected)
		{
			connected.add(c);
		}
	}
	
	/**
	 * Disconnects from client remotely
	 * 
	 * @param user Client
	 * @param message Disconnection message
	 */
	public void disconnect(SkyLinkClientThread user, String message)
	{
		synchronized(this)
		{
			// The message is sent before the connection is closed, so the client can still receive
			// it.
			user.sendPacket(Packet.DISCONNECT, message);
			user.disconnect();
			synchronized(connected)
			{
				connected.remove(user);
			}
			if(user.getUser() != null)
			{
				plugin.getLogger().info("User \""+user.getUser().getBasicName()+"\" disconnected: "+message);
			}
			else
			{
				plugin.getLogger().info("Disconnected "+user.getAddress()+": "+message);
			}
		}
	}
	
	/**
	 * Kicks a client
	 * 
	 * @param user Client
	 * @param message Kick message
	 */
	public void kick(SkyLinkClientThread user, String message)
	{
		synchronized(this)
		{
			user.sendPacket(Packet.KICK, message);
			user.disconnect();
			synchronized(connected)
			{
				connected.remove(user);
			}
			if(user.getUser() != null)
			{
				plugin.getLogger().info("Kicked user \""+user.getUser().getBasicName()+"\": "+message);
			}
		}
	}
	
	/**
	 * Disconnects from a client that has been previously set to disconnect
	 * 
	 * @param user Client
	 */
	public void disconnect(SkyLinkClientThread user)
	{
		synchronized(this)
		{
			user.disconnect();
			synchronized(connected)
			{
				connected.remove(user);
			}
			// This path and clientDisconnect end a client's thread, so both remove the user's account
			// from the account manager.
			if(user.getUser() != null) plugin.getAccountManager().removeAccount(user.getUser());
		}
	}
	
	/**
	 * Notifies that a client disconnected and perform clean-up operations
	 * 
	 * @param user Client
	 * @param message Disconnection message
	 */
	public void clientDisconnect(SkyLinkClientThread user, String message)
	{
		synchronized(this)
		{
			synchronized(connected)
			{
				connected.remove(user);
			}
			// The client left on its own, so no packet is sent; it is taken off the list before
			// being closed.
			user.disconnect();
			if(user.getUser() != null)
			{
				plugin.getAccountManager().removeAccount(user.getUser());
				plugin.getLogger().info("User \""+user.getUser().getBasicName()+"\" disconnected: "+message);
			}
		}
	}
	
	public boolean isRunning()
	{
		return isRunning;
	}

	/**
	 * Stops server
	 */
	public void stopServer()
	{
		synchronized(this)
		{
			try
			{
				synchronized(connected)
				{
					// Every client gets the shutdown packet, then its connection is closed, before
					// the list is emptied.
					sendPacketAll(new Packet(Packet.DISCONNECT, "Server shutting down"));
					for(SkyLinkClientThread c : connected)
					{
						c.disconnect();
					}
					connected.clear();
				}
			}
			catch(Exception e){e.printStackTrace();}

			// Clearing the flag before closing the socket makes the pending accept fail, so run()
			// exits on its next check.
			isRunning = false;
			try
			{
				serve.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends a packet to all connected clients
	 * 
	 * @param packet Packet to send
	 */
	public void sendPacketAll(Packet packet)
	{
		synchronized(connected)
		{
			for(SkyLinkClientThread c : connected)
			{
				c.sendPacket(packet);
			}
		}
	}
	
	/**
	 * Sends a packet to all connected clients that have a permission
	 * 
	 * @param packet Packet to send
	 * @param perm Permission to determine who gets the packet
	 */
	public void sendPacketAll(Packet packet, String perm)
	{
		synchronized (connected)
		{
			for(SkyLinkClientThread c : connected)
			{
				// Clients without the permission are skipped without notice.
				if(c.getUser().hasPermission(perm)) c.sendPacket(packet);
			}
		}
	}
	
	/**
	 * Gets a list of all connected accounts
	 * 
	 * @return All connected clients' accounts
	 */
	public String[] getConnected()
	{
		synchronized(this)
		{
			String[] s;
			synchronized(connected)
			{
				s = new String[connected.size()];
				for(int i=0;i<connected.size();i++)
				{
					// Basic names, without the "SkyLink: " prefix, in connection order.
					s[i] = connected.get(i).getUser().getBasicName();
				}
			}
			return s;
		}
	}
	
	/**
	 * Gets if a SkyLink account is connected
	 * 
	 * @param name Account name
	 * @return true if an account with this name is connected
	 */
	public boolean isConnected(String name)
	{
		synchronized(this)
		{
			synchronized(connected)
			{
				for(SkyLinkClientThread c : connected)
				{
					// The name match ignores case.
					if(c.getUser().getBasicName().equalsIgnoreCase(name)) return true;
				}
			}
		}
		return false;
	}
}
