/*
 * Top tier of a report model: a header with a list of DocumentSubNode children, whose balances it
 * sums at each call instead of storing them, with closing taken as opening plus period.
 */
package se.calrelix.venus.accounting.document.assembler;

import java.util.ArrayList;
import java.util.List;

public class DocumentNode
{
	private String header;
	private List<DocumentSubNode> subNodes;
	
	
	public DocumentNode(String header)
	{
		this.header = header;
	}
	

	public String getHeader()
	{
		return header;
	}
	

	/**
	 * Keeps the header's case after an upper-case 'SUMMA', whereas DocumentSubNode lower-cases its
	 * header.
	 */
	public String getFooter()
	{
		return "SUMMA " + header;
	}
	
	
	public List<DocumentSubNode> getSubNodes()
	{
		return subNodes;
	}
	
	
	public void setSubNodes(List<DocumentSubNode> subNodes)
	{
		this.subNodes = subNodes;
	}
	
	
	/**
	 * Creates the list on first use, so a node filled only through this method never holds null.
	 */
	public void addSubNode(DocumentSubNode subNode)
	{
		if(subNodes == null)
			subNodes = new ArrayList<>();
		
		subNodes.add(subNode);
	}
	
	
	/**
	 * If no sub-node was ever added or set, the list is null and the loop throws
	 * NullPointerException.
	 */
	public double getOpeningBalance()
	{
		double result = 0D;
		
		for(DocumentSubNode subNode : subNodes)
			result+= subNode.getOpeningBalance();
		
		return result;
	}
	
	
	public double getPeriodBalance()
	{
		double result = 0D;
		
		for(DocumentSubNode subNode : subNodes)
			result+= subNode.getPeriodBalance();
		
		return result;
	}
	
	
	public double getClosingBalance()
	{
		return getOpeningBalance() + getPeriodBalance();
	}
		
	
}
