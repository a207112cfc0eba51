package se.calrelix.venus.accounting.gui.support;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.TransactionRecord;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.support.AccountSequencer;
import se.digitman.util.DateUtilities;

/**
 * Derives, per voucher, the sale implied by the booked VAT and the sale booked on the sales tax
 * accounts. Results are kept in maps keyed by voucher id until the next getVouchersWithDifference
 * call.
 */
class VatTransactionControlProcessor
{	
	 /**
	  * Keys that pick the map setVat writes to; they only need to be distinct.
	  */
	 private static final int VAT25 = 0;
	 private static final int VAT12  = 1;
	 private static final int VAT6 = 2;

	 private List<Voucher> vouchers;
	 List<Voucher> vouchersWithDifference;
	
	private List<Account> A05;  
	private List<Account> A06; 
	private List<Account> A07;
	private List<Account> A08;
	
	private List<Account> B10;
	private List<Account> B11;  
	private List<Account> B12; 
	
	private List<Account> C20;
	private List<Account> C21;
	private List<Account> C22;
	private List<Account> C23;  
	private List<Account> C24;
	
	
	private List<Account> D30;
	private List<Account> D31;
	private List<Account> D32; 

	/**
	 * All result maps are replaced in init, so they hold only the most recent run's values.
	 */
	private Map<Long,Double> vat25map = new HashMap<Long, Double>();
	private Map<Long,Double> vat12map = new HashMap<Long, Double>();
	private Map<Long,Double> vat6map= new HashMap<Long, Double>();
	private Map<Long,Double> calcMap= new HashMap<Long, Double>();
	private Map<Long,Double> bookedMap= new HashMap<Long, Double>();
	
	 public  VatTransactionControlProcessor()
	 {
	 }
	 
	 /**
	  * Collects the non-substituted vouchers within the date interval whose calculated sale (derived from the VAT
	  * booked on the tax accounts "10", "11", "12", "30", "31", "32") differs by more than 1 from the booked sale
	  * (tax accounts "05"-"08" and "20"-"24").
	  * @param financialYear the financial year whose accounts are used
	  * @param startDate start of the date interval
	  * @param endDate end of the date interval
	  * @return List of vouchers with a difference between the total calculated sale and the total booked sale
	  */

	public  List<Voucher> getVouchersWithDifference(FinancialYear financialYear, Date startDate, Date endDate)
	{
		// Must run first: it rebuilds the account lists and drops the results of any earlier call.
		init(financialYear);
		vouchersWithDifference= new ArrayList<Voucher>();
		vouchers= HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().findAll();
		for (Voucher v : vouchers)
		{	
			if (!v.isSubstituted() && isInDateInterval(startDate, endDate, v.getDate()))
			{
				// Multiplying the VAT by 100/rate gives the sale it was charged on: 250 at 25%
				// gives 1000, 120 at 12% gives 1000, 60 at 6% gives 1000. The 100D keeps the
				// division in double; int 100/12 would be 8.
				Double calculatedSale = getCalculatedSaleInAccountList (v, B10, 4D, VAT25);
				calculatedSale =  calculatedSale +  getCalculatedSaleInAccountList (v, B11, 100D/12, VAT12);
				calculatedSale = calculatedSale +  getCalculatedSaleInAccountList (v, B12, 100D/6, VAT6);
				calculatedSale = calculatedSale +  getCalculatedSaleInAccountList (v, D30, 4D, VAT25);
				calculatedSale = calculatedSale +  getCalculatedSaleInAccountList (v, D31, 100D/12, VAT12);
				calculatedSale =  calculatedSale + getCalculatedSaleInAccountList (v, D32, 100D/6, VAT6);
				// Stored for every voucher in the interval, not only those with a difference, so
				// the getters answer for all of them.
				calcMap.put(v.getId(), calculatedSale);

				Double bookedSale = getBookedSaleInAccountList (v, A05);
				bookedSale = bookedSale +  getBookedSaleInAccountList (v, A06);
				bookedSale = bookedSale + getBookedSaleInAccountList (v, A07);
				bookedSale = bookedSale + getBookedSaleInAccountList (v, A08);
				bookedSale = bookedSale +  getBookedSaleInAccountList (v, C20);
				bookedSale = bookedSale + getBookedSaleInAccountList (v, C21);
				bookedSale = bookedSale +  getBookedSaleInAccountList (v, C22);
				bookedSale = bookedSale + getBookedSaleInAccountList (v, C23);
				bookedSale = bookedSale + getBookedSaleInAccountList (v, C24);
				bookedMap.put(v.getId(), bookedSale);

				// Signs are dropped so debit and credit bookings compare equal, and a gap of up to
				// 1 counts as rounding. Example: calculated 1000.40 and booked -1000 give 0.40,
				// which is not flagged.
				if (Math.abs(Math.abs(calculatedSale) - Math.abs(bookedSale))> 1)
				{
					vouchersWithDifference.add(v);
				}
			}
		}
		return vouchersWithDifference;
	}

