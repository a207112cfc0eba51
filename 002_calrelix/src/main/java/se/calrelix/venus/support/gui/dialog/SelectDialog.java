package se.calrelix.venus.support.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.calrelix.venus.support.gui.VenusIcon;

/**
 * Modal dialog where the user picks one item from a list, shown by the items' toString.
 */
@SuppressWarnings("serial")
public class SelectDialog extends JDialog
{
    private VenusDialog.Result result = VenusDialog.Result.CANCEL;
    private final JComboBox<Object> itemComboBox;

    public SelectDialog(Frame parent, String message, List<? extends Object> items, Object selectedItem)
    {
        super(parent, true);
        setTitle("Välj");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JLabel messageLabel = new JLabel(message);
        itemComboBox = new JComboBox<Object>(items.toArray());
        itemComboBox.setSelectedItem(selectedItem);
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
        contentPanel.add(itemComboBox, BorderLayout.CENTER);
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

    public Object getSelectedItem()
    {
        return itemComboBox.getSelectedItem();
    }
}
