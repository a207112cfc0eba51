/*
 * Restores an organisation from a backup file using two background passes. doInBackground parses
 * the file, imports the organisation node and looks up existing organisations with the same name.
 * It stores the results, and any exception, in fields that done() then reads on the event thread.
 * done() either reports the stored error, or deletes the first same-named organisation and starts
 * a second worker. That worker saves the organisation, links it to the current user and stores its
 * financial years. start() must be used so the progress viewer is running before the work begins.
 */
package se.calrelix.venus.box.importing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipInputStream;

import javax.swing.SwingWorker;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.box.BoxException;
import se.calrelix.venus.box.file.BoxFileExtension;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.support.gui.ProgressViewer;
import se.calrelix.venus.support.gui.SimpleProgressViewer;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlDocument;

public class RestoreInvoker extends AbstractImportInvoker {
  private final ProgressViewer loadFileProgressViewer = new SimpleProgressViewer("Återställer säkerhetskopia");
  private final File file;
  private Organisation organisation;
  private XmlDocument boxDocument;
  /**
   * Holds the FileNotFoundException from doInBackground. IO holds every other failure, unchecked
   * ones included, and done() checks the two in that order.
   */
  private Exception fileNotFound;
  private Exception IO;
  private List<Organisation> existingOrganisations;
  private OrganisationImporter importer;

  public RestoreInvoker(File file) {
    this.file = file;
  }

  @Override
  public void start() {
    loadFileProgressViewer.start();
    execute();
  }

  
  @Override
  protected Void doInBackground() throws Exception {
    try {
      boxDocument = backupFileToXmlDocument(file);

      importer = new OrganisationImporter(boxDocument.getRoot().getChild(BoxDocumentNode.ORGANISATION.getNodeName()));
      organisation = importer.getDomainObject();

      existingOrganisations = HandlerFactory.getSessionHandler().getOrganisationService().findByName(boxDocument.getRoot().getChild(BoxDocumentNode.ORGANISATION.getNodeName()).getAttribute("name"));
    } catch (FileNotFoundException ex) {
      fileNotFound = ex;
    } catch (IOException ex) {
      IO = ex;
    } catch (RuntimeException ex) {
      IO = ex;
    }
    return null;
  }

  private XmlDocument backupFileToXmlDocument(File file) throws FileNotFoundException, IOException {
    BoxFileExtension type = getFileType(file);
    if (BoxFileExtension.BOXF.equals(type)) {
      try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF8")) {
        return new XmlDocument(new DocumentToXmlNodeParser(reader).parse());
      }
    } else if (BoxFileExtension.BOX.equals(type)) {
      try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file))) {
        // Moves the stream to the first archive entry, so a zipped backup is read from that entry
        // alone.
        zipInputStream.getNextEntry();
        return new XmlDocument(new DocumentToXmlNodeParser(new InputStreamReader(zipInputStream, "UTF-8")).parse());
      }
    } else {
      throw new BoxException("Filformatet stöds inte (ännu).", null);
    }
  }

  // A plain XML file starts with '<' after optional whitespace; anything else is treated as zipped
  private BoxFileExtension getFileType(File file) throws FileNotFoundException, IOException {
    try (InputStream stream = new FileInputStream(file)) {
      char test;
      while (Character.isWhitespace(test = (char) stream.read())) {}

      if (test == '<') {
        return BoxFileExtension.BOXF;
      } else {
        return BoxFileExtension.BOX;
      }
    }
  }

  @Override
  protected void done() {
    if (fileNotFound != null) {
      loadFileProgressViewer.stop();
      VenusDialog.showMessageDialog("Filen " + file + " existerar inte. (" + fileNotFound.getMessage() + ")");
    } else if (IO != null) {
      loadFileProgressViewer.stop();
      VenusDialog.showMessageDialog("Filen " + file + " innehåller ett felaktigt format. (" + IO.getMessage() + ")");
    } else {
      // An existing organisation with the restored name is replaced: the first match is deleted
      // before saving. If it is the open one, its session is closed first.
      if (!existingOrganisations.isEmpty()) {
        if (HandlerFactory.getSessionHandler().getActiveSession() != null
            && existingOrganisations.get(0).getId().equals(HandlerFactory.getSessionHandler().getActiveSession().getOrganisation().getId()))
          HandlerFactory.getSessionHandler().closeActiveSession();

        HandlerFactory.getSessionHandler().getOrganisationService().delete(existingOrganisations.get(0).getId());
      }
      new SwingWorker<Void, Void>() {
        @Override
        protected Void doInBackground() throws Exception {
          Long id = HandlerFactory.getSessionHandler().getOrganisationService().save(organisation);
          // Reloads the saved organisation so the later steps use the stored entity, with its id
          // and database name. The database name picks the session that receives the financial
          // years.
          organisation = HandlerFactory.getSessionHandler().getOrganisationService().find(id);
          HandlerFactory.getSessionHandler().getUserService().attachOrganisation(HandlerFactory.getUserHandler().getCurrentUser().getId(), organisation.getId());
          for (FinancialYear financialYear : importer.getFinancialYears()) {
            HandlerFactory.getSessionHandler().getSession(organisation.getDatabaseName()).getFinancialYearService().saveImported(financialYear);
          }
          return null;
        }

        @Override
        protected void done() {
          loadFileProgressViewer.stop();
          try {
            get();
          } catch (InterruptedException | ExecutionException ex) {
            VenusDialog.showMessageDialog("Det gick inte att återställa säkerhetskopian. (" + ex.getMessage() + ")");
            return;
          }
          // With no active session the restored organisation opens directly; otherwise the user is
          // asked first.
          if (HandlerFactory.getSessionHandler().getActiveSession() == null || VenusDialog.Result.YES.equals(VenusDialog.showYesNoDialog("Vill du öppna den återställda organisationen?")))
            HandlerFactory.getSessionHandler().setActiveSession(organisation.getDatabaseName());
        }

      }.execute();
    }
  }

  @Override
  public boolean mayImport() {
    return true;
  }
}