	private void init(FinancialYear financialYear) 
	{
		List<Account> acountingPlanAccounts =HandlerFactory.getSessionHandler().getActiveSession().getAccountService().findAccountsByFinancialYearId(financialYear.getId());
		Map<String, String> allTaxAccountsAsMap = HandlerFactory.getSessionHandler().getActiveSession().getTaxAccountService().getAllTaxAccountsAsMap();
		if (allTaxAccountsAsMap.isEmpty())
		{
			HandlerFactory.getSessionHandler().getActiveSession().getTaxAccountService().populateTaxAccounts();
			allTaxAccountsAsMap = HandlerFactory.getSessionHandler().getActiveSession().getTaxAccountService().getAllTaxAccountsAsMap();
		}
		AccountSequencer sequencer = new AccountSequencer(acountingPlanAccounts);
		
		// Each list holds the accounting-plan accounts the sequencer returns for the account spec
		// mapped to that tax account code.
		A05 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("05")});  
		A06 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("06")}); 
		A07 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("07")});
		A08 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("08")});

		B10 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("10")});
		B11 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("11")});  
		B12 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("12")}); 

		C20 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("20")});
		C21 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("21")});
		C22 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("22")});
		C23 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("23")});
		C24 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("24")});

		D30 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("30")});
		D31 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("31")});
		D32 = sequencer.getAccounts(new String[]{allTaxAccountsAsMap.get("32")});
		
		// Clear the values of earlier calls
		vat25map = new HashMap<Long, Double>();
		vat12map = new HashMap<Long, Double>();
		vat6map= new HashMap<Long, Double>();
		calcMap = new HashMap<Long, Double>();
		 bookedMap = new HashMap<Long, Double>();
	}
	 
	 private Double getBookedSaleInAccountList (Voucher voucher, List<Account> accounts)
	 {
		 Double bookedSale = 0.0;
		 for (Account a : accounts)
		 {
			 // Only the first record on each account counts; further records on the same account
			 // in the voucher are ignored.
			 if (getTransactionRecordWithAccountInVoucher(a, voucher) != null) 
			 {
					TransactionRecord tr = getTransactionRecordWithAccountInVoucher(a, voucher);
					bookedSale += tr.getAmount();
			 }
		 }
		 return bookedSale;
	 }

	 private Double getCalculatedSaleInAccountList (Voucher voucher, List<Account> accounts, Double multiple, int vatKey)
	 {
		 Double calculatedSale = 0D;
		 for (Account a : accounts)
		 {
			 if (getTransactionRecordWithAccountInVoucher(a, voucher) != null) 
			 {
					TransactionRecord tr = getTransactionRecordWithAccountInVoucher(a, voucher);
					calculatedSale += tr.getAmount()*multiple;
					// One value per voucher and rate. A later account, or the D list after the B
					// list, overwrites the earlier amount.
					setVat(vatKey, voucher, tr); // Remembered for the getVat methods
			 }
		 }
		 return calculatedSale;
	 }

	private void setVat(int vatKey,
			Voucher voucher,
			TransactionRecord transactionRecord) 
	{
		if (vatKey == VAT25)
		{
			vat25map.put(voucher.getId(), Math.abs(transactionRecord.getAmount()));
		}
		else if (vatKey == VAT12)
		{
			vat12map.put(voucher.getId(), Math.abs(transactionRecord.getAmount()));
		}
		if (vatKey == VAT6)
		{
			vat6map.put(voucher.getId(), Math.abs(transactionRecord.getAmount()));
		}
	}
	/**
	 * Gets the VAT of this voucher
	 * @param voucher
	 * @return VAT, or 0 if none
	 */
	public  Double getVat25(Voucher voucher)
	{
		return vat25map.containsKey(voucher.getId()) ? vat25map.get(voucher.getId()) : 0D;
	}
	
	/**
	 * Gets the VAT of this voucher
	 * @param voucher
	 * @return VAT, or 0 if none
	 */
	public  Double getVat12(Voucher voucher)
	{
		return vat12map.containsKey(voucher.getId()) ? vat12map.get(voucher.getId()) : 0D;
	}
		
	/**
	 * Gets the VAT of this voucher
	 * @param voucher
	 * @return VAT, or 0 if none
	 */
	public  Double getVat6(Voucher voucher)
	{
		return vat6map.containsKey(voucher.getId()) ? vat6map.get(voucher.getId()) : 0D;
	}
	
	/**
	 * Gets the calculated sale of this voucher
	 * @param voucher
	 * @return calculated sale, or 0 if none
	 */
	public  Double getCalculatedSale(Voucher voucher)
	{
		return calcMap.containsKey(voucher.getId()) ? calcMap.get(voucher.getId()) : 0D;
	}
	
	/**
	 * Gets the booked sale of this voucher
	 * @param voucher
	 * @return booked sale, or 0 if none
	 */
	public  Double getBookedSale(Voucher voucher)
	{
		return bookedMap.containsKey(voucher.getId()) ? bookedMap.get(voucher.getId()) : 0D;
	}
	
	/**
	 * Gets the difference calculated - booked of this voucher
	 * @param voucher
	 * @return difference
	 */
	public  Double getDifference(Voucher voucher)
	{
		// Signed, unlike the selection test: calculated 1000 and booked -1000 give 2000 here, yet
		// that voucher is not selected.
		return getCalculatedSale(voucher) - getBookedSale(voucher);
	}
	
	/**
	 * Gets the total difference calculated - booked sale of all vouchers with a difference in the date interval
	 * @param financialYear
	 * @param startDate
	 * @param endDate
	 * @return difference
	 */
	public  Double getTotalDifference(FinancialYear financialYear, Date startDate, Date endDate)
	{
		Double result = 0D;
		// Reruns the whole computation and replaces every stored per-voucher value.
		List<Voucher> vouchersToAdd = getVouchersWithDifference(financialYear, startDate, endDate);
		for (Voucher v : vouchersToAdd)
		{
			result =  result + getDifference(v);
		}
		return result;
	}

	  // Gets the first transactionRecord with includedAccount in VoucherToCheck, NULL if non existent.
	 private TransactionRecord getTransactionRecordWithAccountInVoucher(Account includedAccount, Voucher voucherToCheck)
	 {
		 List<TransactionRecord> trList = voucherToCheck.getTransactionRecords();
		 for (TransactionRecord tr : trList)
		 {
			 // Matching is by account number: each service call hands back its own Account copies.
			 if (tr.getAccount().getNumber().equals(includedAccount.getNumber()))
			 {
				 return tr;
			 }
		 }
		 return null;
	 }
	 
	 private boolean isInDateInterval (Date startDate, Date endDate, Date voucherDate) 
	 {
		  DateUtilities du = new DateUtilities(voucherDate);
		  Calendar c = Calendar.getInstance();
		  c.setTime(startDate); 
		  int startDOY = c.get(Calendar.DAY_OF_YEAR);
	     int startY = c.get(Calendar.YEAR);
	     c.setTime(endDate); 
	     int endDOY = c.get(Calendar.DAY_OF_YEAR);
	     int endY = c.get(Calendar.YEAR);
	     c.setTime(voucherDate); 
	     int voucherDOY = c.get(Calendar.DAY_OF_YEAR);
	     int voucherY = c.get(Calendar.YEAR);

		 // Both boundary days are inclusive by year and day of year, so the time of day on
		 // startDate or endDate never excludes a voucher dated that day. Other dates must pass the
		 // DateUtilities after/before check.
		 return ((startY == voucherY && startDOY == voucherDOY)
				 || 
				 (endY == voucherY && endDOY == voucherDOY)
				 || 
				 (du.after(startDate)  &&  du.before(endDate)));
	 }
}
