package se.calrelix.venus.accounting.gui.support;

import java.awt.Color;

import javax.swing.SwingConstants;

import se.calrelix.venus.base.gui.support.AmountTableCellRenderer;

/**
 * Responsible for displaying a balance number column with right aligned numbers
 * in the transaction table.
 *
 */
public class TransactionBalanceTableHeadRenderer extends AmountTableCellRenderer {

	/**
	 * The default background is white.
	 */
	public TransactionBalanceTableHeadRenderer() {
		this(new Color(255, 255, 255));
	}
	
	/**
	 * Amounts are right-aligned, and this background is used for every cell.
	 */
	public TransactionBalanceTableHeadRenderer(Color backgroundColor) {
		this.setHorizontalAlignment(SwingConstants.RIGHT);
		this.setBackground(backgroundColor);
	}



}
