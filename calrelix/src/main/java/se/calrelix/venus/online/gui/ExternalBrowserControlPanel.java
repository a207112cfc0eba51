/*
 * A transparent panel with a read-only localized message above a fixed-size button; pressing the
 * button asks the desktop to open a fixed web address in the system's default browser, and any I/O
 * or URI error is handed to the platform's exception reporting instead of being rethrown.
 */
package se.calrelix.venus.online.gui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

import se.calrelix.venus.support.gui.IconType;
import se.calrelix.venus.support.gui.VenusIcon;

public class ExternalBrowserControlPanel extends JPanel {

    private JButton jButton1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;

    /**
     * Creates a panel that offers to open the start page in the system browser.
     */
    public ExternalBrowserControlPanel() {
        
        // All layout and wiring happens in initComponents; the constructor adds nothing after it.
        initComponents();
    }

    
    private void initComponents() {

        jPanel1 = new JPanel();
        jButton1 = new JButton();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();

        // Non-opaque so the background of whatever contains this panel shows through.
        setOpaque(false);
        setLayout(new BorderLayout());

        jPanel1.setOpaque(false);

        jButton1.setIcon(new VenusIcon("venus", IconType.System));
        jButton1.setText(NbBundle.getMessage(ExternalBrowserControlPanel.class, "ExternalBrowserControlPanel.jButton1.text")); // NOI18N
        // Maximum, minimum and preferred sizes are all 250x29, and jPanel1 keeps its default flow
        // layout, so the button stays at that size, centered, however wide the panel grows.
        jButton1.setMaximumSize(new Dimension(250, 29));
        jButton1.setMinimumSize(new Dimension(250, 29));
        jButton1.setPreferredSize(new Dimension(250, 29));
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel1.add(jButton1);

        add(jPanel1, BorderLayout.CENTER);

        // Only the 150 height matters in practice, because BorderLayout stretches a PAGE_START
        // child to the container's full width.
        jPanel2.setPreferredSize(new Dimension(282, 150));
        jPanel2.setLayout(new BorderLayout());

        jTextArea1.setColumns(20);
        jTextArea1.setEditable(false);
        jTextArea1.setRows(5);
        jTextArea1.setText(NbBundle.getMessage(ExternalBrowserControlPanel.class, "ExternalBrowserControlPanel.jTextArea1.text")); // NOI18N
        jTextArea1.setPreferredSize(new Dimension(375, 150));
        jScrollPane1.setViewportView(jTextArea1);

        jPanel2.add(jScrollPane1, BorderLayout.CENTER);

        // The message sits at the top and the button panel takes the remaining center space.
        add(jPanel2, BorderLayout.PAGE_START);
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        
        try {
            // browse hands the URI to the operating system's default browser; URISyntaxException
            // can only come from the constant string here.
            Desktop.getDesktop().browse(new URI("http://www.start-page.example"));
        } catch (IOException ex) {
            // Errors are reported through the platform handler, so a failed launch leaves the
            // panel unchanged.
            Exceptions.printStackTrace(ex);
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    

}
