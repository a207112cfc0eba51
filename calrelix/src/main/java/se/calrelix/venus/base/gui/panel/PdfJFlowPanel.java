/*
 * Panel that hands a PdfConfiguration to its JFlow parent, which then supplies the shapes and
 * colours.
 */
package se.calrelix.venus.base.gui.panel;

import be.pwnt.jflow.JFlowPanel;

import se.calrelix.venus.base.gui.support.PdfConfiguration;

/**
 * PDF panel
 * 
 */
public class PdfJFlowPanel extends JFlowPanel {

	public PdfJFlowPanel(PdfConfiguration config) {
		super(config);
	}
}
