/*
 * Shows the player list beside Ban, Kick and Kick All buttons and an optional message field, and
 * turns each button press into a PLAYER packet sent through the window's data object. The packet
 * text is an action code followed by comma-separated fields: 0 for ban, 1 for kick, 2 for kick
 * all. The list model starts empty, and every button does nothing while it stays empty.
 */
package net.talvonex.SkyLink.client;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.talvonex.SkyLink.util.Packet;

public class PlayerPanel extends JPanel implements ActionListener{

	SkyLinkWindow w;
	JList players;
	JButton ban;
	JButton kick;
	JButton kickall;
	JTextField message;
	
	DefaultListModel model;
	
	public PlayerPanel(SkyLinkWindow w){
		this.w = w;
		
		model = new DefaultListModel();
		
		this.setLayout(new BorderLayout());
		
		JPanel main = new JPanel();
		this.add(BorderLayout.CENTER, main);
		main.setLayout(new BorderLayout());
		
		JPanel actions = new JPanel();
		actions.setLayout(new BoxLayout(actions, BoxLayout.X_AXIS));
		ban = new JButton("Ban");
		kick = new JButton("Kick");
		actions.add(ban);
		ban.setToolTipText("Bans the selected player(s)");
		actions.add(kick);
		kick.setToolTipText("Kicks the selected player(s)");
		kickall = new JButton("Kick All");
		kickall.setToolTipText("Kicks all the players");
		actions.add(kickall);
		
		kick.addActionListener(this);
		ban.addActionListener(this);
		kickall.addActionListener(this);
		
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(BorderLayout.CENTER, actions);
		
		JPanel msgp = new JPanel();
		msgp.setLayout(new BorderLayout());
		msgp.add(BorderLayout.NORTH, new JLabel("Message"));
		message = new JTextField();
		msgp.add(BorderLayout.CENTER, message);
		p.add(BorderLayout.SOUTH, msgp);
		
		main.add(BorderLayout.NORTH, p);
		
		players = new JList(model);
		// With single selection, Ban and Kick act on exactly one name per press.
		players.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		//list width is a sixth of the window width
		players.setFixedCellWidth(w.getWidth()/6);
		
		JPanel pplayers = new JPanel();
		pplayers.setLayout(new BorderLayout());
		pplayers.add(BorderLayout.CENTER, players);
		pplayers.add(BorderLayout.NORTH, new JLabel("Players"+"         "));
		
		this.add(BorderLayout.WEST, pplayers);
		
		System.out.println("Player component, ok");
	}
	
	/*
	 * Handles the ban, kick and kick all buttons.
	 */
	public void actionPerformed(ActionEvent e){
		
		// With no players listed, every button, Kick All included, returns before sending
		// anything.
		if(model.size() == 0)
			return;
		
		String m = message.getText().trim();
		
		// A non-empty message gains a leading comma so it can be appended as the last field, e.g.
		// the message " bye " becomes ",bye" and kicking Player1 sends "1,Player1,bye"; an empty
		// message adds nothing.
		m = (m.length() > 0) ? ","+m : "";
		
		
		
		System.out.println(m);
		
		if(e.getSource() == kickall){
			int i = JOptionPane.showConfirmDialog(w, "Are you sure you want to kick all the players?", "Confirm kick all", JOptionPane.OK_CANCEL_OPTION);
			if(i != JOptionPane.OK_OPTION)
				return;
			
			// Kick All has no player field, so the text is "2," plus the message part, e.g. "2,"
			// alone or "2,,bye".
			w.data.sendPacket(Packet.PLAYER, "2,"+m);
			
			
			JOptionPane.showMessageDialog(w, "Kicked all players.");
		}
		
		// Ban and kick use the selected entry; the list allows only one.
		if(players.getSelectedIndex() == -1)
			return;// no player is selected!
		
		String sel = (String)model.get(players.getSelectedIndex());
		
		// After Kick All, control still reaches this point, but neither branch below matches that
		// source, so nothing more is sent.
		if(e.getSource() == ban){
			// The ban confirmation is skipped when the confirmbandialog setting is off; kicks are
			// sent without a confirmation step.
			if(w.client.settings.confirmbandialog.isSelected()){
				int i = JOptionPane.showConfirmDialog(w, "Are you sure you want to ban " + sel +"?","Confirm ban", JOptionPane.OK_CANCEL_OPTION);
				
				if(i != JOptionPane.OK_OPTION)
					return;
				
			}
			
			w.data.sendPacket(Packet.PLAYER, "0,"+sel+m);
			
			JOptionPane.showMessageDialog(w, "Banned " + sel);
		}else if(e.getSource() == kick){
			w.data.sendPacket(Packet.PLAYER, "1,"+sel+m);
			
			JOptionPane.showMessageDialog(w, "Kicked " + sel);
		}
	}
	
}
