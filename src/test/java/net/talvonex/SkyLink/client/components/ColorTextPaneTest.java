/*
 * Feeds one line with section-sign codes to BlockerColorTextPane and checks both the text and the
 * attributes of single characters. The codes are dropped from the text, a colour code sets the
 * foreground, a bold code adds bold on top of that colour, and a reset returns to white without
 * bold.
 */
package net.talvonex.SkyLink.client.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

/** The colour codes of chat and console lines, as the chat and console tabs show them. */
public class ColorTextPaneTest {

	@Test
	public void codesSetColourAndStyleUntilReset() throws Exception {
		BlockerColorTextPane pane = new BlockerColorTextPane();
		pane.addText("plain §cred §lbold§r§xback");
		pane.addText("");
		String sep = System.getProperty("line.separator");
		// After two addText calls, the second one empty, the document must hold the first line and
		// exactly one line separator.
		assertEquals("plain red boldback" + sep, pane.getDocument().getText(0, pane.getDocument().getLength()));
		// Offsets count the text with its codes removed, "plain red boldback": 7 falls in "red",
		// 11 in "bold" and 15 in "back", which comes after the reset.
		AttributeSet red = pane.getStyledDocument().getCharacterElement(7).getAttributes();
		assertEquals(new Color(255, 85, 85), StyleConstants.getForeground(red));
		assertFalse(StyleConstants.isBold(red));
		AttributeSet bold = pane.getStyledDocument().getCharacterElement(11).getAttributes();
		assertEquals(new Color(255, 85, 85), StyleConstants.getForeground(bold));
		assertTrue(StyleConstants.isBold(bold));
		AttributeSet reset = pane.getStyledDocument().getCharacterElement(15).getAttributes();
		assertEquals(Color.WHITE, StyleConstants.getForeground(reset));
		assertFalse(StyleConstants.isBold(reset));
	}
}
