package se.calrelix.venus.box.action;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingWorker;

import org.openide.windows.WindowManager;

import se.calrelix.siexml.util.SieEncodingParser;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.box.gui.BoxSourceViewTopComponent;
import se.calrelix.venus.box.gui.SieSourceViewTopComponent;
import se.calrelix.venus.box.lookup.BoxSourceViewContext;
import se.calrelix.venus.box.lookup.SieSourceViewContext;
import se.calrelix.venus.support.gui.ProgressViewer;
import se.calrelix.venus.support.gui.SimpleProgressViewer;
import se.digitman.lightxml.XmlNode;
import se.digitman.lightxml.format.XmlPrettyPrinter;

/**
 * Class that shows the source document of a node in the gui.
 */
public class ShowSourceFileAction extends VenusAction {

    private final XmlNode node;
    /**
     * One progress viewer serves every invocation of this action and both kinds of file.
     */
    private final ProgressViewer progressViewer;
    private String content;
    
    /**
     * matches() needs the whole name to match, so this accepts only names ending in ".se" or
     * ".si". Case is ignored, so "data.SI" matches but "data.sie" does not.
     */
    private static final String SIE_REG_EXP = ".*\\.s[ei]";
    /**
     * Accepts ".box" or ".boxf" at the very end of the name, in any case, e.g. "backup.BOXF".
     */
    private static final String BOX_REG_EXP = ".*\\.box[f]?";
    
    public ShowSourceFileAction(XmlNode node) {
        super("Visa källfilen..."); 
        progressViewer = new SimpleProgressViewer("Öppnar källfilen");
        this.node = node;
    }
    
    /**
     * The source-file attribute stored for a node requires further processing,
     * since it is not certain whether this means that a SIE-file or BOX-file 
     * should be opened.
     * @param params 
     */
    @Override
    public void performTask(Object...params) {
        if (node.hasAttribute("source-file")) {
            String sourceFile = node.getAttribute("source-file");
            // The SIE pattern is tested first. A name matching neither pattern does nothing.
            if (getMatcher(SIE_REG_EXP, sourceFile).matches()) {
                showSieFile();
            } else if (getMatcher(BOX_REG_EXP, sourceFile).matches()) {
                showBoxFile();
            }
        }
    }
    
    /**
     * Creates a case-insensitive Matcher for the String parameter based on the regular expression.
     * @param regExp
     * @param sourceFile
     * @return 
     */
    private Matcher getMatcher(String regExp, String sourceFile) {
        return Pattern.compile(regExp, Pattern.CASE_INSENSITIVE).matcher(sourceFile);
    }
    
    /** 
     * Reads the SIE source file in the background, converted from CP437 to UTF-8,
     * and shows it in the SieSourceViewTopComponent.
     */
    private void showSieFile() {
        final File file = new File(node.getAttribute("source-file"));
        // A source file that no longer exists is ignored silently, and no progress is shown.
        if (file != null && file.exists()) {
            progressViewer.start();
            new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    // content is shared with the BOX worker and is read in done() once this has
                    // returned.
                    content = new SieEncodingParser(file).cp437ToUtf8();
                    return null;
                }
                /**
                 * Find the SieSourceViewTopComponent, open it and make it
                 * active, then publish the read content. 
                 */
                @Override
                protected void done() {
                    progressViewer.stop();
                    SieSourceViewTopComponent sieSourceView = (SieSourceViewTopComponent)WindowManager.getDefault().findTopComponent("SieSourceViewTopComponent");
                    if (sieSourceView != null) {
                        sieSourceView.open();
                        sieSourceView.setFile(file.getAbsolutePath());
                        sieSourceView.requestActive();
                    }
                    // Published even when the view is not found.
                    SieSourceViewContext.publish(content);
                }
            }.execute();
        }
    }
    
    /** 
     * Uses the BoxSourceViewTopComponent to show a BoxFile in pretty-printed form.
     */
    private void showBoxFile() {
        // Shows the node already in memory, not the file named by its source-file attribute.
        progressViewer.start();
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // Test if XML is pretty printed, and if not use the XmlPrettyPrinter class to make it readable
                if (node.toString().split("\n").length < 2) {
                    // The XML is on a single line
                    XmlPrettyPrinter printer = new XmlPrettyPrinter(node);
                    printer.setTabsize(4);
                    content = printer.toString();
                } else {
                    // Assume the XML already has indented lines
                    content = node.toString();
                }
                return null;
            }
            /**
             * Find the TopComponent, open it and make it active, then
             * publish the XML content. 
             */
            @Override
            protected void done() {
                progressViewer.stop();
                BoxSourceViewTopComponent boxSourceView = (BoxSourceViewTopComponent)WindowManager.getDefault().findTopComponent("BoxSourceViewTopComponent");
                if (boxSourceView != null) {
                    boxSourceView.open();
                    boxSourceView.requestActive();
                }
                BoxSourceViewContext.publish(content);
            }
        }.execute();
    }
}
