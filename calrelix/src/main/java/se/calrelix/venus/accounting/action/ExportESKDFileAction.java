/*
 * Produces an electronic VAT return file for the period in params[0] to params[1] and lets the
 * user save it. The worker step reduces the VAT report assembler's XML to a flat report node,
 * transforms it with an XSL template and adds a PUBLIC document type declaration. The flat node
 * holds organisation and period attributes plus one child per two-digit field, with balances cut
 * down to digits and minus signs. updateGui then offers a save dialog with a proposed name and
 * writes the document bytes, encoded as ISO-8859-1, to the chosen file.
 */
package se.calrelix.venus.accounting.action;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.xml.transform.stream.StreamSource;

import org.openide.util.Exceptions;
import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.document.assembler.VatReportAssembler;
import se.calrelix.venus.accounting.document.resource.ReportTemplate;
import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.support.gui.VenusWorker;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.DocumentTypeDeclaration;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;
import se.digitman.lightxml.transform.XmlTransformer;
import se.digitman.util.DateUtilities;

public class ExportESKDFileAction extends VenusAction {

    public ExportESKDFileAction() {
        super("Skattedeklaration");
    }

    @Override
    public void performTask(final Object... params) {
        new VenusWorker<Object>() {
            
            // Set only when a session with a financial year exists and transformation succeeds;
            // updateGui does nothing while it is null.
            XmlDocument eskdDoc;
        
            @Override
            protected Object executeWorker() {
                try {
                    if ((HandlerFactory.getSessionHandler().getActiveSession() != null) && (HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear() != null)) {
                        eskdDoc = generateXmlDocument();
                    }                
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
                return null;
            }
            
            // The transformed document must exist first because the type declaration is attached
            // to it.
            private XmlDocument generateXmlDocument() {
                XmlDocument doc = transform();
                DocumentTypeDeclaration dtd = new DocumentTypeDeclaration();
                dtd.setDocument(doc);
                dtd.setIdentifierDeclaration(DocumentTypeDeclaration.IdentifierDeclaration.PUBLIC);
                dtd.setPublicIdentifier("-//Skatteverket, Sweden//DTD Skatteverket eSKDUpload-DTD Version 3.0//SV");
                dtd.setDtd("https://www1.skatteverket.se/demoeskd/eSKDUpload_3p0.dtd");
                doc.addDocumentTypeDeclaration(dtd);
                // The declared encoding matches the charset saveFile passes to asInputStream.
                doc.getHead().addAttribute("encoding", "ISO-8859-1");
                return doc;
            }
            
            private XmlDocument transform() {
                // The root's field children and its organisation and period attributes feed the
                // flat source built below.
                XmlNode result = new VatReportAssembler((Date)params[0], (Date)params[1], true).process().getRoot();
                System.out.println(result);
                // field 48 is exported without sign
                String balanceOfField48 = result.getChild("field48").getAttribute("balance");
                // Only a leading minus is removed; for example "-1 250" becomes "1 250", and the
                // digit filter below later turns it into "1250".
                if (balanceOfField48.startsWith("-")) {
                    balanceOfField48 = balanceOfField48.substring(1);
                }
                // Writing the value back into result lets the copy loop below pick up the unsigned
                // balance.
                result.getChild("field48").addAttribute("balance", balanceOfField48);
                
                // A fresh node is built so that only the listed attributes and the matching field
                // children reach the template.
                XmlNode xmlSource = NodeFactory.createNode("report");          
                xmlSource.addAttribute("organisation-name", result.getAttribute("organisation-name"));
                xmlSource.addAttribute("organisation-number", result.getAttribute("organisation-number"));
                xmlSource.addAttribute("first-period", result.getAttribute("first-period"));
                xmlSource.addAttribute("last-period", result.getAttribute("last-period"));
                                  
                for (XmlNode field : result.getChildren()) {
                        // CDATA children are skipped, as are names other than field followed by
                        // exactly two digits; field05 is copied, but field5 and field100 are not.
                        if (!field.isCdata() && field.getName().matches("field[0-9]{2}")) {
                            XmlNode fieldNode = NodeFactory.createNode(field.getName());
                            // Keeps only digits and minus signs, so a balance printed as "-12 345
                            // kr" becomes "-12345".
                            fieldNode.addAttribute("balance", field.getAttribute("balance").replaceAll("[^-\\d]", ""));
                            xmlSource.addChild(fieldNode);
                        } 
                }
                
                // The XSL for the electronic VAT return comes from the report template resources
                // and is applied to the flat source.
                StreamSource xslSource = ReportTemplate.ELECTRONIC_VAT_RETURN.getResourceAsStream();
                return new XmlDocument(new XmlTransformer(xmlSource, xslSource).process());
            }
            
            // Copies the document bytes to the file in 1 KB chunks; an IOException is shown in an
            // error dialog rather than propagated.
            private void saveFile(File file) {
                try {
                    file.createNewFile();
                    
                    try (InputStream eskdStream = eskdDoc.asInputStream("ISO-8859-1"); 
                            OutputStream outStream = new FileOutputStream(file)) {
                        byte[] buf = new byte[1024];
                        int len;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((len = eskdStream.read(buf)) > 0){
                            outStream.write(buf, 0, len);
                        }
                    }
                } catch (IOException e) {
                    VenusDialog.showErrorDialog(e);
                }
                
            }
            
            @Override
            protected void updateGui() {
                // Without a document there is nothing to save, so no dialog appears.
                if (eskdDoc == null) {
                    return;
                }

                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setDialogTitle("Spara eSKD-fil");
                // The proposed name is eskd_, then the organisation name with whitespace turned
                // into underscores, then _, then today's date as printed by DateUtilities without
                // hyphens, then .xml; "My Firm" gives eskd_My_Firm_ followed by the date.
                fileChooser.setSelectedFile(new File("eskd_" + 
                        HandlerFactory.getSessionHandler().getActiveSession().getOrganisation().getName().replaceAll("\\s", "_") + "_" +
                        new DateUtilities(new Date()).toString().replaceAll("-", "") + ".xml"));
                // Cancelling writes nothing.
                if (JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog(WindowManager.getDefault().getMainWindow())) {
                    File file = fileChooser.getSelectedFile();
                    // A file that does not exist yet is written directly; an existing one is
                    // overwritten only after a yes answer.
                    if ((file == null) || !file.exists()) {
                        saveFile(file);
                    } else {
                        if (VenusDialog.showYesNoDialog("Filen existerar redan. Vill du skriva över filen?").equals(VenusDialog.Result.YES)) {
                            saveFile(file);
                        }
                    }
                }
            }
            
            @Override
            protected String getProgressMessage() {
                return "Skapar dokument";
            }
        
        }.execute();
    }
}
