/*
 * Loads a help table of contents from an XML file once, when the class loads, into a static map
 * from entry text to help target, and answers help-context requests from that map. The constructor
 * builds the file's location from the working directory, the module name and the class's own
 * package. It parses the file and walks the node tree recursively to fill the map. If the file is
 * not found, the map stays empty. getHelpPage(label) returns a context for a known label and
 * otherwise falls back to the base help page.
 */
package se.calrelix.venus.accounting.help;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.HelpCtx;

import se.calrelix.venus.base.help.BaseHelp;
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlNode;

public class AccountingHelp {

    private final static Map<String, String> helpItems = new HashMap<String, String>();
    private final static String module = "Accounting";
    /**
     * Must stay declared after helpItems: static fields initialise in order, and the constructor
     * fills helpItems through crawl, which would hit null if INSTANCE came first.
     */
    private final static AccountingHelp INSTANCE = new AccountingHelp();

    private AccountingHelp() {
        // A FileNotFoundException is swallowed, leaving helpItems empty so every label falls back
        // to the base help page.
        try {
            String fileString = getFilePath() + getFileName();
            File file = new File(fileString);
            FileInputStream in = new FileInputStream(file);
            XmlNode rootNode;
            try {
                rootNode =
                    new DocumentToXmlNodeParser(in).
                        parse();
            } finally {
                // The stream is closed in finally whether or not parsing succeeds, and a failure
                // to close is ignored.
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }

            crawl(rootNode);
        } catch (FileNotFoundException ex) {
        }
    }

    public static AccountingHelp getInstance() {
        return INSTANCE;
    }

    public HelpCtx getHelpPage() {
        return BaseHelp.getInstance().getHelpPage();
    }

    public HelpCtx getHelpPage(String label) {
        if (helpItems.containsKey(label)) {
            return new HelpCtx(helpItems.get(label));
        }

        // Unknown or null labels get the general help page from BaseHelp.
        return getHelpPage();
    }

    protected String getModule() {
        return module;
    }

    /**
     * A node with a target attribute is stored as text -> target and its children are not visited;
     * a node without one is descended into. A repeated text keeps the target seen last.
     */
    private void crawl(XmlNode node) {
        for (XmlNode tocItem : node.getChildren()) {
            if (tocItem.hasAttribute("target")) {
                helpItems.put(tocItem.getAttribute("text"),
                              tocItem.getAttribute("target"));
            } else {
                crawl(tocItem);
            }
        }
    }

    /**
     * For se.calrelix.venus.accounting.help.AccountingHelp this gives user.dir +
     * "/Accounting/javahelp/se/calrelix/venus/accounting/docs/". The class name must contain
     * ".help", or substring throws.
     */
    private String getFilePath() {
        String filePath = System.getProperty("user.dir");
        filePath += "/" + getModule() + "/javahelp/";
        filePath += this.getClass().getName().substring(0,
                                                        this.getClass().getName().
                                                        lastIndexOf(".help")).replaceAll("\\.",
                                                                                          "/");
        return filePath + "/docs/";
    }

    /**
     * For se.calrelix.venus.accounting.help.AccountingHelp the base package is
     * se.calrelix.venus.accounting, its last segment is "accounting", and the result is
     * "accounting-TOC.xml".
     */
    private String getFileName() {
        String basePackage = this.getClass().getName().substring(0,
                                                                 this.getClass().getName().
                                                                 lastIndexOf(".help"));

        return basePackage.substring(basePackage.lastIndexOf(".") + 1) +
            "-TOC.xml";
    }
}
