package se.calrelix.venus.accounting.gui.voucher;

import se.calrelix.venus.core.domain.VoucherNumber;

/**
 * VoucherNumberCellRenderer, klass som hanterar cell renderingen för VoucherNumber.
 */
public class VoucherNumberCellRenderer extends AbstractVoucherTableCellRenderer<VoucherNumber> {
    
    /**
     * renderView, skriver ut textinformationen för objektet.
     * 0 = Nytt verifikat, visas som serien följd av " ...".
     * @param value 
     */
    @Override
    protected void renderView(VoucherNumber value) {
        if (value == null) { // Om objektet är tom...
            setText("");
        } else {
            
            // A number of 0 marks a voucher not yet numbered. Example: series A with 0 shows "A
            // ...", while other numbers use the VoucherNumber's own text.
            setText((value.getNumber().intValue() != 0) ? 
                    value.toString() :
                    value.getSeriesLabel() + " ...");
        }        
    }    
}
