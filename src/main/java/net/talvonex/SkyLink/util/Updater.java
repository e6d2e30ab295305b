/*
 * Downloads an RSS feed and reads it as a stream of StAX events, collecting the title, link and
 * description of the first item element. These are then wrapped, with the link turned into a URL,
 * in an UpdateInformation.
 */
package net.talvonex.SkyLink.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Update-checker utility
 * 
 */
public class Updater {
	/**
	 * Reads the SkyLink files feed on Bukkit and returns the first listed file<br>
	 * Uses RSS
	 * 
	 * @return UpdateInformation of the first file in the feed
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	public static UpdateInformation findUpdate() throws IOException,
			XMLStreamException {
		URL url = null;
		URL filerss = new URL(
				"http://dev.bukkit.org/server-mods/skylink/files.rss");
		InputStream in = filerss.openStream();
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// External entities are turned off, so the parser does not fetch or expand entity content
		// from outside the feed.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLEventReader reader = factory.createXMLEventReader(in);
		String title = null;
		String link = null;
		String desc = null;
		boolean inItem = false;
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement()) {
				String name = event.asStartElement().getName().getLocalPart();
				// The channel's own title and link come before any item, so the flag keeps them
				// from being taken.
				if (name.equals("item"))
					inItem = true;
				if (inItem) {
					if (name.equals("title")) {
						// Takes the single event right after the start tag as the text.
						title = reader.nextEvent().asCharacters().getData();
					} else if (name.equals("link")) {
						link = reader.nextEvent().asCharacters().getData();
					} else if (name.equals("description")) {
						// Starts from an empty string so that character events can be appended to
						// it until the description's end tag.
						desc = "";
						while (true) {
							XMLEvent ev = reader.nextEvent();
							if (ev.isEndElement()
									&& ev.asEndElement().getName()
											.getLocalPart()
											.equals("description")) {
								break;
							} else {
								desc += ev.asCharacters().getData();
							}
						}

					}
					// Stops reading at the first item once all three values are set.
					if (title != null && link != null && desc != null)
						break;
				}
			}
		}
		in.close();
		url = new URL(link);
		return new UpdateInformation(title, url, desc);
	}
}
