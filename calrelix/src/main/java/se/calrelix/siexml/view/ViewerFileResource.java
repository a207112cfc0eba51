/*
 * Lists the viewer's bundled resources by relative path and loads each through a
 * ResourceStreamFactory subclass, either as UTF-8 text or as raw bytes. isImage chooses between
 * the two forms by suffix, and XmlFileWriter uses that choice to copy every constant into a .box
 * archive under its path.
 */
package se.calrelix.siexml.view;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import se.digitman.util.ResourceStreamFactory;

public enum ViewerFileResource {
	/**
	 * Each path also serves as the entry name inside the .box zip archive.
	 */
	BOX2HTML("resource/box-to-html.xsl"),
	REPORT("resource/report.xml"),
	BACKGROUND("resource/layout/background.png"),
	BOX_CSS("resource/layout/box.css"),
	PRINT_CSS("resource/layout/print.css"),
	SCREEN_CSS("resource/layout/screen.css"),
	SEPARATOR("resource/layout/separator.png"),
	BOX_UTILS_SCRIPT("resource/script/box-utils.js"),
	BOX_SCRIPT("resource/script/box.js");
	
	private String resource;	
	
	ViewerFileResource(String resource) {
		this.resource = resource;
	}
	
	public String getResourcePath() {
		return resource;
	}
	
	public String getResourceAsString() {
		return convertStreamToString(getResourceAsStream());
	}

	private String convertStreamToString(InputStream inputStream) {
		try {
			// A resource that cannot be found yields an empty string instead of an exception.
			if (inputStream == null) return "";
		    StringBuilder stringBuilder = new StringBuilder();
		    String line = null;
		    try {
		        BufferedReader reader = new BufferedReader(
		                new InputStreamReader(inputStream, "UTF-8"));
		        // readLine strips line terminators, so every line, including the last, is rejoined
		        // with "\n" and CRLF becomes LF.
		        while ((line = reader.readLine()) != null) {
		            stringBuilder.append(line).append("\n");
		        }
		    } finally {
		        inputStream.close();
		    }
		    return stringBuilder.toString();		
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public byte[] getResourceAsByteArray() {
		/*
		 * read content from an inputstream to a bytearray ouputstream
		 */
		InputStream in = getResourceAsStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		final int BUF_SIZE = 256;
		byte[] buffer = new byte[BUF_SIZE];
		int bytesRead = -1;
		try {
			// read returns -1 only at end of stream, so the content is copied in chunks of at most
			// 256 bytes until then.
			while ((bytesRead = in.read(buffer)) > -1) {
				out.write(buffer, 0, bytesRead);
			}			
			in.close();
			return out.toByteArray();
		} catch (IOException ex) {
			return null;
		}
	}
	
	public boolean isImage() {
		// The suffix is the text after the last dot: "resource/layout/separator.png" gives "png"
		// and so true, while "box.css" gives "css" and so false.
		String fileSuffix = this.resource.substring(this.resource.lastIndexOf(".") + 1);
		return (fileSuffix.equalsIgnoreCase("png") || fileSuffix.equalsIgnoreCase("jpg") || fileSuffix.equalsIgnoreCase("gif") || fileSuffix.equalsIgnoreCase("svg"));
	}
	
	public InputStream getResourceAsStream() {
		return new ManualResourceStreamFactory().getStream(resource);
	}

	public static class ManualResourceStreamFactory extends ResourceStreamFactory {		
	}

}
