package se.calrelix.siexml.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import se.calrelix.siexml.SieXmlException;

/**
 * Reads a file encoded in Cp437.
 */
public class SieEncodingParser {
	private final File file;
	
	public SieEncodingParser(File file) {
		this.file = file;
	}
	
	/**
	 * 
	 * @return the file content as a string
	 * @throws SieXmlException if the file cannot be read
	 */
	public String cp437ToUtf8() {
		String result = "Error...";
		try (FileInputStream inputStream = new FileInputStream(file)) {
			// Any failure, including a missing file, ends up as SieXmlException.
			Reader reader = new InputStreamReader(inputStream, "Cp437");
			BufferedReader bufferedReader = new BufferedReader(reader);
			StringBuilder text = new StringBuilder();
			String currentLine;
		    // readLine drops \n, \r\n or \r. Every line then gets \n, so endings become \n and a
		    // final newline is always present. An empty file gives "".
		    while ((currentLine = bufferedReader.readLine()) != null) {
		    	text.append(currentLine);
		    	text.append("\n");
		    }
		    result = text.toString();
		} catch (Exception ex) {
			throw new SieXmlException("Filen kunde inte l" + (char) 228 + "sas", ex);
		}
		return result;
	}
	
}
