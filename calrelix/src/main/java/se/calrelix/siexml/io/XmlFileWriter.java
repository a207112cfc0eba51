package se.calrelix.siexml.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import se.calrelix.siexml.SieXmlException;
import se.calrelix.siexml.view.ViewerFileResource;
import se.digitman.lightxml.PrologNode;
import se.digitman.lightxml.XmlDocument;

public class XmlFileWriter {
	private XmlDocument document;
	private File file;
	
	public XmlFileWriter(XmlDocument document, File file) {
		this.document = document;
		this.file = file;
	}
	
	/**
	 * Runs on every write(), so a second call adds the prolog node or root attributes again.
	 */
	private void setHeaders() {
		if (isToBeZipped()) {
			/*
			 * get stylesheet processing instruction
			 */
			PrologNode stylesheetNode = new PrologNode("xml-stylesheet");
			// Relative to content.xml at the archive root. Must match the BOX2HTML path.
			stylesheetNode.addAttribute("href", "resource/box-to-html.xsl");
			stylesheetNode.addAttribute("type", "text/xsl");	
			document.addPrologNode(stylesheetNode);
		} else {
			/*
			 * set header to calrelix namespace
			 */
			document.getRoot().addAttribute("xmlns", "http://www.calrelix.se/Schema/BOX/1.0/");
			document.getRoot().addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			document.getRoot().addAttribute("xsi:schemaLocation", "http://www.calrelix.se/Schema/BOX/1.0/ http://www.calrelix.se/Schema/BOX/1.0/box.xsd");
		}
	}

	/**
	 * write the document (encoding is UTF-8); for .box files it is zipped as content.xml
	 * together with other resources such as stylesheet, images and javascript
	 */
	public void write() {
		setHeaders();
		Writer writer = null;
		try {			
			if (isToBeZipped()) {
				ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(file));
				writer = new OutputStreamWriter(zipOutputStream, "UTF-8");
				// The entry must be opened before appending. Text goes through the writer, which
				// buffers, so it is flushed before the next putNextEntry or it would land in the
				// wrong entry.
				zipOutputStream.putNextEntry(new ZipEntry("content.xml"));
				writer.append(document.toString());
				writer.flush();
				/*
				 * write all stylesheets, images and scripts to the correct zip entries
				 */
				for (ViewerFileResource resource : ViewerFileResource.values()) {
					zipOutputStream.putNextEntry(new ZipEntry(resource.getResourcePath()));
					/*
					 * determine type of resource and write it to OutputStream properly
					 */
					if (resource.isImage()) {
						// Images bypass the writer and are written as raw bytes. Text resources
						// are encoded as UTF-8 through the writer.
						zipOutputStream.write(resource.getResourceAsByteArray());
						zipOutputStream.flush();
					} else {
						writer.append(resource.getResourceAsString()); 
						writer.flush();
					}
				}	
			} else {
				writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
				writer.append(document.toString());
			}
			// Closing the writer closes the zip stream, which completes the archive.
			writer.close();
			System.out.println("Written to file: " + file);
		} catch (IOException ex) {
		    throw new SieXmlException("Write to file '" + file + "' failed", ex);
		} finally {
		   // Releases the file if writing failed before the close above. Errors here
		   // are ignored.
		   try {writer.close();} catch (Exception ex) {}
		}		
	}
	
	private boolean isToBeZipped() {
		// Case-sensitive, so a name ending in ".BOX" is written as plain XML.
		return (file.getName().endsWith(".box"));
	}

}
