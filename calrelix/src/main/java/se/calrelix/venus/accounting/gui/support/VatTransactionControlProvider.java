/*
 * Holds one lazily created shared processor, so VAT figures from its latest
 * getVouchersWithDifference run stay readable per voucher.
 */
package se.calrelix.venus.accounting.gui.support;

public class VatTransactionControlProvider extends VatTransactionControlProcessor
{
	 private static VatTransactionControlProvider INSTANCE = null;
	
	 private VatTransactionControlProvider()
	 {
	 }
	
	 public static VatTransactionControlProvider getInstance()
	 {
		 if (INSTANCE == null)
		 {
			INSTANCE = new VatTransactionControlProvider()	;
		 }
		 return INSTANCE;
	 }
}
