package net.talvonex.SkyLink.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**Password digest shared by the client and the server*/
public class Encryptor {
	/**
	 * One-way SHA-256 digest of the text, as lower-case hex, so the same password always gives the
	 * same result and the result never holds the ';' that splits the login packet.
	 */
	public static String encrypt(String text){
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for(byte b : hash){
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java runtime has SHA-256.
			throw new IllegalStateException(e);
		}
	}
}
