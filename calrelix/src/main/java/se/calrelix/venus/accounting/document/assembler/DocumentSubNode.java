/*
 * Middle tier of the report model: a sub header with a list of DocumentRow entries, whose opening
 * and period balances it sums at each call and adds together for the closing balance.
 */
package se.calrelix.venus.accounting.document.assembler;

import java.util.ArrayList;
import java.util.List;

public class DocumentSubNode
{
	private String subHeader;
	private List<DocumentRow> dataRows;
	
	
	public DocumentSubNode(String subHeader)
	{
		this.subHeader = subHeader;
	}
	

	public String getSubHeader()
	{
		return subHeader;
	}
	

	public String getSubFooter()
	{
		// Lower-cases the header, so 'Fordringar' becomes 'Summa fordringar'.
		return "Summa " + subHeader.toLowerCase();
	}
	
	
	public List<DocumentRow> getDocumentRows()
	{
		return dataRows;
	}
	
	
	public void setDocumentRows(List<DocumentRow> dataRows)
	{
		this.dataRows = dataRows;
	}
	
	
	public void addDocumentRow(DocumentRow row)
	{
		if(dataRows == null)
			dataRows = new ArrayList<>();
		
		dataRows.add(row);
	}
	
	
	/**
	 * An empty list gives 0, but if no row was ever added or set the list is null and the loop
	 * throws NullPointerException.
	 */
	public double getOpeningBalance()
	{
		double result = 0D;
		
		for(DocumentRow row : dataRows)
			result+= row.getOpeningBalance();
		
		return result;
	}
	
	
	public double getPeriodBalance()
	{
		double result = 0D;
		
		for(DocumentRow row : dataRows)
			result+= row.getPeriodBalance();
		
		return result;
	}
	
	
	public double getClosingBalance()
	{
		return getOpeningBalance() + getPeriodBalance();
	}
		

}
