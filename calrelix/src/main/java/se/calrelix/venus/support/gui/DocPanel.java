/*
 * Fills a JasperReports report from the given template stream, parameters and data source and
 * shows it in a viewer with a Swedish locale and a resource bundle from this package. After the
 * superclass has built the standard toolbar, the constructor swaps it for the inner toolbar and
 * sets the zoom. The inner toolbar changes the button icons, drops the reload button and keeps
 * only the export formats listed in SAVE_TYPES. When the panel is attached, it also turns off its
 * parent's opacity.
 */
package se.calrelix.venus.support.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComponent;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.swing.JRViewerToolbar;
import net.sf.jasperreports.view.JRSaveContributor;

/**
 * Special variant of JRViewer for showing documents, such as invoices etc.
 * 
 */
public class DocPanel extends JRViewer
{    
    public DocPanel(InputStream documentStream, Map params, JRDataSource source) throws JRException
    {
        // The report is filled before the viewer exists because the super call must come first.
        // The bundle base name is the package path with slashes plus "/viewer", giving
        // "se/calrelix/venus/support/gui/viewer" with the Swedish locale.
        super(JasperFillManager.fillReport(documentStream, params, source), 
                new Locale("sv"),
                ResourceBundle.getBundle(
                    DocPanel.class.getPackage().getName().replace('.', '/') + "/viewer", new Locale("sv"))
        );
        
        // The inherited toolbar is removed and replaced in the NORTH slot. The replacement must
        // happen here, after the superclass has created both the default toolbar and
        // viewerContext, which the new toolbar reuses.
        remove(tlbToolBar);
        tlbToolBar = new DocPanelToolbar(viewerContext);
        add(tlbToolBar, BorderLayout.NORTH);
        // Opens the document at 70% zoom.
        setZoomRatio((float)0.70);
        // A zero minimum size lets surrounding layouts shrink the viewer freely.
        setMinimumSize(new Dimension(0, 0));
    }
    
    /* 
     * Make panel transparent so background won't be painted.
     */
    @Override
    public void addNotify()
    {
        // The superclass call comes first so normal attachment still happens. The parent is then
        // cast to JComponent and made non-opaque so its background is not painted behind the
        // viewer.
        super.addNotify();
        JComponent parent = (JComponent) getParent();
        parent.setOpaque(false);
    }
    
    /**
     * Special toolbar for DocPanel.
     *
     */
    private final class DocPanelToolbar extends JRViewerToolbar
    {
        /**
         * Each entry is matched as a substring of a save contributor's toString(). A contributor
         * is kept if any entry appears in it.
         */
        private final String[] SAVE_TYPES = new String[]
        {
            "JRPdf",
            "JRRtf",
            "JROdt",
            "JRDocx",
            "JRHtml",
            "JRSingleSheetXls",
            "JRXml",
        };
        
        public DocPanelToolbar(JRViewerController viewerContext) 
        {
            // Both setup steps run after the superclass constructor, which creates the buttons and
            // the save contributors they modify.
            super(viewerContext);
            setupButtons();
            setupSaveTypes();
        }

        private void setupButtons()
        {
            // Set icons.
            btnSave.setIcon(new VenusIcon("disk"));
            btnPrint.setIcon(new VenusIcon("printer"));
            btnLast.setIcon(new VenusIcon("resultset_last"));
            btnFirst.setIcon(new VenusIcon("resultset_first"));
            btnPrevious.setIcon(new VenusIcon("resultset_previous"));
            btnNext.setIcon(new VenusIcon("resultset_next"));            
            btnZoomIn.setIcon(new VenusIcon("zoom_in"));
            btnZoomOut.setIcon(new VenusIcon("zoom_out"));

            // Reload is taken off the toolbar, leaving only navigation, zoom, print and save.
            remove(btnReload);
        }

        void setupSaveTypes()
        {
            // Remove all 'save' options we don't want.
            List<JRSaveContributor> saveContributorList = Arrays.asList(getSaveContributors());
            // Contributors are fetched once as a list before the loop. Each one matching no
            // SAVE_TYPES entry is removed.
            for (JRSaveContributor sc : saveContributorList)
            {
                if (!isSaveType(sc))
                {
                    removeSaveContributor(sc);
                }
            }
        }

        private boolean isSaveType(JRSaveContributor sc)
        {
            for (String saveType : SAVE_TYPES)
            {
                // The first matching entry returns true. If no entry matches, the method falls
                // through to false and the contributor is removed.
                if (sc.toString().indexOf(saveType) != -1)
                {
                    return true; // This save type is ok with us.
                }
            }
            return false;
        }
    }
}
