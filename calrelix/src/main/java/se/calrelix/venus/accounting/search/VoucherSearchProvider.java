/*
 * Answers quick-search requests with vouchers from the active session's financial year, collected
 * in up to three passes: voucher text, then transaction text, then transaction amount when the
 * query parses as a number. A later pass runs only while the combined list holds fewer than ten
 * vouchers, and each pass asks the voucher service for at most ten, so the total can exceed ten.
 * Each hit becomes a VoucherAction that shares the whole result list. Picking a hit publishes that
 * list as a filter and opens the chosen voucher for editing.
 */
package se.calrelix.venus.accounting.search;

import java.util.ArrayList;
import java.util.List;

import org.netbeans.spi.quicksearch.SearchProvider;
import org.netbeans.spi.quicksearch.SearchRequest;
import org.netbeans.spi.quicksearch.SearchResponse;

import se.calrelix.venus.accounting.lookup.VoucherContexts;
import se.calrelix.venus.accounting.lookup.VoucherSearchContexts;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Voucher;

/**
 * Voucher search provider. Searches on voucher text, transaction text and transaction amount.
 */
public class VoucherSearchProvider implements SearchProvider {

    /**
     * Method is called by infrastructure when search operation was requested.
     * It should evaluate request and create response.
     * Does nothing unless there is an active session with a financial year.
     */
    @Override
    public void evaluate(SearchRequest request, SearchResponse response) {
        // Both checks must come before any lookup, because the finder methods below read the
        // active session and its financial year id without checking either.
        if(HandlerFactory.getSessionHandler().getActiveSession() == null || HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId() == null) return;
        List<Voucher> vouchers = findVouchersByText(request);
        // Example: 4 hits on voucher text leave room, so transaction-text hits are appended; if
        // that brings the list to 12, the amount search is skipped entirely.
        if (vouchers.size() < 10) {
            vouchers.addAll(findVouchersByTransactionText(request));
        }
        if (vouchers.size() < 10) {
            vouchers.addAll(findVouchersByTransactionAmount(request));
        }

        // Every action gets the same list instance, so picking any hit filters by all results
        // shown, not just the one chosen.
        for (Voucher voucher : vouchers) {
            VoucherAction voucherAction = new VoucherAction(vouchers, voucher);
            response.addResult(voucherAction, voucher.getName() + " " + voucher.getText());
        }
    }

    private List<Voucher> findVouchersByText(SearchRequest request) {
        // The query is wrapped in percent wildcards so the contains-style lookup matches it
        // anywhere in the text, e.g. "rent" becomes "%rent%".
        return HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().findTopNByFinancialYearIdAndContains(10, HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId(), "%" + request.getText() + "%");
    }

    private List<Voucher> findVouchersByTransactionText(SearchRequest request) {
        return HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().findTopNByFinancialYearIdAndTransactionTextContains(10, HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId(), "%" + request.getText() + "%");
    }

    private List<Voucher> findVouchersByTransactionAmount(SearchRequest request) {
         // The first parse only tests the text: a non-numeric query such as "rent" yields an empty
         // list instead of an exception, while "1250.50" passes and is parsed again for the
         // lookup.
         try {
            Double.valueOf(request.getText());
         } catch (Exception e) {
             return new ArrayList<>();
         }
        return HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().findTopNByFinancialYearIdAndTransactionAmount(10, HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId(), Double.valueOf(request.getText()));
    }

    private class VoucherAction implements Runnable {
        private final List<Voucher> vouchers;
        private final Voucher voucher;
        
        public VoucherAction(List<Voucher> vouchers, Voucher voucher) {
            this.vouchers = vouchers;
            this.voucher = voucher;
        }

        @Override
        public void run() {
            VoucherSearchContexts.getInstance().publishVoucherToFilterBy(vouchers);
            VoucherContexts.getInstance().setVoucherToEdit(voucher);
        }
    }
}
