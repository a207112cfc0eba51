package se.calrelix.venus.core.domain.timeline;

/**
 * The kind of record a timeline event concerns.
 */
public enum DomainType {
    ORGANISATION,
    FINANCIAL_YEAR,
    VOUCHER,
    INVOICE
}
