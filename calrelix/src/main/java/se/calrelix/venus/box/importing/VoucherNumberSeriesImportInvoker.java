/*
 * Imports one voucher number series, given as an XML node, into the active session's financial
 * year: either as a whole series or by appending its vouchers to a series the user picks. The
 * constructor looks up the session and a series with the same label, and decides through yes/no
 * dialogs whether the import goes ahead. start then chooses the target series, starts a progress
 * viewer and calls execute. doInBackground builds the domain objects and saves them through the
 * financial year service, and done stops the viewer and either reports the failure or closes the
 * preview window.
 */
package se.calrelix.venus.box.importing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.openide.awt.StatusDisplayer;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.box.BoxException;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.calrelix.venus.support.gui.ProgressViewer;
import se.calrelix.venus.support.gui.SimpleProgressViewer;
import se.calrelix.venus.support.gui.dialog.SelectDialog;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.DateUtilities;

public class VoucherNumberSeriesImportInvoker extends AbstractImportInvoker {

    /**
     * Target series when appending; otherwise the series built in doInBackground, which receives
     * its saved id there.
     */
    private VoucherNumberSeries series;
    /**
     * Earliest and latest voucher dates, filled once by setupDates and read by checkVoucherDates.
     */
    private Date firstVoucherDateToImport = null;
    private Date lastVoucherDateToImport = null;
    /**
     * True when the "append" property is present at all, whatever its value; start may clear it.
     */
    private boolean append;
    /**
     * Cleared when there is no active session or the user declines a dialog.
     */
    private boolean performImport = true;
    private final Session session;
    /**
     * Cached result of getSeriesToReplace, holding the year's series whose label equals the node's
     * "number".
     */
    private VoucherNumberSeries seriesToReplace = null;
    private final List<VoucherNumberSeries> seriesList;
    private ProgressViewer transferToDatabaseProgressViewer;
    private final XmlNode xmlNode;

    public VoucherNumberSeriesImportInvoker(XmlNode xmlNode) {
        this.xmlNode = xmlNode;
        // With no active session, seriesList still gets an empty list so the final field is
        // assigned. performImport is cleared and setupDates is skipped.
        session = HandlerFactory.getSessionHandler().getActiveSession();
        if (session == null) {
            VenusDialog.showMessageDialog("Du måste aktivera en organisation att importera till.");
            seriesList = new ArrayList<VoucherNumberSeries>();
            performImport = false;
            return;
        }
        
        seriesList = session.getFinancialYear().getVoucherNumberSeriesList();
        
        // Must run before mayImport, because checkVoucherDates reads the dates it sets.
        setupDates();

        append = getProperty("append") != null;

        // An existing label without append asks about replacing, and a new label with append asks
        // about importing the whole series. An existing label with append, or a new label without
        // it, proceeds without a question.
        if (seriesExists()) {
            if (!append) {
                performImport = VenusDialog.Result.YES.equals(VenusDialog.showYesNoDialog("Vill du ersätta befintlig serie med den importerade?"));
            }
        } else if (append) {
            performImport =
                    VenusDialog.Result.YES.equals(VenusDialog.showYesNoDialog("Serien finns inte sedan tidigare. Vill du importera den?"));
        }
        
    }
    
    @Override
    public void start() {
        // performImport is tested first, so mayImport and its date check are not reached when the
        // constructor already refused.
        if (performImport && mayImport()) {
            if (append) {
                if (seriesList.isEmpty()) {
                    // Answering yes clears append and series stays null, so the check below falls
                    // to the execute branch and the whole series is imported. Answering no leaves
                    // append set and raises the BoxException below.
                    append = !VenusDialog.Result.YES.equals(VenusDialog.showYesNoDialog("<html>Räkenskapsåret du vill importera till saknar verifikationsnummerserier.<br/>Vill du importera hela serien?"));
                } else if (seriesList.size() == 1) {
                    // With exactly one series in the year it is taken without asking.
                    series = seriesList.get(0);
                } else {
                    List<Object> selectList = new ArrayList<Object>();
                    selectList.addAll(seriesList);
                    // The first series is preselected; cancelling leaves series null.
                    SelectDialog dialog = VenusDialog.showSelectDialog("Välj verifikationsnummerserie att lägga till verifikationerna i", selectList, selectList.get(0));
                    if (VenusDialog.Result.OK.equals(dialog.getResult())) {
                        series = (VoucherNumberSeries) dialog.getSelectedItem();
                    }
                }
                // Reached when no target series was chosen while still appending, and it raises a
                // BoxException instead of importing.
                if (series == null && append) {
                    if (series == null)
                        throw new BoxException("Serie att lägga verifikationer till saknas.", null);
                    if (append)
                        throw new BoxException("Något är på tok", null);
                } else {
                    String importMessage =
                        append ? "Importerar verifikationer" : "Importerar verifikationsnummerserie";
                    transferToDatabaseProgressViewer = new SimpleProgressViewer(importMessage);
                    transferToDatabaseProgressViewer.start();
                    execute();
                }
            } else {
                // The message names a replacement only when a same-labelled series exists and
                // already holds vouchers.
                String importMessage = getSeriesToReplace() != null && getSeriesToReplace().hasVouchers() ? "Importerar ersättande verifikationsnummerserie" : "Importerar verifikationsnummerserie";
                transferToDatabaseProgressViewer = new SimpleProgressViewer(importMessage);
                transferToDatabaseProgressViewer.start();
                execute();
            }
        } else if (session != null) {
            // When mayImport passes, the import was stopped by the user or a dialog; otherwise the
            // node failed mayImport and an error dialog is shown.
            if (mayImport())
                VenusDialog.showMessageDialog("Importen avbryts");
            else
                VenusDialog.showErrorDialog(new BoxException("Verifikationsdatumen ligger inte inom det räkenskapsår importen avser.", null));
        }
    }

