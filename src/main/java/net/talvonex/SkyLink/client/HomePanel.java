/*
 * Builds a vertical panel of labelled statistics and version lines for the logged-in user. It
 * fills in the client version from the window's client at construction and leaves the other values
 * to the setters.
 */
package net.talvonex.SkyLink.client;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HomePanel extends JPanel{


	private JLabel playeramount;
	private JLabel memory;
	private JLabel motd;
	
	private JLabel ver;
	private JLabel bukkitver;
	private JLabel skylinkver;
	
	public HomePanel(SkyLinkWindow w){
		
		// Labels start with just their prefix; each setter rewrites the whole text as that prefix
		// plus the new value, so repeated updates replace the old value instead of piling up.
		playeramount = new JLabel("Online players: ");
		memory = new JLabel("Memory used: ");
		motd = new JLabel("Message of the day: ");
		ver = new JLabel("Client version: ");
		bukkitver = new JLabel("Bukkit version: ");
		skylinkver = new JLabel("SkyLink version: ");
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(new JLabel("Welcome to SkyLink, " + w.username));
		this.add(new JLabel("===(Basic statistics)==="));
		// A null client version leaves the label showing only its prefix.
		if(w.client.ver != null)
			ver.setText(ver.getText() + w.client.ver); //client ver
		this.add(playeramount);
		this.add(motd);
		this.add(memory);
		this.add(new JLabel("===(Version information)==="));
		this.add(ver);
		this.add(bukkitver);
		this.add(skylinkver);
		
	}
	
	public void setPlayerAmount(String s){
		this.playeramount.setText("Online players: " + s);
	}
	
	public void setMemoryAmount(String s){
		this.memory.setText("Memory used: " + s);
	}
	
	public void setMOTD(String s){
		this.motd.setText("Message of the day: " + s);
	}
	
	public void setSkyLinkVer(String s){
		this.skylinkver.setText("SkyLink version: " + s);
	}
	
	public void setBukkitVer(String s){
		this.bukkitver.setText("Bukkit version: " + s);
	}
	
}
