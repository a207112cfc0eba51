/*
 * Builds a modal notice, owned by the main window, that tells the user the licence will expire or
 * has expired on the given date and offers two buttons. "Senare" only disposes the dialog. The
 * subscribe button disposes it, sets LicencePanel's shared static tab index to the subscription
 * tab, and then opens the "LicenceOptions" options category. The caller shows the dialog after
 * constructing it.
 */
package se.calrelix.venus.base.gui.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.netbeans.api.options.OptionsDisplayer;
import org.openide.windows.WindowManager;

import se.calrelix.venus.base.options.LicencePanel;
import se.calrelix.venus.support.gui.VenusIcon;
import se.digitman.util.DateUtilities;

/**
 * Tells the user that the licence soon expires, or has expired, and offers a subscription in the
 * subscription tab of the licence options.
 */
@SuppressWarnings("serial")
public class LicenceSubscriptionDialog extends JDialog {

    /**
     * @param expires the licence's expiration date
     * @param valid true while the licence is still valid
     */
    public LicenceSubscriptionDialog(Date expires, boolean valid) {
        // Modal with the main window as owner, so a caller's setVisible(true) blocks until one of
        // the buttons or the close box disposes the dialog.
        super(WindowManager.getDefault().getMainWindow(), true);
        setTitle("Licens");
        setIconImage(VenusIcon.getImage("information"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // valid picks the tense, "går ut" or "gick ut", and the date text comes from DateUtilities
        // through string concatenation; the html wrapper lets the br tag split the label into two
        // lines.
        JLabel textLabel = new JLabel("<html>" + (valid
                ? "Din licens går ut " + new DateUtilities(expires) + "."
                : "Din licens gick ut " + new DateUtilities(expires) + ".")
                + "<br/>Teckna en prenumeration för att fortsätta använda programmet.</html>");
        textLabel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JButton subscribeButton = new JButton("Teckna prenumeration", new VenusIcon("tick"));
        subscribeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // The notice is disposed before the options window opens, so the two modal windows
                // are not stacked.
                dispose();
                // The static index is set before open is called, so the value is already in place
                // when the licence options are shown.
                LicencePanel.SELECTED_TAB_INDEX = LicencePanel.SUBSCRIPTION_TAB;
                OptionsDisplayer.getDefault().open("LicenceOptions");
            }
        });
        JButton laterButton = new JButton("Senare", new VenusIcon("cancel"));
        laterButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(laterButton);
        buttonPanel.add(subscribeButton);

        getContentPane().add(textLabel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Packing first gives the dialog its real size, which setLocationRelativeTo needs to
        // centre it on the main window.
        pack();
        setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
    }
}
