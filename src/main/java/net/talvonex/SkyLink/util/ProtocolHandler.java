package net.talvonex.SkyLink.util;

/**Does static versions/information about the SkyLink protocol*/
public class ProtocolHandler {
	/**SkyLink Protocol version*/
	public static final int PROTOCOL_VERSION = 6;
}
