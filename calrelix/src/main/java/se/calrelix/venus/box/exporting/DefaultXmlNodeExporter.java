/*
 * Shared exporter base; formatBalance gives two decimals and turns a locale comma into a dot.
 */
package se.calrelix.venus.box.exporting;

public abstract class DefaultXmlNodeExporter implements XmlNodeExporter {
	
	protected String formatBalance(Double balance) {
		return String.format("%.2f", balance).replaceAll(",", ".");
	}
}
