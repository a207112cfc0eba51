/*
 * Base for the one-field input dialogs: each subclass builds its input component and passes it up,
 * and this constructor lays it out under the message with Cancel and OK, then packs and centres it
 * on the parent. Being modal, setVisible(true) blocks until a button or the window close disposes
 * the dialog, and getResult is read after that.
 */
package se.calrelix.venus.support.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.calrelix.venus.support.gui.VenusIcon;

/**
 * Modal dialog with a message above one input component, and OK and Cancel buttons. The result is
 * OK only when OK was pressed.
 */
@SuppressWarnings("serial")
abstract class InputDialog extends JDialog
{
    /**
     * Starts as CANCEL, so closing by the window frame, which only disposes, reads as a cancel.
     */
    private VenusDialog.Result result = VenusDialog.Result.CANCEL;

    InputDialog(Frame parent, String title, String message, JComponent input)
    {
        super(parent, true);
        setTitle(title);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JButton okButton = new JButton("OK", new VenusIcon("tick"));
        JButton cancelButton = new JButton("Avbryt", new VenusIcon("cancel"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Set before dispose, so the value is already in place when the blocked setVisible
                // call returns.
                result = VenusDialog.Result.OK;
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                dispose();
            }
        });

        JPanel contentPanel = new JPanel(new BorderLayout(0, 6));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        contentPanel.add(new JLabel(message), BorderLayout.NORTH);
        contentPanel.add(input, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Enter pressed in the input acts as OK.
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(parent);
    }

    public VenusDialog.Result getResult()
    {
        return result;
    }
}
