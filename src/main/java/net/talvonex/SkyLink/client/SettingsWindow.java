/*
 * Builds an application-modal settings dialog with General, Chat and Players tabs whose check
 * boxes other classes read directly through package access, such as rememberlogin at login and
 * confirmbandialog before a ban. The style combo lists the UISettings entries that an installed
 * look and feel matches, and it applies a choice at once through UISetter. updateUISelection moves
 * the combo back to the style UISetter reports as current. Both the Close button and the window's
 * close control only hide the dialog, so the instance and its settings stay alive.
 */
package net.talvonex.SkyLink.client;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class SettingsWindow extends JDialog{
	
	JCheckBox traymenuchat;
	JCheckBox rememberlogin;
	JComboBox styleselection;
	JCheckBox confirmbandialog;
	
	public SettingsWindow(SkyLinkClient client){
		// Has no owner and is application-modal, so while shown it blocks input to the program's
		// other windows.
		super(null,"SkyLink - Settings", Dialog.ModalityType.APPLICATION_MODAL);
		this.setIconImage(client.icoimage);
		
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		
		this.setLayout(new BorderLayout());
		
		
		
		JTabbedPane tabs = new JTabbedPane();
		
		JPanel general = new JPanel();
		general.setLayout(new BoxLayout(general, BoxLayout.Y_AXIS));
		general.setAlignmentX(0);
		rememberlogin = new JCheckBox("Remember login");
		general.add(rememberlogin);
		// An entry is listed when an installed look and feel matches it by class name or by
		// display name, and the list follows UISettings order.
		ArrayList<String> lafs = new ArrayList<String>();
		for(UISettings s : UISettings.values()){
			for(UIManager.LookAndFeelInfo inf : UIManager.getInstalledLookAndFeels()){
				if(inf.getClassName().equals(s.laf) || inf.getName().equals(s.name)){
					lafs.add(s.name);
				}
			}
		}
		
		JPanel stylepanel = new JPanel();
		stylepanel.setLayout(new BorderLayout());
		stylepanel.setAlignmentX(0);
		stylepanel.add(BorderLayout.NORTH, new JLabel("Style selection"));
		styleselection = new JComboBox(lafs.toArray(new String[lafs.size()]));
		// Up to seven styles show in the popup before it scrolls.
		styleselection.setMaximumRowCount(7);
		styleselection.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				String s = (String)styleselection.getSelectedItem();
				try {
					// A failed style change is only printed; the combo keeps showing the chosen
					// name.
					UISetter.setUI(SettingsWindow.this, UISettings.getByName(s));
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
		});
		
		stylepanel.add(BorderLayout.CENTER, styleselection);
		stylepanel.add(BorderLayout.SOUTH, Box.createGlue());
		// Capping the maximum at the preferred size stops the vertical BoxLayout from stretching
		// the style panel to fill the tab.
		stylepanel.setMaximumSize(stylepanel.getPreferredSize());
		general.add(stylepanel);
		
		
		general.add(Box.createGlue());
		JScrollPane sgeneral = new JScrollPane(general);
		sgeneral.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		sgeneral.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tabs.add("General", sgeneral);
		
		JPanel chat = new JPanel();
		chat.setLayout(new BoxLayout(chat, BoxLayout.Y_AXIS));
		traymenuchat = new JCheckBox("Enable tray menu chat popups");
		chat.add(traymenuchat);
		JScrollPane schat = new JScrollPane(chat);
		schat.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		schat.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tabs.add("Chat", schat);
		

		JPanel players = new JPanel();
		players.setLayout(new BoxLayout(players, BoxLayout.Y_AXIS));
		
		confirmbandialog = new JCheckBox("Show confirmation dialog for bans");
		players.add(confirmbandialog);
		
		JScrollPane splayers = new JScrollPane(players);
		splayers.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		splayers.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tabs.add("Players", splayers);
		
		this.add(BorderLayout.CENTER, tabs);
		
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		
		// Same centring as the login dialog, at two fifths of the screen: on 1920x1080 that is
		// 768x432 at 576,324.
		setBounds((int)(d.getWidth() /2 - d.getWidth() /5), (int)(d.getHeight() / 2 - d.getHeight() / 5), (int)(d.getWidth() / 2.5), (int)(d.getHeight() / 2.5));
		setPreferredSize(getSize());//keep the size fixed
		
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				SettingsWindow.this.setVisible(false);
			}
		});
		
		this.add(BorderLayout.SOUTH, close);
		
	}

	public void updateUISelection() {
		String selectedstyle = UISetter.getLAF().name;
		
		// Matches by display name; if no item equals the current style, the selection is left as
		// it was.
		for(int i = 0; i < styleselection.getItemCount(); i++){
			if(styleselection.getItemAt(i).equals(selectedstyle)){
				styleselection.setSelectedItem(styleselection.getItemAt(i));
			}
		}
	}
	
}
