package net.talvonex.SkyLink.server;

/**
 * Account data as kept in the Accounts folder: username, encrypted password, banned flag and the
 * name of the player the account is linked to.
 */
public class SkyLinkRawUserData
{
	private String username;
	private String password;
	private boolean banned = false;
	/**
	 * Linked player name, or null when the account is not linked
	 */
	private String linked = null;
	
	public SkyLinkRawUserData(String username, String password)
	{
		this.username = username;
		this.password = password;
	}
	
	public String getUsername()
	{
		return username;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public boolean isBanned()
	{
		return banned;
	}
	
	public void setBanned(boolean banned)
	{
		this.banned = banned;
	}
	
	public boolean isLinked()
	{
		return linked != null;
	}
	
	public String getLinked()
	{
		return linked;
	}
	
	/**
	 * Sets the linked player; null unlinks the account.
	 */
	public void setLink(String player)
	{
		this.linked = player;
	}
}
