/*
 * Before JPA inserts or updates a Voucher, a substituted voucher that still has a number series is
 * unlinked from that series on both sides.
 */
package se.calrelix.venus.core.domain.event;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import se.calrelix.venus.core.domain.Voucher;

public class VoucherSaveListener {

    @PreUpdate
    @PrePersist
    public void checkAccountCoupling(Voucher voucher){

        if(voucher.isSubstituted() && voucher.getVoucherNumberSeries() != null){
            // Remove voucher from voucher number series.
            voucher.getVoucherNumberSeries().getVouchers().remove(voucher);
            // Once the link is cleared, later saves of the same voucher skip this step.
            voucher.setVoucherNumberSeries(null);
        }
    }
}
