package se.calrelix.venus.base.help;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.HelpCtx;

import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlNode;

/**
 * Help pages of the base module, found by label in its TOC file, as AccountingHelp does for the
 * accounting module.
 */
public class BaseHelp {

    private final static Map<String, String> helpItems = new HashMap<String, String>();
    private final static String module = "Base";
    /**
     * Must stay declared after helpItems: the constructor fills that map.
     */
    private final static BaseHelp INSTANCE = new BaseHelp();

    /**
     * If the TOC file is missing, the map stays empty and every label gives the default help.
     */
    private BaseHelp() {
        try {
            File file = new File(getFilePath() + getFileName());
            XmlNode rootNode = new DocumentToXmlNodeParser(new FileInputStream(file)).parse();

            crawl(rootNode);
        } catch (FileNotFoundException ex) {
        }
    }

    public static BaseHelp getInstance() {
        return INSTANCE;
    }

    public HelpCtx getHelpPage() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * An unknown label, or null, gives the default help rather than null.
     */
    public HelpCtx getHelpPage(String label) {
        if (helpItems.containsKey(label)) {
            return new HelpCtx(helpItems.get(label));
        }

        return getHelpPage();
    }

    private void crawl(XmlNode node) {
        for (XmlNode tocItem : node.getChildren()) {
            if (tocItem.hasAttribute("target")) {
                helpItems.put(tocItem.getAttribute("text"), tocItem.getAttribute("target"));
            } else {
                crawl(tocItem);
            }
        }
    }

    /**
     * user.dir + "/Base/javahelp/se/calrelix/venus/base/docs/".
     */
    private String getFilePath() {
        String basePackage = getClass().getName().substring(0, getClass().getName().lastIndexOf(".help"));
        return System.getProperty("user.dir") + "/" + module + "/javahelp/" + basePackage.replaceAll("\\.", "/") + "/docs/";
    }

    /**
     * "base-TOC.xml".
     */
    private String getFileName() {
        String basePackage = getClass().getName().substring(0, getClass().getName().lastIndexOf(".help"));
        return basePackage.substring(basePackage.lastIndexOf(".") + 1) + "-TOC.xml";
    }
}
