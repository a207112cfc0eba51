/*
 * Renders voucher table cells. Each cell gets a background for selection or alternating rows, and
 * vouchers with unsaved changes show in gray italics. Subclasses only turn the extracted value
 * into text or an icon.
 */
package se.calrelix.venus.accounting.gui.voucher;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

import org.netbeans.swing.outline.DefaultOutlineCellRenderer;

import se.calrelix.venus.base.model.tree.DomainNode;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.support.gui.LAFProperties;

public abstract class AbstractVoucherTableCellRenderer<T> extends DefaultOutlineCellRenderer
{
	private Font normalFont;
	
	public AbstractVoucherTableCellRenderer()
	{
		normalFont = getFont();
	}
	
	@Override
	public final Component getTableCellRendererComponent(JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column)
	{
		try
		{
			// Selected rows use the light label color; otherwise even rows are white and odd rows
			// take the alternating color.
			setBackground(isSelected  ? LAFProperties.getInstance().getLightLabelColor() : (row % 2 == 0 ? Color.WHITE : LAFProperties.getInstance().getAlternatingRowColor()));
			
			@SuppressWarnings("unchecked")
			DomainNode.Reflection<T> refValue = (DomainNode.Reflection<T>) value;
			
			if (refValue.getBean() instanceof Voucher)
			{
				Voucher voucher = (Voucher) refValue.getBean();
				setForeground(Color.BLACK);
				setFont(voucher.isDirty() ? normalFont.deriveFont(Font.ITALIC) : normalFont);
				setForeground(voucher.isDirty() ? Color.GRAY : Color.BLACK);
			}
			
			renderView(refValue.getValue());
		}
		catch (Exception ex)
		{
			// When the value is not a reflection wrapper, the raw value is rendered instead; a
			// value of the wrong type ends in renderView(null).
			try
			{
				renderView((T) value);
			}
			catch (ClassCastException ccEx)
			{
				renderView(null);
			}
		}
		return this;
	}

	protected abstract void renderView(T value);

}
