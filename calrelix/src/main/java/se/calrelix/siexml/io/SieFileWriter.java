/*
 * Writes a prepared string to a named file in the Cp437 charset, replacing any earlier content,
 * and prints the filename on success; every I/O failure becomes a SieXmlException naming the file.
 */
package se.calrelix.siexml.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import se.calrelix.siexml.SieXmlException;

public class SieFileWriter {
	private String sieContent;
	private String filename;
	
	public SieFileWriter(String sieContent, String filename) {
		this.sieContent = sieContent;
		this.filename = filename;
	}

	public void write() {
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(filename), "Cp437");
			writer.append(sieContent);
			System.out.println("Written to file: " + filename);
		} catch (IOException ex) {
		    throw new SieXmlException("Write to file '" + filename + "' failed", ex);
		} finally {
		   // Closing flushes the buffered characters to disk, so a failure here is also reported
		   // as a failed write.
		   try {if (writer != null) writer.close();} catch (IOException ex) {throw new SieXmlException("Write to file '" + filename + "' failed", ex);}
		}		
	}
	
}
