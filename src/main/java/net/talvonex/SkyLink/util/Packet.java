package net.talvonex.SkyLink.util;

/**A packet sent between a SkyLinked client to the SkyLink server.*/
public class Packet {
	/**Client has connected to the server, handshake initiated*/
	public static final int HANDSHAKE = 1;
	/**Status request*/
	public static final int STATUS = 2;
	/**Chat message; the data is the chat line, with its colour codes*/
	public static final int CHAT_MESSAGE = 3;
	/**Disconnected from a client*/
	public static final int DISCONNECT = 4;
	/**Amount of players on server with data format '&lt;online&gt;/&lt;max&gt;'*/
	public static final int PLAYER_AMOUNT = 5;
	/**Keep-alive*/
	public static final int KEEP_ALIVE = 6;
	/**Console output*/
	public static final int CONSOLE = 7;
	/**MOTD*/
	public static final int MOTD = 8;
	/**Memory in KB with data format '&lt;free&gt;;&lt;max&gt;'*/
	public static final int MEMORY = 9;
	/**Permission check*/
	public static final int PERM_CHECK = 10;
	/**SkyLink version*/
	public static final int SKYLINK_VER = 11;
	/**Bukkit version*/
	public static final int BUKKIT_VER = 12;
	/**Run a command*/
	public static final int COMMAND = 13;
	/**Send a message*/
	public static final int MESSAGE = 14;
	/**Run a console command*/
	public static final int CONSOLE_COMMAND = 15;
	/**The client is kicked, with the reason*/
	public static final int KICK = 16;
	/**
	 * Player list with data format '&lt;action&gt;,&lt;name&gt;': 0 adds, 1 removes and 2 clears.
	 * From a client, 0 bans, 1 kicks and 2 kicks all, with an optional ',&lt;message&gt;'.
	 */
	public static final int PLAYER = 17;
	/**Id, indicates the packet type*/
	private int id;
	
	/**Data for sent information*/
	private String data;
	/**
	 * Neither argument is checked: any int is accepted as the id, even one matching no constant
	 * above, and data may be null. The constants are the packet type ids, so the client and server
	 * must use the same numbers, and renumbering one breaks the other side.
	 */
	public Packet(int id, String data){
		this.id = id;
		this.data = data;
	}
	/**Returns the id.*/
	public int getId(){return id;}
	/**Returns the data.*/
	public String getData(){return data;}
	
}
