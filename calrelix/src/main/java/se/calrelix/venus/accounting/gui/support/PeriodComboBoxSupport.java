/*
 * Fills a period combo box with "start - end" date-range strings chosen by the organisation's VAT
 * period kind, and later parses the selected string back into dates or period indices. Monthly VAT
 * gives one entry per period, and three-month VAT gives one entry per calendar quarter the periods
 * reach. Any other kind gives a single entry from the first start to the last end. The index
 * getters match the selected text against the names of the active financial year's periods, loaded
 * once in the constructor. All getters rely on the combo holding entries in the format
 * getComboBoxModel builds.
 */
package se.calrelix.venus.accounting.gui.support;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.AccountingPeriod;
import se.calrelix.venus.core.domain.meta.OrganisationVatPeriod;
import se.digitman.util.DateUtilities;

/**
 * Utility class for handling period combo box models based on the vat period. 
 */
public class PeriodComboBoxSupport {


	
	private final List<AccountingPeriod> periods;
	private final JComboBox periodCombo;
	private final OrganisationVatPeriod vatPeriod;
	
	/**
	 * Loaded from the session's active financial year and used only by getIndex; it need not be
	 * the same list as periods.
	 */
	private List<AccountingPeriod> accountingPeriods;
	
	
	
	public PeriodComboBoxSupport(List<AccountingPeriod> periods, JComboBox periodCombo, final OrganisationVatPeriod vatPeriod) {
		this.periods = periods;
		this.periodCombo = periodCombo;
		this.vatPeriod = vatPeriod;
		
		this.accountingPeriods =  HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService()
		.find(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId()).getAccountingPeriods(); 
	}
	/**
	 * Returns a comboboxmodel based on what kind of period the organisation has for their vat reporting needs.
	 */
	public ComboBoxModel getComboBoxModel() {
		
		List content = new ArrayList();
		// vatPeriod must be non-null here, unlike in the index getters, which return fallback
		// indices for null.
		if ( vatPeriod.equals(OrganisationVatPeriod.MONTH_VAT)) {
			for (AccountingPeriod period : periods) {
				content.add(new DateUtilities(period.getStart()).toString() + " - " + new DateUtilities(period.getEnd()).toString());
			}
		} else if ( vatPeriod.equals(OrganisationVatPeriod.THREE_MONTH_VAT)){
			content.addAll(getThreeMonthPeriodComboAlternatives());
		} else {
			// Needs at least one period, since get(0) throws on an empty list.
			content.add(new DateUtilities(periods.get(0).getStart()).toString() + " - " + new DateUtilities(periods.get(periods.size()-1).getEnd()) .toString());
		}
		return (ComboBoxModel) new DefaultComboBoxModel(content.toArray());
	}
	
	private List getThreeMonthPeriodComboAlternatives() {
		List content = new ArrayList();

		String comboAlt;
		Integer comboBoxIndex = 0;
		int i = 0;
		// Each entry spans the quarter containing period i's start, then i jumps past the
		// remaining periods of that quarter, taking each period as one month.
		while (i < periods.size()) { 
				comboAlt = new DateUtilities(periodStart(periods.get(i).getStart())).toString() +
						   " - " +
				           new DateUtilities(periodEnd(periods.get(i).getStart())) .toString();
				content.add(comboAlt);
				i += nextPeriodIndex(i);
				comboBoxIndex++;
		}
		return content;
	}

	/**
	 * Returns the next 3 month period index, relative param periodIndex
	 */
	private int nextPeriodIndex(final int periodIndex) {
		int index = 1;
		Calendar cal = Calendar.getInstance();
		cal.setTime(periods.get(periodIndex).getStart());
		// Counts months up to the next quarter boundary, giving 1 to 3. A January start (month 0)
		// reaches 3 % 3 == 0 at i = 3 and returns 3; a March start (month 2) returns 1.
		for (int i = 1; i < 4; i++) { 
			if (((cal.get(Calendar.MONTH)+i) % 3) == 0) { 
				break;
			} else {
				index++;
			}
		}
		return index;
	}
	
	
	/**
	 * Returns the start date of the three month period, given the date is somewhere within it
	 */
	private Date periodStart(Date startDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		// Calendar months are 0-based. June (5) and September (8) also satisfy the next branch's
		// test but take the earlier branch, since it is checked first. The time of day is kept;
		// only the month and day change, so 17 May gives 1 April of the same year.
		if (0 <= cal.get(Calendar.MONTH) && (cal.get(Calendar.MONTH) <= 2)) {
				// Jan, Feb, Mar
				cal.set(Calendar.MONTH, 0);
				cal.set(Calendar.DAY_OF_MONTH, 1);
		} else if (3 <= cal.get(Calendar.MONTH) && (cal.get(Calendar.MONTH) <= 5)) {
				// Apr, May, Jun
				cal.set(Calendar.MONTH, 3);
				cal.set(Calendar.DAY_OF_MONTH, 1);
		} else if (5 <= cal.get(Calendar.MONTH) && (cal.get(Calendar.MONTH) <= 8)) {
			// Jul, Aug, Sep
			cal.set(Calendar.MONTH, 6);			
			cal.set(Calendar.DAY_OF_MONTH, 1);

		} else if (8 <= cal.get(Calendar.MONTH) && (cal.get(Calendar.MONTH) <= 11)) {
			// Oct, Nov, Dec
			cal.set(Calendar.MONTH, 9);
			cal.set(Calendar.DAY_OF_MONTH, 1);
		}
		return cal.getTime();
	}
	
