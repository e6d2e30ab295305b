/*
 * Mirrors everything written to System.out and System.err into a read-only black text area inside
 * a frame, and still passes it on to the original console streams. The constructor saves the
 * original streams, then installs PrintStreams wrapped around inner DebugStream instances. Each
 * write appends to the text area and forwards to the matching saved stream. Closing the frame only
 * hides it, so capture keeps running and the window can be shown again.
 */
package net.talvonex.SkyLink.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

//note that this only captures messages to System.out and System.err, not messages from other streams

public class DebugWindow extends JFrame implements WindowListener{

	private JTextArea text = new JTextArea();
	private JScrollPane scroll;
	
	/**
	 * Original streams saved before redirection; DebugStream forwards here, because printing to
	 * System.out would feed straight back into DebugStream.
	 */
	private PrintStream out;
	private PrintStream err;
	
	public DebugWindow(){
		super("SkyLink - Debug Window");
		
		text.setBackground(Color.black);
		text.setForeground(Color.white);
		text.setCaretColor(Color.white);
		text.setDisabledTextColor(Color.white);
		text.setSelectionColor(Color.white);
		
		out = System.out; //backup
		err = System.err; //backup
		System.setOut(new PrintStream(new DebugStream(true)));
		System.setErr(new PrintStream(new DebugStream(false)));
		
		scroll = new JScrollPane(text);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scroll.getVerticalScrollBar().addAdjustmentListener(new AutoscrollListener());
		add(scroll);
		
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		
		int h = (int)d.getHeight();
		int w = (int)d.getWidth();
		
		// Centred at half the screen size, e.g. a 1920x1080 screen gives x=480, y=270 and a
		// 960x540 frame.
		this.setBounds(w/4, h/4, w/2, h/2);
		
		this.addWindowListener(this);
		
		text.setEditable(false);
		
	}
	
	class DebugStream extends OutputStream{

		/**
		 * true forwards to the saved out stream, false to the saved err stream.
		 */
		private boolean toOut;
		
		public DebugStream(boolean out){
			this.toOut = out;
		}
		
		@Override
		public void write(int arg0) throws IOException {
			String s = String.valueOf((char)arg0);
			text.append(s);
			
			if(toOut)
				out.print(s);
			else
				err.print(s);
		}
		
		public void write(byte[] arr, int off, int len){
			// Decodes the byte range with the platform default charset before appending and
			// forwarding.
			String str = new String(arr, off, len);
			text.append(str);
			if(toOut)
				out.print(str);
			else
				err.print(str);
		}
		
	}

	@Override
	public void windowActivated(WindowEvent arg0) {
		
	}

	@Override
	public void windowClosed(WindowEvent arg0) {
		
	}

	@Override
	public void windowClosing(WindowEvent arg0) {
		// Hides rather than disposes, so the redirected streams stay installed and output keeps
		// collecting while the window is closed.
		this.setVisible(false);
		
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
	
}
