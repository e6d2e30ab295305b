/*
 * Presents the login form, then connects to the chosen host and performs the handshake on a worker
 * thread so the Swing event thread stays free. A click on the login button, or Enter in the
 * password or host field, starts a thread running attemptLogin, which covers the form with a
 * BlockerPane and posts its later UI changes through SwingUtilities.invokeLater. On success the
 * still-open socket goes to client.constructGUI and the dialog hides. On a failure the socket is
 * closed and the form is unblocked after a short pause. Closing this window saves options and
 * exits the program.
 */
package net.talvonex.SkyLink.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.talvonex.SkyLink.client.actions.CheckUpdateAction;
import net.talvonex.SkyLink.client.components.BlockerPane;
import net.talvonex.SkyLink.client.components.RoundTooltipJButton;
import net.talvonex.SkyLink.util.Encryptor;
import net.talvonex.SkyLink.util.Packet;
import net.talvonex.SkyLink.util.ProtocolHandler;

public class LoginDialog extends JFrame implements WindowListener, ActionListener, Runnable{

	private JPasswordField pw;
	JTextField un;
	private JTextField status;
	JTextField host;
	JTextField port;
	private JButton login;
	private SkyLinkClient client;
	private JButton about;
	private JButton projpage;
	private JButton changelog;
	private BlockerPane blocker;
	
