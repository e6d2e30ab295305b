/*
 * Appends chat-style messages to a styled text pane, splitting each message at '§' markers into
 * runs colored by the character after each marker and ending it with the platform line separator.
 * addText parses the message and calls append once per colored run, and append adds each run at
 * the end of the document. After each message, the view scrolls to the bottom if setScroll has
 * supplied a scroll pane; otherwise all of the text is selected.
 */
package net.talvonex.SkyLink.client;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ColorTextPane extends JTextPane{
	
	private JScrollPane bar = null;
	
	private String linesep = System.getProperty("line.separator");
	
	public void addText(String message){
		if(message.isEmpty()){
			return;
		}
		// Messages without any '§' skip parsing and are written in one white run.
		if ( message.indexOf( "§" ) != -1 ) {
			char[] chars = message.toCharArray();
			String text = "";
			Color color = Color.WHITE;
			boolean after = false;
			for(int i = 0; i < message.length(); i++){
				char ch = chars[i];
				// A marker first writes out the text gathered so far in the current color, so each
				// run keeps the color that was active when it was read.
				if(ch == '§'){
					if(!text.isEmpty()){
						append(color, text);
						text = "";
					}
					after = true;
				} else if (after){
					// The character right after a marker only sets the color and is never shown;
					// for example, "§cHi §aX" gives "Hi " in (255,85,85) and "X" in (85,255,85).
					color = getColor(ch);
					after = false;
				} else {
					text += ch;
				}
			}
			if ( !text.isEmpty() ) {
				append( color, text );
			}
			append(Color.WHITE,linesep);
		} else {
			append(Color.WHITE,message+linesep);
		}
		if ( bar != null ) {
			bar.getVerticalScrollBar().setValue(bar.getVerticalScrollBar().getMaximum());
		} else {
			selectAll();
		}
	}
	// Maps a color code character following '§' to its display color
	private Color getColor(char code) {
		if (code == '0') {
			return Color.BLACK;
		} else if (code == '1') {
			return new Color(0,0,170);
		} else if (code == '2') {
			return new Color(0,170,0);
		} else if (code == '3') {
			return new Color(0,170,170);
		} else if (code == '4') {
			return new Color(170,0,0);
		} else if (code == '5') {
			return new Color(170,0,170);
		} else if (code == '6') {
			return new Color(255,170,0);
		} else if (code == '7') {
			return new Color(170,170,170);
		} else if (code == '8') {
			return new Color(85,85,85);
		} else if (code == '9') {
			return new Color(85,85,255);
		} else if (code == 'a') {
			return new Color(85,255,85);
		} else if (code == 'b') {
			return new Color(85,255,255);
		} else if (code == 'c') {
			return new Color(255,85,85);
		} else if (code == 'd') {
			return new Color(255,85,255);
		} else if (code == 'e') {
			return new Color(255,255,85);
		} else if (code == 'f') {
			return Color.WHITE;
		}
		// Any other code character, including uppercase letters, falls back to white.
		return Color.WHITE;
		}
	public void append(Color color, String text) {
	    StyledDocument doc = this.getStyledDocument();
	    // Each call adds a new unnamed style so that every run carries its own foreground color.
	    Style style = this.addStyle(null, null);
	    StyleConstants.setForeground(style, color);
	    int offset = doc.getLength();
	    try {
	    doc.insertString( offset, text, style );
	    } catch (BadLocationException e){
	    	e.printStackTrace();
	    }
	}
	public void setScroll(JScrollPane pane){
		bar = pane;
	}
}
