package se.calrelix.venus.support.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.calrelix.venus.support.gui.VenusIcon;

/**
 * Modal dialog asking for one line of text, prefilled with the given text.
 */
@SuppressWarnings("serial")
public class TextInputDialog extends JDialog
{
    private VenusDialog.Result result = VenusDialog.Result.CANCEL;
    private final JTextField textField;

    public TextInputDialog(Frame parent, String message, String text)
    {
        super(parent, true);
        setTitle("Ange text");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JLabel messageLabel = new JLabel(message);
        textField = new JTextField(text, 25);
        textField.selectAll();
        JButton okButton = new JButton("OK", new VenusIcon("tick"));
        JButton cancelButton = new JButton("Avbryt", new VenusIcon("cancel"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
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
        contentPanel.add(messageLabel, BorderLayout.NORTH);
        contentPanel.add(textField, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(parent);
    }

    public VenusDialog.Result getResult()
    {
        return result;
    }

    public String getText()
    {
        return textField.getText();
    }
}
