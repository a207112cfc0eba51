package se.calrelix.venus.core.domain.event;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;

public class TransactionRecordSaveListener {

    @PreUpdate
    @PrePersist
    public void checkAccountCoupling(TransactionRecord record){

        // Runs only for an unsaved account. A substituted voucher has left its number series, so
        // the plan is found through the newest version of the voucher.
        if(record.getAccount().getId() == null){
            Voucher voucher = record.getVoucher();
            while(voucher.getVoucherNumberSeries() == null){
                voucher = voucher.getNewerVoucher();
            }
            AccountingPlan accountingPlan = voucher
                    .getVoucherNumberSeries().getFinancialYear().getAccountingPlan();

            Account attachedAccount = accountingPlan.getAccount(record.getAccount().getNumber());

            // Reuses the plan's account with that number instead of inserting a duplicate.
            if(attachedAccount == null){
                record.getAccount().setAccountingPlan(accountingPlan);
            }else{
                record.setAccount(attachedAccount);
            }

        }
    }
}