	public LoginDialog(SkyLinkClient c){
		super("SkyLink Client - Login");
		this.client = c;
		
		pw = new JPasswordField();
		pw.setEchoChar('*');
		un = new JTextField();
		
		// Sits over the form as the glass pane and carries the progress text set during a login
		// attempt.
		blocker = new BlockerPane();
		this.setGlassPane(blocker);
		
		un.addKeyListener(new KeyAdapter(){
			@Override
			public void keyTyped(KeyEvent e){
				// Typed spaces are swallowed, which keeps them out of a username entered from the
				// keyboard.
				if(e.getKeyChar() == ' '){
					e.consume();
				}
			}
		});
		
		host = new JTextField();
		port = new JTextField("23456");
		
		port.addKeyListener(new KeyListener(){

			@Override
			public void keyPressed(KeyEvent arg0) {}

			@Override
			public void keyReleased(KeyEvent arg0) {}

			final String chars = "0123456789";
			
			@Override
			public void keyTyped(KeyEvent e) {
				
				// Any key whose character is not one of the ten digits is consumed, so only digits
				// can be typed into the port field.
				boolean ok = false;
				
				for(char c : chars.toCharArray()){
					if(c == e.getKeyChar()){
						ok = true;
					}
				}
				
				if(!ok){
					e.consume();
				}
				
			}
			
		});
		
		status = new JTextField("Welcome to Sky Link!  Please log in!");
		status.setEditable(false);

		JPanel lp = new JPanel();
		lp.setLayout(new BorderLayout());
		login = new JButton("Log in!");
		about = new JButton("About");
		projpage = new RoundTooltipJButton("Launch project page");
		changelog = new JButton("Changelog");
		changelog.setToolTipText("Opens a window that shows changes from the previous version");
		
		JPanel pwp = new JPanel();
		JPanel unp = new JPanel();
		JPanel creds = new JPanel();
		JPanel hp = new JPanel();
		JPanel pp = new JPanel();
		JPanel options = new JPanel();
		
		options.setLayout(new BoxLayout(options, BoxLayout.Y_AXIS));
		
		pwp.setLayout(new BorderLayout());
		unp.setLayout(new BorderLayout());
		hp.setLayout(new BorderLayout());
		pp.setLayout(new BorderLayout());
		
		creds.setLayout(new BoxLayout(creds, BoxLayout.Y_AXIS));
		unp.add(BorderLayout.WEST, new JLabel("Username"));
		unp.add(BorderLayout.CENTER, un);
		
		pwp.add(BorderLayout.WEST, new JLabel("Password"));
		pwp.add(BorderLayout.CENTER, pw);
		hp.add(BorderLayout.WEST, new JLabel("Host"));
		hp.add(BorderLayout.CENTER, host);
		pp.add(BorderLayout.WEST, new JLabel("Port"));
		pp.add(BorderLayout.CENTER, port);
		lp.add(login);
		login.setPreferredSize(new Dimension(login.getWidth(), login.getHeight()));
		creds.add(unp);
		creds.add(pwp);
		creds.add(hp);
		creds.add(pp);
		creds.add(lp);
		
		JButton settings = new JButton("Settings");
		settings.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				client.settings.setVisible(true);
			}
		});
		
		options.add(settings);
		
		JLabel verlabel = new JLabel(client.ver);
		
		options.add(about);
		options.add(changelog);
		options.add(projpage);
		JButton dbg = new JButton("Open Debug Window");
		options.add(dbg);
		dbg.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				client.debug.setVisible(true);
			}
		});
		
		JButton checkupdate = new JButton("Check for updates");
		checkupdate.setAction(new CheckUpdateAction(client,this));
		options.add(checkupdate);
		
		options.add(Box.createVerticalGlue());
		options.add(verlabel);

		this.add(BorderLayout.CENTER, creds);
		this.add(BorderLayout.SOUTH, status);
		this.add(BorderLayout.EAST, options);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		
		// Centres the frame at two fifths of the screen in each direction, since x is width/2 -
		// width/5; on 1920x1080 the bounds are x=576, y=324, 768x432.
		setBounds((int)(d.getWidth() /2 - d.getWidth() /5), (int)(d.getHeight() / 2 - d.getHeight() / 5), (int)(d.getWidth() / 2.5), (int)(d.getHeight() / 2.5));
		// Setting the preferred size to the current size lets the later pack() keep these bounds
		// instead of shrinking to fit the components.
		setPreferredSize(getSize());//keep the size fixed
		
		Image i = ClientUtils.loadImage("img/login-icon.png");
		if(i != null)
			setIconImage(i);

		setVisible(true);

		addWindowListener(this);
		login.addActionListener(this);
		pw.addActionListener(this);
		host.addActionListener(this);
		about.addActionListener(this);
		projpage.addActionListener(this);
		changelog.addActionListener(this);
		
		pack();
		
		requestFocus();
		
		// Focus goes to the first empty credential field, username before password.
		if(un.getText().isEmpty()){
			un.requestFocusInWindow();
		}else if(pw.getPassword().length == 0)
			pw.requestFocusInWindow();
		
	}

	public void setStatus(String s){
		status.setText(s);
	}
	
	@Override
	public void windowActivated(WindowEvent arg0) {

	}

	@Override
	public void windowClosed(WindowEvent arg0) {

	}

	@Override
	public void windowClosing(WindowEvent arg0) {
		// Options are saved before System.exit, because closing the login window ends the whole
		// program.
		client.data.saveOptions();
		System.exit(0);
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {

	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {

	}

	@Override
	public void windowIconified(WindowEvent arg0) {

	}

	@Override
	public void windowOpened(WindowEvent arg0) {

	}

	/*
	 * Handles the option buttons, and starts a login attempt when the login button is clicked
	 * or enter is hit in the password or host field.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == about){
			ClientUtils.showAboutDialog(this, client.ver);
		}else if(e.getSource() == projpage){
			ClientUtils.launchProjectPage(this);
		}else if(e.getSource() == login || e.getSource() == pw || e.getSource() == host){
			new Thread(this).start();//get the submit action off the EDT
		}else if(e.getSource() == changelog){
			ClientUtils.openChangelog(this);
		}
	}

	public void attemptLogin(){
		String pw = Encryptor.encrypt(new String(this.pw.getPassword()));
		String un = this.un.getText(); //un not encrypted
		String hn = host.getText().trim();
		int port = 0;
		try{
			// Spaces are stripped before parsing. A number too large for an int also lands in this
			// NumberFormatException branch, while an int outside 0-65535 gets through and is
			// rejected later by the Socket constructor.
			port = Integer.parseInt(this.port.getText().replaceAll(" ", ""));
		}catch(NumberFormatException nfe){
			status.setText("Please input a valid number for port!");
			return; //no log in attempt can be made without a valid port.
		}
		
		// From here on the form is disabled and covered; every path below re-enables login and
		// lifts the blocker, either in the success runnable or in the final invokeLater.
		login.setEnabled(false);
		blocker.setBlocking(true);
		blocker.setText("Searching for the host...");
		
		Socket s = null;
		DataOutputStream out = null;
		DataInputStream in = null;
		try {
			s = new Socket(hn, port);
			s.setSoTimeout(10000);//10 seconds to get the server to authenticate
			blockerTextLater("Server found!");
			
			//Okay, let's try logging in:
			out = new DataOutputStream(s.getOutputStream());
			in = new DataInputStream(s.getInputStream());
			blockerTextLater("Authenticating...");
			// Handshake request: the HANDSHAKE id as an int, then one UTF string made of the
			// username, the encrypted password and the protocol version joined by semicolons.
			out.writeInt(Packet.HANDSHAKE);
			out.writeUTF(un + ";" + pw + ";" + ProtocolHandler.PROTOCOL_VERSION);
			out.flush();
			System.out.println("Sent login packet");
			//See what happened:
			int pid = in.readInt();
			String data = in.readUTF();
			System.out.println("Received login packet");
			
			// DISCONNECT carries the server's reason in data. A HANDSHAKE reply counts as success
			// only when data equals true, ignoring case. Any other id falls through to cleanup and
			// shows no message.
			if(pid == Packet.DISCONNECT){
				this.blockerTextLater("Disconnected by server: " + data);
			}else if(pid == Packet.HANDSHAKE){
				
				if(data.equalsIgnoreCase("true")){
					//successfully logged in!
					if(client.settings.rememberlogin.isSelected()){
						client.data.saveLastLogin(un, hn, port);
					}else{
						client.data.deleteLoginData();
					}
					blockerTextLater("Logged in!");
					System.out.println("Logged into " + hn + ":" + port + " as " + un);
					// Posted to the event thread because this method runs on the worker thread
					// started by actionPerformed.
					SwingUtilities.invokeLater(new Runnable(){

						@Override
						public void run() {
							login.setEnabled(true);
							blocker.setBlocking(false);
							LoginDialog.this.setVisible(false);
						}
						
					});
					
					//Construct the GUI from this thread, not from the EDT.
					System.out.println("Constructing GUI...");
					// The open socket is handed to constructGUI here, and the return skips the
					// cleanup below, which would otherwise close it.
					client.constructGUI(hn, un, s);
					System.out.println("Sent return handshake");
					return;
				}else{
					//we failed to log in
					blockerTextLater("Failed to log in!");
				}
				
			}
			
		} catch (UnknownHostException e) {
			// ConnectException must be caught before SocketException, its superclass, and all of
			// these before the broader IOException handler.
			blockerTextLater("No such host!");
			e.printStackTrace();
		} catch (ConnectException e){
			blockerTextLater("Could not connect to the host");
			e.printStackTrace();
		} catch (SocketException e) {
			blockerTextLater("Connection error: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			blockerTextLater("Connection error: " + e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException iae){
			// Reached when the Socket constructor rejects a port outside 0-65535, e.g. 70000.
			blockerTextLater("Invalid port!");
		}
		// Only failure paths reach here; a successful login has already returned with the socket
		// open.
		if(s != null && !s.isClosed()){
			try {
				out.close();
				in.close();
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try{
			// Leaves the final status text on the blocker for about a second before the form is
			// unblocked.
			Thread.sleep(1000);
		}catch(Exception e) {}
		SwingUtilities.invokeLater(new Runnable(){

			@Override
			public void run() {
				login.setEnabled(true);
				blocker.setBlocking(false);
			}
			
		});
	}

	@Override
	public void run() {
		// Entry point for the worker thread started in actionPerformed.
		attemptLogin();
	}

	public void clearPassword(){
		pw.setText("");
	}
	
	/**
	 * Moves blocker text updates onto the event thread, since attemptLogin calls this from the
	 * worker thread.
	 */
	private void blockerTextLater(final String s){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				blocker.setText(s);
			}
		});
	}
	
}
