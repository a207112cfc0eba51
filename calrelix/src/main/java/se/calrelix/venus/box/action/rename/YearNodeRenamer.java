/*
 * Edits a year node whose name holds a begin date and an end date joined by the field separator.
 * rename fills a dialog with the parsed dates. It rejects a new range that is reversed, leaves out
 * existing vouchers, or is not shorter than eighteen months. It asks for confirmation when the
 * range is not an exact year. Once accepted, both dates are written as XML attributes and the name
 * is rebuilt in the same format.
 */
package se.calrelix.venus.box.action.rename;

import java.util.Date;

import se.calrelix.venus.box.gui.FinancialYearNodeDialog;
import se.calrelix.venus.box.node.AbstractBoxNode;
import se.calrelix.venus.box.node.YearNode;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.util.DateUtilities;

public class YearNodeRenamer extends AbstractNodeRenamer {
	
	public YearNodeRenamer(AbstractBoxNode node) {
		super(node);	
	}

	public void rename() {
		FinancialYearNodeDialog dialog = FinancialYearNodeDialog.getInstance();
		// The name must contain the separator: part 0 is read as the start and part 1 as the end.
		// Without the separator, index 1 fails.
		Date begins = new  DateUtilities(getNode().getName().split(AbstractBoxNode.getFieldSeparator())[0]).get();
		Date ends = new  DateUtilities(getNode().getName().split(AbstractBoxNode.getFieldSeparator())[1]).get();

		dialog.setBegins(begins);
		dialog.setEnds(ends);
		dialog.setVisible(true);
			
		// Nothing changes when the dialog returns no changed result.
		if (dialog.getResultChanged()) {
			begins = dialog.getBegins();
			ends = dialog.getEnds();
			boolean performChange = true;
				

			// The checks run in order, and only the first failing one is reported.
			if (ends.before(begins)) {
				performChange = false;
				VenusDialog.showMessageDialog("Startdatum måste ligga före slutdatum.");
			} else if (!checksAgainstVoucherDates(begins, ends)) {
				performChange = false;
				VenusDialog.showMessageDialog("Det finns verifikationer som ligger utanför datumspannet.");
			} else if (!isWithinMaxLimit(begins, ends)) {
				performChange = false;
				VenusDialog.showMessageDialog("Ett räkenskapsår får inte omfatta mer än 18 månader.");
			}
				
			if (performChange) {
				
				// The first prompt is for a range shorter than a year but not exact, e.g.
				// 2020-01-01 to 2020-06-30. The second prompt is for a range of a year or more but
				// under eighteen months, e.g. 2020-01-01 to 2021-03-31.
				if (isWithinDateLimit(begins, ends) && yearIsBroken(begins, ends))
					performChange = VenusDialog.Result.YES.equals(VenusDialog.showYesNoDialog("<html>Ett räkenskapsår måste vara på tolv månader <br/>om du inte tänker byta räkenskapsår. <br/>Vill du utföra ändringen och fortsätta?</html>"));
				else if (!isWithinDateLimit(begins, ends) && isWithinMaxLimit(begins, ends)) 
					performChange = VenusDialog.Result.YES.equals(VenusDialog.showYesNoDialog("<html>Du får bara ha ett räkenskapsår som överstiger <br/>tolv månader om det är organisationens <b>första</b> räkenskapsår.<br/>Vill du utföra ändringen och fortsätta?</html>"));
			}
			
			// The attributes and the displayed name are updated together, so they stay in the same
			// separator format.
			if (performChange) { 
				getNode().getXmlNode().addAttribute("begins", new DateUtilities(begins).toString());
				getNode().getXmlNode().addAttribute("ends", new DateUtilities(ends).toString());
				getNode().setName(new DateUtilities(begins).toString() + AbstractBoxNode.getFieldSeparator() + new DateUtilities(ends).toString()); 
			}
		}
	}
	
	/**
	 * The new period must include every existing voucher date. Both ends are inclusive. A year
	 * without vouchers has no date to include.
	 */
	private boolean checksAgainstVoucherDates(Date begins, Date ends) {
		Date firstVoucherDate = ((YearNode)getNode()).getFirstExistingDate(); 
		Date lastVoucherDate = ((YearNode)getNode()).getLastExistingDate(); 
		return firstVoucherDate == null || ((begins.before(firstVoucherDate) || begins.equals(firstVoucherDate))
				&& (ends.after(lastVoucherDate) || ends.equals(lastVoucherDate)));
	}

	private boolean isWithinMaxLimit(Date begins, Date ends) {
		// The test is strictly after, so the end must fall before the date eighteen months on. A
		// start of 2020-01-01 allows ends up to 2021-06-30.
		return new DateUtilities(begins).addMonths(18).after(ends);
	}
	
	private boolean isWithinDateLimit(Date begins, Date ends) {
		// True when the end lies after the start and before the same date one year later. A start
		// of 2020-01-01 admits ends from 2020-01-02 to 2020-12-31.
		return isWithinMaxLimit(begins, ends) && new DateUtilities(begins).before(ends) && new DateUtilities(begins).addYears(1).after(ends);
	}
	
	private boolean yearIsBroken(Date begins, Date ends) {
		// An exact year means the day after the end equals the start plus one year. So 2020-01-01
		// to 2020-12-31 is not broken.
		return !new DateUtilities(begins).addYears(1).equals(new DateUtilities(ends).addDays(1));
	}		
	
}
