/*
 * Hosts one document viewer panel at a time inside the NetBeans window system. setDocumentStream
 * drops a visible previous panel, retitles the window, builds a new DocPanel in the CENTER region,
 * then opens and activates the window. findInstance looks the component up by PREFERRED_ID and
 * falls back to a lazily created static instance shared with getDefault and readProperties.
 * Because the persistence type is never, the window's content is not saved between sessions.
 */
package se.calrelix.venus.support.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Document viewer as a top component. This class implements class
 * naming, not really a singleton, not saving/restoring the content.
 * 
 */
public final class DocumentViewerTopComponent extends TopComponent
{
    /**
     * Shared static instance, created by getDefault or set by readProperties, whichever runs
     * first.
     */
    private static DocumentViewerTopComponent instance;
    public static final String PREFERRED_ID = "DocumentViewerTopComponent";

    /**
     * The viewer currently shown; null until the first document is set.
     */
    private DocPanel panel;
    
    public DocumentViewerTopComponent()
    {
        initComponents();
        setName(NbBundle.getMessage(DocumentViewerTopComponent.class, "CTL_DocumentViewerTopComponent"));
        setToolTipText(NbBundle.getMessage(DocumentViewerTopComponent.class, "HINT_DocumentViewerTopComponent"));
        setIcon(VenusIcon.getImage("document_inspector"));
        setMinimumSize(new Dimension(0, 0));
    }
    
    public void setDocumentStream(String title, InputStream documentStream, Map params, JRDataSource source) 
    {
        try
        {
            // A visible old panel is hidden, removed and released, so only the new viewer occupies
            // the CENTER region.
            if (panel != null && panel.isVisible())
            {
                panel.setVisible(false);
                remove(panel);
                panel = null;
            }
            
            // The title is set before the report is filled. If filling throws, the new name stays
            // and no new panel is added.
            setName(title);
            panel = new DocPanel(documentStream, params, source);

            // The panel is added before open() and requestActive() so the window shows the
            // document as it comes to the front.
            add(panel, BorderLayout.CENTER);
            open();
            requestActive();
        }
        catch (JRException ex)
        {
            // The failure is reported through the NetBeans exception handler and not rethrown, so
            // callers get no signal that it failed.
            Exceptions.printStackTrace(ex);
        }
    }     
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        setLayout(new java.awt.BorderLayout());
    }

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link findInstance}.
     */
    public static synchronized DocumentViewerTopComponent getDefault()
    {
        // Creates the instance lazily. The synchronized method ensures concurrent callers share
        // one object.
        if (instance == null)
        {
            instance = new DocumentViewerTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the DocumentViewerTopComponent instance. Never call {@link getDefault} directly!
     */
    public static synchronized DocumentViewerTopComponent findInstance()
    {
        // There are three cases: not found falls back to getDefault; found with the right type is
        // returned; found with a different type logs a warning and also falls back.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null)
        {
            Logger.getLogger(DocumentViewerTopComponent.class.getName()).warning("Cannot find DocumentViewerTopComponent component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof DocumentViewerTopComponent)
        {
            return (DocumentViewerTopComponent) win;
        }
        Logger.getLogger(DocumentViewerTopComponent.class.getName()).warning("There seem to be multiple components with the '" + PREFERRED_ID + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType()
    {
        // The window system never stores this component, so no document survives a restart.
        return TopComponent.PERSISTENCE_NEVER;
    }

    @Override
    public void componentOpened()
    {
    }

    @Override
    public void componentClosed()
    {
    }

    void writeProperties(java.util.Properties p)
    {
        // Only a version marker is written; the displayed document is not.
        p.setProperty("version", "1.0");
    }

    Object readProperties(java.util.Properties p)
    {
        // When deserializing, an existing instance is reused so every caller sees the same object;
        // otherwise this object becomes the shared instance.
        if (instance == null)
        {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }

    private void readPropertiesImpl(java.util.Properties p)
    {
        String version = p.getProperty("version");
    }

    @Override
    protected String preferredID()
    {
        // Must match the ID that findInstance passes to findTopComponent.
        return PREFERRED_ID;
    }
}
