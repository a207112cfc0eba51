/*
 * Supplies one VoucherNode per voucher of a list fixed at construction and holds the property
 * names and headings that VoucherTableFactory turns into table columns.
 */
package se.calrelix.venus.accounting.gui.voucher;

import java.util.List;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;

import se.calrelix.venus.core.domain.Voucher;

/**
 * VoucherTableNodeFactory, klass som hanterar Voucher objektens underliggande nodeable.
 */
public class VoucherTableNodeFactory extends ChildFactory<Voucher> {

    /**
     * Kept as given; its contents at the time createKeys runs become the keys.
     */
    private final List<Voucher> list;

    /**
     * Alternating property name and column heading, one pair per column; the trailing numbers are
     * the column positions once the tree column is removed, which VoucherTableFactory relies on
     * when it assigns renderers and widths by index.
     */
    private static String[] propertyColumns = new String[]{
            "voucherNumber", "Ver. nr",         // 0
            "date", "Datum",                    // 1
            "text", "Text",                     // 2
            "debit", "Debet",                   // 3
            "credit", "Kredit",                 // 4
            "total", "Saldo",                   // 5
            "substitute", "Historik",           // 6
            "vat25", "25% moms",                // 7
            "vat12", "12% moms",                // 8
            "vat6", "6% moms",                  // 9
            "calculatedSale", "Beräknad försäljning",      // 10
            "bookedSale", "Bokförd försäljning",                   // 11
            "difference", "Differens"           // 12
    };

    /**
     * Konstruktor
     * @param list, lista med vouchers
     */
    public VoucherTableNodeFactory(List<Voucher> list) {
        this.list = list;
    }

    protected boolean createKeys(List<Voucher> list) {
        // The parameter shadows the field, so this.list is the stored voucher list; returning true
        // marks the keys complete.
        list.addAll(this.list);
        return true;
    }

    @Override
    protected Node createNodeForKey(Voucher key) {
        return new VoucherNode(key);
    }

    /**
     * getPropertyColumns, getmetoden för kolumner egenskaperna.
     * @return 
     */
    public static String[] getPropertyColumns() {
        // Returns the shared static array itself, so changes made through it reach every later
        // caller.
        return propertyColumns;
    }
}
