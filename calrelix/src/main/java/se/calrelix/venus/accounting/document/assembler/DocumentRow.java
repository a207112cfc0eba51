/*
 * One account's row with a stored opening and period balance; the closing balance is their sum,
 * e.g. 1000 and -250 give 750.
 */
package se.calrelix.venus.accounting.document.assembler;

import se.calrelix.venus.core.domain.Account;

public class DocumentRow
{
	private Account account;
	private double openingBalance, periodBalance;

	public DocumentRow(Account account, double openingBalance, double periodBalance)
	{
		this.account = account;
		this.openingBalance = openingBalance;
		this.periodBalance = periodBalance;
	}

	public Account getAccount()
	{
		return account;
	}

	public double getOpeningBalance()
	{
		return openingBalance;
	}

	public double getPeriodBalance()
	{
		return periodBalance;
	}

	
	public double getClosingBalance()
	{
		return getOpeningBalance() + getPeriodBalance();
	}
	
	
}
