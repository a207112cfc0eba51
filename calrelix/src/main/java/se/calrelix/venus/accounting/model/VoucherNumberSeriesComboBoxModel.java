/*
 * Combo box model over voucher number series that keeps its own list and selection instead of the
 * base model's storage. setContent replaces the list and selects its first element. An empty list
 * is replaced by a single blank series, so there is always something to select. setSelectedItem
 * matches by label rather than by identity.
 */
package se.calrelix.venus.accounting.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import se.calrelix.venus.core.domain.VoucherNumberSeries;

public class VoucherNumberSeriesComboBoxModel extends DefaultComboBoxModel {
    
    private List<VoucherNumberSeries> content = new ArrayList<VoucherNumberSeries>();
    private VoucherNumberSeries selected = null;

    public VoucherNumberSeriesComboBoxModel() {
    }

    public VoucherNumberSeriesComboBoxModel(List<VoucherNumberSeries> elements) {
        setContent(elements);
    }

    public void setContent(List<VoucherNumberSeries> content) {

        // If the new list holds the same series as the current one, the current list and selection
        // are kept and no event fires. A null list throws.
        if (this.content.containsAll(content) && content.containsAll(this.content) && !content.isEmpty()) {
            return;
        }

        // Stored by reference, so later changes to the caller's list show in the model.
        this.content = content;

        if (this.content.isEmpty()) {
            List<VoucherNumberSeries> empty = new ArrayList<VoucherNumberSeries>();
            // The blank series keeps get(0) and the selection valid for an empty input.
            empty.add(new VoucherNumberSeries("", ""));
            this.content = empty;

        }

        // Whenever the list actually changes, the selection resets to the first element, even if
        // the previous selection is still in the new list.
        selected = this.content.get(0);

        fireContentsChanged(this, 0, getSize() - 1);
    }
    
    @Override
    public void setSelectedItem(Object anObject) {
        // Null is ignored and the current selection is kept.
        if (anObject == null) {
            return;
        }

        for (VoucherNumberSeries number : content) {
            // The first series with an equal label wins; an unmatched label leaves the selection
            // unchanged, and an object that is not a VoucherNumberSeries throws a
            // ClassCastException.
            if (number.getLabel().equals(((VoucherNumberSeries) anObject).getLabel())) {
                selected = number;
                return;
            }
        }
    }

    @Override
    public Object getSelectedItem() {
        return selected;
    }

    @Override
    public int getSize() {
        return content.size();
    }

    @Override
    public Object getElementAt(int index) {
        return content.get(index);
    }
}
