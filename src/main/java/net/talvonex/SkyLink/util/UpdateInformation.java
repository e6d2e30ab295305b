package net.talvonex.SkyLink.util;

import java.net.URL;

/**The newest file listed in the update feed, as read by {@link Updater}*/
public class UpdateInformation {
	private String title;
	private URL url;
	private String description;
	
	public UpdateInformation(String title, URL url, String description){
		this.title = title;
		this.url = url;
		this.description = description;
	}
	
	/**Returns the file's title, which names its version.*/
	public String getTitle(){return title;}
	/**Returns the link to the file's page.*/
	public URL getUrl(){return url;}
	/**Returns the file's description.*/
	public String getDescription(){return description;}
}
