/*
 * Spring registers this under the name documentService; its one method builds the ledger from the
 * given arguments and returns it as text.
 */
package se.calrelix.venus.core.service;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.service.document.GeneralLedgerAssembler;

@Service("documentService")
public class DocumentServiceImpl implements DocumentService {

    /**
     * Generates a document with Huvudbokgsutdrag (general ledger) 
     */
    @Override
    public String getGeneralLedger(Organisation organisation, FinancialYear financialYear, Date beginDate, Date endDate, List<Account> accounts, boolean showHistory) {
        // A new GeneralLedgerAssembler is built for each call, so no assembler state carries over
        // between requests. The result of process() is turned into the returned String through
        // toString().
        return new GeneralLedgerAssembler(organisation, financialYear, beginDate, endDate, accounts, showHistory).process().toString();
    }

}
