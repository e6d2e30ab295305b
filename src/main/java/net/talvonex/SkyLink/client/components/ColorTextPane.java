/*
 * Text pane that renders strings carrying inline § codes as coloured, styled runs at the end of
 * its StyledDocument. addText splits a message at each code into segments. Each segment carries
 * the current colour plus any accumulated bold, italic, strikethrough or underline effects, and
 * goes to append, which builds a Style and inserts the text. Each message is closed with the
 * platform line separator.
 */
package net.talvonex.SkyLink.client.components;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ColorTextPane extends JTextPane {
	/**
	 * Each code character maps to a colour (digits and a to f) or to a format effect whose color
	 * is null; get scans values() and returns null for unknown characters, which addText then
	 * drops.
	 */
	private enum Effect {
		BLACK(Color.BLACK, '0'), DARK_BLUE(new Color(0, 0, 170), '1'), DARK_GREEN(new Color(0, 170, 0), '2'), DARK_CYAN(
				new Color(0, 170, 170), '3'), DARK_RED(new Color(170, 0, 0), '4'), PURPLE(new Color(170, 0, 170), '5'), GOLD(
				new Color(255, 170, 0), '6'), GRAY(new Color(170, 170, 170), '7'), DARK_GRAY(new Color(85, 85, 85), '8'), BLUE(
				new Color(85, 85, 255), '9'), LIME(new Color(85, 255, 85), 'a'), AQUA(new Color(85, 255, 255), 'b'), RED(
				new Color(255, 85, 85), 'c'), PINK(new Color(255, 85, 255), 'd'), YELLOW(new Color(255, 255, 85), 'e'), WHITE(
				Color.WHITE, 'f'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

		private Effect(Color color, char code) {
			this(code);
			this.color = color;
		}

		private Effect(char code) {
			this.code = code;
		}

		public static Effect get(char code) {
			for (int i = 0; i < values().length; i++) {
				if (code == Effect.values()[i].code) {
					return Effect.values()[i];
				}
			}
			return null;
		}

		private Color color = null;
		private char code;

	}

	private String linesep = System.getProperty("line.separator");

	public void addText(String message) {
		if (message.isEmpty()) {
			return;
		}
		if (message.indexOf("§") != -1) {
			char[] chars = message.toCharArray();
			String segment = "";
			ArrayList<Effect> ef = new ArrayList<Effect>();
			Effect color = Effect.WHITE;
			// Set after a §, so the next character is read as a code instead of text.
			boolean after = false;
			for (int i = 0; i < message.length(); i++) {
				char ch = chars[i];
				if (ch == '§') {
					after = true;
				} else {
					if (after) {
						Effect effect = Effect.get(ch);
						if (effect != null) {
							// RESET flushes the pending segment with its current style, then
							// returns to white with no effects.
							if (effect == Effect.RESET) {
								ArrayList<Effect> list = new ArrayList<Effect>();
								list.add(color);
								for (Effect extra : ef) {
									list.add(extra);
								}
								append(segment, list.toArray(new Effect[list.size()]));
								color = Effect.WHITE;
								segment = "";
								ef.clear();
							} else {
								// A format effect flushes the text so far and then applies to all
								// later segments until a RESET.
								if (effect.color == null) {
									ArrayList<Effect> list = new ArrayList<Effect>();
									list.add(color);
									for (Effect extra : ef) {
										list.add(extra);
									}
									append(segment, list.toArray(new Effect[list.size()]));
									segment = "";
									ef.add(effect);
								} else {
									// Repeating the current colour changes nothing and the segment
									// keeps growing; a new colour flushes the segment and replaces
									// the colour while effects stay.
									if (effect != color) {
										ArrayList<Effect> list = new ArrayList<Effect>();
										list.add(color);
										for (Effect extra : ef) {
											list.add(extra);
										}
										append(segment, list.toArray(new Effect[list.size()]));
										segment = "";
										color = effect;
									}
								}
							}
						}
						after = false;
					} else {
						segment += ch;
					}
				}
			}
			ArrayList<Effect> list = new ArrayList<Effect>();
			list.add(color);
			for (Effect extra : ef) {
				list.add(extra);
			}
			// Trailing text is flushed with the final style; for example "§lA§cB" yields a white
			// bold "A", then a red bold "B", then a white line separator.
			if (!segment.isEmpty()) {
				append(segment, list.toArray(new Effect[list.size()]));
			}
			append(linesep, Effect.WHITE);
		} else {
			append(message + linesep, Effect.WHITE);
		}
	}

	public void append(String s, Effect... effs) {
		StyledDocument doc = getStyledDocument();
		// A fresh unnamed style is built on each call so runs share no attributes; if effs holds
		// several colours, the last one wins.
		Style style = this.addStyle(null, null);
		for (Effect effect : effs) {
			if (effect.color != null) {
				StyleConstants.setForeground(style, effect.color);
			} else {
				if (effect == Effect.BOLD) {
					StyleConstants.setBold(style, true);
				} else {
					if (effect == Effect.ITALIC) {
						StyleConstants.setItalic(style, true);
					} else {
						if (effect == Effect.STRIKETHROUGH) {
							StyleConstants.setStrikeThrough(style, true);
						} else {
							if (effect == Effect.UNDERLINE) {
								StyleConstants.setUnderline(style, true);
							}
						}
					}
				}
			}
		}
		// Text always goes at the current document end; a BadLocationException is only printed.
		int i = doc.getLength();
		try {
			doc.insertString(i, s, style);
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
	}

	public void clearText() {
		try {
			getStyledDocument().remove(0, getStyledDocument().getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
}
