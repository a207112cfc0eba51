/*
 * Checks that a voucher node can be imported into the active organisation and picks a voucher
 * number series for it. The active session is captured once, at construction. start() runs
 * mayImport and resolves a series: automatically when there is one, through a dialog when there
 * are several. Only when a series is chosen does it open the progress viewer and execute the
 * worker, whose done() stops that viewer.
 */
package se.calrelix.venus.box.importing;

import java.util.Date;
import java.util.List;

import org.openide.awt.StatusDisplayer;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.calrelix.venus.support.gui.ProgressViewer;
import se.calrelix.venus.support.gui.SimpleProgressViewer;
import se.calrelix.venus.support.gui.dialog.SelectDialog;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

public class VoucherImportInvoker extends AbstractImportInvoker {
  private final Session session;
  private Long seriesId = null;
  private ProgressViewer transferToDatabaseProgressViewer;
  private final XmlNode xmlNode;

  public VoucherImportInvoker(XmlNode xmlNode) {
    this.xmlNode = xmlNode;
    
    session = HandlerFactory.getSessionHandler().getActiveSession();
    if (session == null) {
      VenusDialog.showMessageDialog("Du måste aktivera en organisation att importera till.");
    }
  }
  
  @Override
  public void start() {
    if (mayImport()) {
      // The entries are cast to VoucherNumberSeries below, so the financial year's list is
      // expected to hold only that type.
      List<? extends Object> seriesList = session.getFinancialYear().getVoucherNumberSeriesList();
      if (seriesList.isEmpty()) {
        VenusDialog.showMessageDialog("Räkenskapsåret saknar verifikationsnummerserier.");
      } else if (seriesList.size() == 1) {
        seriesId = ((VoucherNumberSeries) seriesList.get(0)).getId();
      } else {
        // Preselect the series whose label matches the parent's "number" attribute, otherwise the first one
        Object selectedSeries = seriesList.get(0);
        // The parent's number attribute is matched against the series labels. An empty or absent
        // value keeps the first series preselected.
        if (xmlNode.getParent().hasAttribute("number") && !xmlNode.getParent().getAttribute("number").equals("")) {
          for (Object series : seriesList) {
            if (((VoucherNumberSeries) series).getLabel().equals(xmlNode.getParent().getAttribute("number"))) {
              selectedSeries = series;
              break;
            }
          }
        }
        SelectDialog dialog = VenusDialog.showSelectDialog("Välj verifikationsnummerserie för verifikationen", seriesList, selectedSeries);
        // Cancelling the dialog leaves seriesId null, so no progress viewer is started and the
        // worker never runs.
        if (VenusDialog.Result.OK == dialog.getResult()) {
          selectedSeries = dialog.getSelectedItem();
          seriesId = ((VoucherNumberSeries) selectedSeries).getId();
        }
      }
      if (seriesId != null) {
        transferToDatabaseProgressViewer = new SimpleProgressViewer("Importerar verifikation");
        transferToDatabaseProgressViewer.start();
        execute();
      }
    } else {
      VenusDialog.showMessageDialog("Verifikationsdatumet ligger inte inom det räkenskapsår importen avser.");
    }
  }

  @Override
  protected Void doInBackground() throws Exception {
    return null;
  }

  @Override
  protected void done() {
    transferToDatabaseProgressViewer.stop();
    StatusDisplayer.getDefault().setStatusText("Importen avslutad.");
  }

  @Override
  public boolean mayImport() {
    // The voucher date must fall within the financial year, counting both ends. The after and
    // before checks exclude the boundaries, so the equals checks are what admit a voucher dated
    // exactly on the start or stop date.
    Date voucherDate = new DateUtilities(xmlNode.getAttribute("voucher-date")).get();
    
    return session != null && (voucherDate.after(session.getFinancialYear().getStartDate()) || voucherDate.equals(session.getFinancialYear().getStartDate())) &&
            (voucherDate.before(session.getFinancialYear().getStopDate()) || voucherDate.equals(session.getFinancialYear().getStopDate()));
  }  
}
