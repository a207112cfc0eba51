/*
 * Hands a 25-column text field, prefilled with the text, to InputDialog as its input; getText
 * reads the field after the modal dialog closes, whatever the result.
 */
package se.calrelix.venus.support.gui.dialog;

import java.awt.Frame;

import javax.swing.JTextField;

/**
 * Modal dialog asking for one line of text, prefilled with the given text.
 */
@SuppressWarnings("serial")
public class TextInputDialog extends InputDialog
{
    private final JTextField textField;

    public TextInputDialog(Frame parent, String message, String text)
    {
        this(parent, message, new JTextField(text, 25));
    }

    private TextInputDialog(Frame parent, String message, JTextField textField)
    {
        super(parent, "Ange text", message, textField);
        this.textField = textField;
        // With everything selected, typing replaces the prefilled value.
        textField.selectAll();
    }

    public String getText()
    {
        return textField.getText();
    }
}
