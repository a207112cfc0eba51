package se.calrelix.venus.core.domain.event;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.domain.TransactionRecord;

public class TransactionRecordSaveListener {

    @PreUpdate
    @PrePersist
    public void checkAccountCoupling(TransactionRecord record){

        // Runs only for an unsaved account. The voucher, its number series and its financial year
        // must all be set.
        if(record.getAccount().getId() == null){
            AccountingPlan accountingPlan = record.getVoucher()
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
