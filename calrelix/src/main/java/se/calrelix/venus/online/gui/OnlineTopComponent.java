/*
 * A NetBeans window that shows a web page in an embedded native browser, or, when the native
 * interface fails to start in the static initializer, a panel offering to open the page
 * externally. The browser, its added flag and the remembered location are static and shared.
 * Opening or activating the window calls openBrowser, which adds the panel after a short
 * background pause; closing it, or deactivating it while hidden, calls closeBrowser, which removes
 * the panel and keeps the last location so the next open navigates back there. A bottom bar offers
 * a home button, an open-externally button and two check boxes whose states persist in module
 * preferences keyed by the check box names.
 */
package se.calrelix.venus.online.gui;

import chrriis.dj.nativeswing.NSComponentOptions;
import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;
import chrriis.dj.nativeswing.swtimpl.netbeans.NativeInterfaceNetBeansHandler;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.help.BaseHelp;
import se.calrelix.venus.support.gui.IconType;
import se.calrelix.venus.support.gui.LAFProperties;
import se.calrelix.venus.support.gui.VenusIcon;

/**
 * Top component which shows the online start page in an embedded browser, or offers to open it
 * externally when no embedded browser is available.
 */
@TopComponent.Description(preferredID = "OnlineTopComponent", iconBase = "se/calrelix/venus/support/gui/fatcow/16x16/world.png", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
public final class OnlineTopComponent extends TopComponent {

    /**
     * Given to navigate without a scheme; the open-externally button uses its own full address
     * instead.
     */
    public final static String ONLINE_START_PAGE = "www.start-page.example";
    /**
     * Null until openBrowser builds a browser and again after closeBrowser drops it, so every use
     * outside those two methods must expect null.
     */
    private static JWebBrowser webBrowserPanel;
    /**
     * Set by openBrowser and cleared by closeBrowser; it keeps repeated open or activate calls
     * from adding a second panel.
     */
    private static boolean browserPanelAdded = false;
    /**
     * Where the next created browser navigates: closeBrowser stores the page last shown, and the
     * home button resets it to the start page.
     */
    private static String browserLocation = ONLINE_START_PAGE;
    /**
     * Decided once, when the class loads; later calls never retry the native interface.
     */
    private static boolean useInternalBrowser = true;
    /**
     * Created only on the failure path, so it stays null while the embedded browser is in use.
     */
    private static ExternalBrowserControlPanel externalControlPanel;

    static {
        // The NetBeans handler is initialized first and the native interface opened second; any
        // exception from either step switches the whole class to external mode.
        try {
            NativeInterfaceNetBeansHandler.initialize();
            NativeInterface.open();
            
        } catch (Exception ex) {
            useInternalBrowser = false;
            externalControlPanel = new ExternalBrowserControlPanel();
        }
    }
    /**
     * Set lazily by getDefault, or by readProperties when the window system restores a component.
     */
    private static OnlineTopComponent instance;
    private static final String PREFERRED_ID = "OnlineTopComponent";
    private JButton jButton1;
    private JButton jButton2;
    private JPanel jPanel1;
    private JCheckBox showBrowserControlersCheckBox;
    private JCheckBox showPageAtStartupCheckBox;

    public OnlineTopComponent() {
        initComponents();
        // The preference keys are the check box names assigned in initComponents, so these reads
        // must come after it; if nothing is stored, show-at-startup defaults to on and browser
        // controls to off.
        showPageAtStartupCheckBox.setSelected(NbPreferences.forModule(getClass()).getBoolean(showPageAtStartupCheckBox.getName(), true));
        showBrowserControlersCheckBox.setSelected(NbPreferences.forModule(getClass()).getBoolean(showBrowserControlersCheckBox.getName(), false));
        setName(NbBundle.getMessage(OnlineTopComponent.class, "CTL_OnlineTopComponent"));
        setToolTipText(NbBundle.getMessage(OnlineTopComponent.class, "HINT_OnlineTopComponent"));
        setFocusable(true);
    }

    
    private void initComponents() {

        jPanel1 = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        showPageAtStartupCheckBox = new JCheckBox();
        showBrowserControlersCheckBox = new JCheckBox();

        setIcon(VenusIcon.getImage("world"));
        setLayout(new BorderLayout());

        jPanel1.setOpaque(false);

        jButton1.setIcon(new VenusIcon("venus", IconType.System));
        Mnemonics.setLocalizedText(jButton1, NbBundle.getMessage(OnlineTopComponent.class, "OnlineTopComponent.jButton1.text"));
        jButton1.setMaximumSize(new Dimension(125, 29));
        jButton1.setPreferredSize(new Dimension(125, 29));
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel1.add(jButton1);

        jButton2.setIcon(new VenusIcon("world"));
        Mnemonics.setLocalizedText(jButton2, NbBundle.getMessage(OnlineTopComponent.class, "OnlineTopComponent.jButton2.text")); // NOI18N
        jButton2.setMaximumSize(new Dimension(250, 29));
        jButton2.setPreferredSize(new Dimension(180, 29));
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jPanel1.add(jButton2);

        showPageAtStartupCheckBox.setForeground(LAFProperties.getInstance().getLabelColor());
        Mnemonics.setLocalizedText(showPageAtStartupCheckBox, NbBundle.getMessage(OnlineTopComponent.class, "OnlineTopComponent.ShowPageAtStartup.text")); // NOI18N
        // This name is the preference key, so renaming it makes the stored choice unreachable.
        showPageAtStartupCheckBox.setName("ShowPageAtStartup"); // NOI18N
        showPageAtStartupCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showPageAtStartupCheckBoxActionPerformed(evt);
            }
        });
        jPanel1.add(showPageAtStartupCheckBox);

        showBrowserControlersCheckBox.setForeground(LAFProperties.getInstance().getLabelColor());
        Mnemonics.setLocalizedText(showBrowserControlersCheckBox, NbBundle.getMessage(OnlineTopComponent.class, "OnlineTopComponent.viewBrowserControls.text")); // NOI18N
        showBrowserControlersCheckBox.setName("viewBrowserControls"); // NOI18N
        showBrowserControlersCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showBrowserControlersCheckBoxActionPerformed(evt);
            }
        });
        jPanel1.add(showBrowserControlersCheckBox);

        // Only the bottom bar is added here; openBrowser later puts the browser or the fallback
        // panel in the center.
        add(jPanel1, BorderLayout.PAGE_END);
    }

    /**
     * Shows or hides the browser's menu, button and location bars.
     */
    private void setBrowserControlVisibility() {
        
       // With no browser present nothing changes, and the check box state is applied when
       // openBrowser next creates one.
       if(webBrowserPanel!=null) {
           webBrowserPanel.setMenuBarVisible(showBrowserControlersCheckBox.isSelected());
           webBrowserPanel.setButtonBarVisible(showBrowserControlersCheckBox.isSelected());
           webBrowserPanel.setLocationBarVisible(showBrowserControlersCheckBox.isSelected());
           
           revalidate();
           repaint();
       }
    }
    
    @Override
    public void revalidate() {
        // While not on screen, layout requests are dropped; when showing, the embedded browser is
        // revalidated before this component.
        if(isShowing()) {
            if(webBrowserPanel!=null)
                webBrowserPanel.revalidate();
            
            super.revalidate();
        }
            
    }
    
    @Override
    public void repaint() {
        if(isShowing()) {
            if(webBrowserPanel!=null)
                webBrowserPanel.repaint();
            
        super.repaint();
        
        }
    
    }
    
    private void showPageAtStartupCheckBoxActionPerformed(ActionEvent evt) {
        // Only stored here; the constructor and isShownOnStartup read it back.
        NbPreferences.forModule(getClass()).putBoolean(showPageAtStartupCheckBox.getName(), showPageAtStartupCheckBox.isSelected());
    }

    private void showBrowserControlersCheckBoxActionPerformed(ActionEvent evt) {
        // The choice is stored first and then applied at once to any browser currently shown.
        NbPreferences.forModule(getClass()).putBoolean(showBrowserControlersCheckBox.getName(), showBrowserControlersCheckBox.isSelected());
        setBrowserControlVisibility();
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        // Resetting the remembered location means a later close and reopen also lands on the start
        // page.
        browserLocation =ONLINE_START_PAGE;
        webBrowserPanel.navigate(browserLocation);
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        try {
            // The current page is opened externally, falling back to the fixed address when the
            // location is null or empty; both exceptions are swallowed without a message.
            String address = webBrowserPanel.getResourceLocation();
            Desktop.getDesktop().browse(new URI(address!=null && !address.isEmpty() ? address: "http://www.start-page.example"));
        } catch (IOException ex) {
            
        } catch (URISyntaxException ex) {
            
        }
    }

    
    
    public boolean isShownOnStartup() {
        // Reads the stored preference rather than the check box, defaulting to true when nothing
        // has been saved.
        return NbPreferences.forModule(getClass()).getBoolean(showPageAtStartupCheckBox.getName(), true);
    }

    /**
     * Gets default instance, creating it if needed. To obtain the singleton instance, use
     * {@link findInstance}.
     */
    public static synchronized OnlineTopComponent getDefault() {
        if (instance == null) {
            instance = new OnlineTopComponent();
        }


        return instance;
    }

    /**
     * Obtain the OnlineTopComponent instance from the window system, falling back to the default
     * instance.
     */
    public static synchronized OnlineTopComponent findInstance() {
        // Looks the window up by its preferred ID and falls back to the lazily created default
        // instance when it is missing or has a different type.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(OnlineTopComponent.class.getName()).warning("Cannot find OnlineTopComponent component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof OnlineTopComponent) {
            return (OnlineTopComponent) win;
        }
        Logger.getLogger(OnlineTopComponent.class.getName()).warning("There seem to be multiple components with the 'OnlineTopComponent' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    private void openBrowser() {

        // The background thread only sleeps 250 ms; done then runs on the event dispatch thread,
        // where all component changes below happen.
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                Thread.sleep(250);
                return null;
            }

            @Override
            protected void done() {
                // Opening and activation both call this, so the flag limits later calls to a
                // revalidate and repaint.
                if (!browserPanelAdded) {
                    browserPanelAdded = true;
                    
                    if (!useInternalBrowser) {
                        // In fallback mode the bottom bar is hidden, because both of its buttons
                        // act on an embedded browser that does not exist.
                        add(externalControlPanel, BorderLayout.CENTER);
                        jPanel1.setVisible(false);
                        return;
                    } else {
                        // Built fresh on each open with the options destroyOnFinalization and
                        // constrainVisibility, since closeBrowser drops the previous instance.
                        webBrowserPanel = new JWebBrowser(new NSOption[]{
                                NSComponentOptions.destroyOnFinalization(), JWebBrowser.constrainVisibility()});
                        
                        // The saved control setting is applied before the first page loads.
                        setBrowserControlVisibility();
                        
                        webBrowserPanel.setOpaque(false);
                        

                        // Navigates to the remembered location; if the user was on another page at
                        // the last close, that page reappears here.
                        webBrowserPanel.navigate(browserLocation);
                        add(webBrowserPanel, BorderLayout.CENTER);
                        jPanel1.setVisible(true);
                        
                    }
                }
                
                revalidate();
                repaint();
            }
        }.execute();

    }

    private void closeBrowser() {
        // In fallback mode only the panel is removed and the flag cleared, so the next open adds
        // it again; no revalidate or repaint is requested.
        if (!useInternalBrowser) {
            remove(externalControlPanel);
            browserPanelAdded = false;
            return;
        }

        if (browserPanelAdded) {
            remove(webBrowserPanel);
            // The location is read before the reference is cleared so the next open can return to
            // the same page.
            browserLocation = webBrowserPanel.getResourceLocation();
            webBrowserPanel = null;
            browserPanelAdded = false;
        }
        
        revalidate();
        repaint();
    }

    /**
     * Invoked when the Component has been opened.
     */
    @Override
    protected void componentOpened() {
        openBrowser();
    }

    /**
     * Invoked when the Component is closing.
     */
    @Override
    protected void componentClosed() {
        closeBrowser();
        
    }

    /**
     * Called when the Component gets activated.
     *
     * @see #componentDeactivated
     */
    @Override
    protected void componentActivated() {
        ifOnLinuxAndFirstActivated();
        openBrowser();
        
        
    }

    /**
     * Called when the Component gets deactivated; releases the browser if it is no longer shown.
     *
     * @see #componentActivated
     */
    @Override
    protected void componentDeactivated() {
        // Deactivation also happens when focus merely moves elsewhere while the window stays
        // visible; the browser is released only when the window is not showing.
        if(!isShowing())
            closeBrowser();

        
        
    }

    void writeProperties(Properties p) {
        // Only a version marker is written; no window state is persisted.
        p.setProperty("version", "1.0");
    }

    Object readProperties(Properties p) {
        // The first restored object becomes the singleton; if one already exists, it receives the
        // properties and is returned in place of this object.
        if (instance == null) {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }

    private void readPropertiesImpl(Properties p) {
        p.getProperty("version");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    private void ifOnLinuxAndFirstActivated() {
        if (!useInternalBrowser)//If we are using external browser, this is not needed.
        {
            return;
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();

        // The enclosing container is made transparent to match the non-opaque panels inside this
        // window.
        JComponent parent = (JComponent) getParent();
        parent.setOpaque(false);
    }

    @Override
    public HelpCtx getHelpCtx() {
        return BaseHelp.getInstance().getHelpPage("BLe Online");
    }
}
