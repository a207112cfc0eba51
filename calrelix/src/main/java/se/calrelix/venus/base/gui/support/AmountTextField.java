package se.calrelix.venus.base.gui.support;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class AmountTextField extends JTextField {

	private boolean useAdornments = false;

	public AmountTextField() { this(true); }

	/**
	 * <p>Creates an AmountTextField.</p>
	 *
	 * <p>The purpose of this text field is to assist entering number of type double, with
	 * properly located decimal signs.</p>
	 *
	 * @param useAdornments
	 */
	public AmountTextField(boolean useAdornments) {

		super();
		// Adornments mean right alignment and a one-pixel black line border.
		if (useAdornments) {
			setHorizontalAlignment(JTextField.RIGHT);
			setMargin(new Insets(0, 0, 0, 0));
			setBorder(new LineBorder(Color.BLACK, 1));
		}
		this.useAdornments = useAdornments;

	}

	/**
	 * The <code>getText()</code> method have been altered so that regardless occurrence of decimal signs ,.:; or whatever, the decimal sign is always
	 * a dot (.)
	 */
	@Override public String getText() {
		String orgText = super.getText();
		// Only the last of the signs . , : ; becomes a dot; earlier ones are dropped.
		String newText = orgText.replaceAll("[\\.,:;](?=.*[\\.,:;])", "").replaceFirst("[\\.,:;]", ".");
		// Everything except digits, dots and minus is dropped, e.g. "1 234,50 kr" becomes
		// "1234.50".
		newText = newText.replaceAll("[^0-9\\.\\-]", "");

		return newText;

	}

	@Override public Insets getInsets() {
		// With adornments the insets are zero, so text sits directly against the line border.
		return useAdornments ? new Insets(0, 0, 0, 0) : super.getInsets();
	}

}
