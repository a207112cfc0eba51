/*
 * Rebuilds the sample organisation. Any organisation already stored under the sample name is
 * deleted first, so that the import does not meet an existing one. A zipped box document from the
 * sample provider is then read into an XML document, and its organisation node is handed to an
 * import invoker that is started. boxToXmlDocument reads only the first zip entry and closes the
 * stream itself.
 */
package se.calrelix.venus.accounting.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.ZipInputStream;

import se.calrelix.venus.accounting.sample.SampleProvider;
import se.calrelix.venus.base.action.DeleteOrganisationAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.box.importing.OrganisationImportInvoker;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlDocument;

public final class CreateSampleOrganisationAction implements
        ActionListener {

    public static final String SAMPLE_ORGANISATION_NAME = "Övningsföretaget AB";

    public void actionPerformed(ActionEvent e) {

        // If sample company already exist, delete it
        List<Organisation> existingOrganisations = HandlerFactory.getSessionHandler().getOrganisationService().findByName(SAMPLE_ORGANISATION_NAME);

        if (!existingOrganisations.isEmpty()) {

            // Only the first match is deleted, identified by its database name; further
            // organisations with the same name stay in place.
            DeleteOrganisationAction deleteOrganisationAction = new DeleteOrganisationAction(existingOrganisations.get(0).getDatabaseName());

            deleteOrganisationAction.performTask(new Object[0]);
        }

        // Create a box from sample accounting
        XmlDocument boxDoc;

        try {

            boxDoc = boxToXmlDocument();

            // Import the sample box document
            new OrganisationImportInvoker(boxDoc.getRoot().getChild(BoxDocumentNode.ORGANISATION.getNodeName())).start();

        } catch (IOException ex) {

        }

    }

    private XmlDocument boxToXmlDocument() throws IOException {

        ZipInputStream zipInputStream = new ZipInputStream(SampleProvider.ACCOUNTING_SAMPLE_BOX.getResourceAsStream());

        try {
            // Go to first sample entry
            zipInputStream.getNextEntry();

            return new XmlDocument(new DocumentToXmlNodeParser(new InputStreamReader(zipInputStream,"UTF-8")).parse());
        } finally {
            // Closing the zip stream also closes the resource stream beneath it.
            zipInputStream.close();
        }
    }

}
