/*
 * Builds a one-button greeting telling the user that the licence settings open next, where a
 * licence key is entered or a trial licence created. Both the Fortsätt button and the close box
 * dispose the dialog. The caller chooses the owner frame and the modality; when it is modal,
 * setVisible(true) blocks the caller until the dialog is disposed, so the caller can open the
 * licence options afterwards.
 */
package se.calrelix.venus.base.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.windows.WindowManager;

import se.calrelix.venus.support.gui.VenusIcon;

/**
 * Greets a new installation before the licence options are opened, where the user chooses how
 * the program is licensed.
 */
@SuppressWarnings("serial")
public class WelcomeDialog extends JDialog {

    public WelcomeDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Välkommen");
        setIconImage(VenusIcon.getImage("information"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The html label gives an h2 heading and explicit br breaks, since a plain JLabel text
        // would stay on one line.
        JLabel textLabel = new JLabel("<html><h2>Välkommen!</h2>"
                + "Innan du börjar behöver programmet veta hur det är licensierat.<br/>"
                + "I nästa steg öppnas licensinställningarna, där du anger din licensnyckel<br/>"
                + "eller skapar en provlicens.</html>");
        textLabel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JButton continueButton = new JButton("Fortsätt", new VenusIcon("tick"));
        continueButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Disposing ends a modal show, so the caller continues from setVisible(true).
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(continueButton);

        getContentPane().add(textLabel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Enter presses Fortsätt.
        getRootPane().setDefaultButton(continueButton);
        pack();
        // Centred on the main window, not on the parent frame passed in.
        setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
    }
}