	/**
	 * Returns the end date of the three month period, given the date is somewhere within it
	 */
	private Date periodEnd(Date startDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		if (0 <= cal.get(Calendar.MONTH) && (cal.get(Calendar.MONTH) <= 2)) {
				// Jan, Feb, Mar
				cal.set(Calendar.MONTH, 3);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				// Moves to the first day of the next quarter and steps back one day of the year,
				// so Jan–Mar gives 31 March and leap years need no special case.
				cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - 1);
			
		} else if (3 <= cal.get(Calendar.MONTH) && (cal.get(Calendar.MONTH) <= 5)) {
				// Apr, May, Jun
				cal.set(Calendar.MONTH, 6);			
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - 1);
				
		} else if (5 <= cal.get(Calendar.MONTH) && (cal.get(Calendar.MONTH) <= 8)) {
			// Jul, Aug, Sep
			cal.set(Calendar.MONTH, 9);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - 1);
			
		} else if (8 <= cal.get(Calendar.MONTH) && (cal.get(Calendar.MONTH) <= 11)) {
			// Oct, Nov, Dec
			cal.set(Calendar.MONTH, 11);			
			// The last quarter is set to 31 December directly, because the next quarter would
			// start in the following year.
			cal.set(Calendar.DAY_OF_MONTH, 31);

		}
			return cal.getTime();
	}
	
	/**
	 * Returns the first period whose name is a prefix of the given text, or 0 when none matches.
	 */
	private int getIndex(String selection) {
		
		for (int i = 0; i < accountingPeriods.size(); i++) {
			if (selection.startsWith(accountingPeriods.get(i).getName())) {
				return i;
			} 
		}
		return 0;
		
	}
	/**
	 * Get the start period index
	 */
	public int getStartPeriodIndex() {
		if (vatPeriod != null) {
			if (vatPeriod.equals(OrganisationVatPeriod.MONTH_VAT)) {
				return periodCombo.getSelectedIndex();
			} else if (vatPeriod.equals(OrganisationVatPeriod.THREE_MONTH_VAT)) {
				// Takes the text before " - " with its dashes removed, so it can be compared
				// against period names.
				String selectionFirstDate = periodCombo.getSelectedItem().toString().substring(0,periodCombo.getSelectedItem().toString().indexOf(" - ")).replaceAll("-", "");
				return getIndex(selectionFirstDate);
			} else {
				return 0;
			}
		} else {
			return 0;
		}
		
		
	}
	/**
	 * Get the end period index
	 */
	public int getEndPeriodIndex() {
		if (vatPeriod != null) {
			if (vatPeriod.equals(OrganisationVatPeriod.MONTH_VAT)) {
				// Start and end form a half-open range, so a monthly selection covers exactly one
				// period.
				return periodCombo.getSelectedIndex()+1;
			} else if (vatPeriod.equals(OrganisationVatPeriod.THREE_MONTH_VAT)) {
				// The substring begins at " - " itself; removing dashes and trimming leaves just
				// the end date's digits. The + 1 makes the end index exclusive.
				String selectionEndDate =periodCombo.getSelectedItem().toString().substring((periodCombo.getSelectedItem().toString().indexOf(" - "))).replaceAll("-", "").trim();
				return getIndex(selectionEndDate) + 1;
			} else {
				// Any other VAT kind covers the whole year, from index 0 up to the number of
				// periods in the active financial year.
				return HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPeriods().size();
			}
		} else {
			return 1;		
		}
		
	}
	
	/**
	 * Returns the date part from the combo box selection
	 */
	public Date getSelectedStartDate() {
		String selection = null;
		if (periodCombo.getSelectedItem() != null) {
			selection = periodCombo.getSelectedItem().toString();
		} else {
			// With nothing selected the first model entry is used; an empty model fails here.
			selection = periodCombo.getModel().getElementAt(0).toString();
		}
		
		return (new DateUtilities(selection.substring(0, selection.indexOf(" - ")))).get();
	}
	/**
	 * Returns the date part from the combo box selection
	 */
	public Date getSelectedEndDate() {
		String selection = null;
		if (periodCombo.getSelectedItem() != null) {
			selection = periodCombo.getSelectedItem().toString();
		} else {
			selection = periodCombo.getModel().getElementAt(0).toString();
		}
		
		// The + 3 skips the three characters of " - ".
		return (new DateUtilities(selection.substring(selection.indexOf(" - ")+3))).get();
	}
	


	
}