    @Override
    protected Void doInBackground() throws Exception {
        // In effect, the condition is !append || series == null. start only executes with append
        // set when a series was chosen, so appending always adds vouchers to that series.
        if (!append || (append && series == null)) {
            series = new VoucherNumberSeriesImporter(xmlNode).getDomainObject();
        } else {
            for (XmlNode voucherNode : xmlNode.getChildren("voucher")) {
                Voucher voucher = new VoucherImporter(voucherNode).getDomainObject();
                voucher.setVoucherNumberSeries(series);
                series.addVoucher(voucher);
            }
        }
        
        // Both the new series and the series with appended vouchers are saved the same way, and
        // the returned id is stored on the object.
        Long id = session.getFinancialYearService().save(series);
        series.setId(id);
        
        return null;
    }

    @Override
    protected void done() {
        // Stopped before the result is checked, so the viewer also stops on failure.
        transferToDatabaseProgressViewer.stop();
        try {
            get();
        } catch (Exception e) {
            // On failure the preview window stays open and no status text is set.
            VenusDialog.showErrorDialog(new BoxException("Importen misslyckades.", e));
            return;
        }

        TopComponent componentToClose = WindowManager.getDefault().findTopComponent("BoxPreviewTopComponent");
        componentToClose.close();

        StatusDisplayer.getDefault().setStatusText("Importen avslutad.");
    }
    
    @Override
    public boolean mayImport() {
        // The number must be present and non-blank after trimming; the date check runs only when
        // it is.
        return xmlNode.hasAttribute("number") && !xmlNode.getAttribute("number").trim().equals("") && checkVoucherDates();
    }
    
    private void setupDates() {
        // The null check makes the collection run once. The node must have at least one voucher
        // child, because index 0 is read.
        if (firstVoucherDateToImport == null) {
            List<Date> voucherDates = new ArrayList<Date>();
            for (XmlNode node : xmlNode.getChildren("voucher")) {
                voucherDates.add(new DateUtilities(node.getAttribute("voucher-date")).get());
            }

            // Sorting puts the earliest date at index 0 and the latest at the end, whatever order
            // the vouchers come in.
            Collections.sort(voucherDates);

            firstVoucherDateToImport = voucherDates.get(0);
            lastVoucherDateToImport = voucherDates.get(voucherDates.size() - 1);
        }
    }
    
    private boolean checkVoucherDates() {
        // Both bounds are inclusive. Since first is the minimum and last the maximum, passing
        // means every voucher date lies within the year's start and stop dates.
        return 
            (firstVoucherDateToImport.after(session.getFinancialYear().getStartDate()) ||
             firstVoucherDateToImport.equals(session.getFinancialYear().getStartDate())) &&
            (lastVoucherDateToImport.before(session.getFinancialYear().getStopDate()) ||
             lastVoucherDateToImport.equals(session.getFinancialYear().getStopDate()));
    }
    
    private boolean seriesExists() {
        return getSeriesToReplace() != null;
    }
    
    private VoucherNumberSeries getSeriesToReplace() {
        // Only a found series is cached, so a missing label is scanned again on each call; if
        // several series share the label, the last one wins.
        if (seriesToReplace == null) {
            for (VoucherNumberSeries series : seriesList) {
                if (series.getLabel().equals(xmlNode.getAttribute("number"))) {
                    seriesToReplace = series;
                }
            }
        }
        return seriesToReplace;
    }
}
