/*
 * Names fixed ranges of account numbers, each stored as a "from-to" string such as "3000-3999"
 * together with a flag set by the two-argument constructor. Spans overlap and nest, e.g. RESULT
 * 1000-2999 contains EQUITY 2000-2099 and TOTAL_ASSETS 1000-1999, so one account number can fall
 * in several constants.
 */
package se.calrelix.venus.accounting.support;

/**
 * Predefined account spans.
 * Given as a starting account and ending account with -
 * between, i.e 3000-3999, covering any
 * accounts with account numbers between the given span.
 * 
 */
public enum AccountSpan {

    TAX("8900-8989", true),
    WRITEOFFS("7700-7899", true),
    FINANCIAL_INCOMES_AND_EXPENSES("8000-8699", true),
    CURRENT_LIABILITIES("2400-2999"),
    LONG_TERM_LIABILITIES("2300-2399"),
    COST_OF_MATERIAL_AND_GOODS("4000-4999", true),
    NET_TURNOVER("3000-3499", true),
    UNTAXED_RESERVES_AND_PROVISIONS("2100-2299"),
    OTHER_ENTRIES("8700-8899", true),
    OTHER_OPERATING_INCOME("3500-3999", true),
    OTHER_OPERATING_EXPENSES_1("5000-6999", true),
    OTHER_OPERATING_EXPENSES_2("7900-7999", true),
    COSTS_OF_PERSONNEL("7000-7699", true),
    RESULT("1000-2999", true),
    EQUITY("2000-2099"),
    FIXED_ASSETS("1000-1399"),
    STOCK_AND_WORK_IN_PROGRESS("1400-1499"),
    ACCOUNTS_RECEIVABLES("1500-1599"),
    OTHER_SHORT_TERM_RECEIVABLES("1600-1899"),
    LIQUID_RESOURCES("1900-1999"),
    TOTAL_ASSETS("1000-1999"),
    OPERATING_PROFIT_OR_LOSS_AFTER_WRITEOFFS("3000-7899", true),
    NET_PROFIT_OR_LOSS_FOR_THE_YEAR("8700-8989", true);

    
    private String span;
    private boolean signed;
    
    /**
     * Delegates with signed set to false, so constants given only a span, such as EQUITY or
     * FIXED_ASSETS, report isSigned() as false.
     */
    private AccountSpan(String span) {
        this(span, false);
    }
    
    private AccountSpan(String span, boolean signed) {
        this.span = span;
        this.signed = signed;
    }
    
    /**
     * Returned as the raw string, so callers must split on the dash themselves to get the two
     * bounds.
     */
    public String getSpan() {
        return span;
    }
    
    public boolean isSigned() {
        return signed;
    }
}
