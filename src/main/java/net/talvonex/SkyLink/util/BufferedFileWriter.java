package net.talvonex.SkyLink.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

/**Functions almost the same as BufferedWriter*/
public class BufferedFileWriter extends BufferedWriter{

	/**
	 * Writes go to the wrapped writer through BufferedWriter's buffer.
	 */
	public BufferedFileWriter(Writer out) {
		super(out);
	}
	
	/**
	 * Writes a line to the file.
	 * @param text
	 * @throws IOException
	 */
	public void writeln(String text) throws IOException{
		super.write(text);
		// newLine writes the platform line separator, so output differs between systems.
		super.newLine();
	}
	/**
	 * Call when finished with file
	 * @throws IOException
	 */
	public void finish() throws IOException{
		super.flush();
		// The writer is closed after this; later writes throw IOException.
		super.close();
	}

}
