/*
 * Maps each financial year status to an icon name built from the chosen icon style and a colour,
 * and builds a new icon or image from that name on each call.
 */
package se.calrelix.venus.base.gui.support;

import java.awt.Image;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;

import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.support.gui.VenusIcon;

/**
 * <p style="font-size: 14px; font-weight: bold; margin-bottom: 4px">Description</p> <p style="font-size: 12px; margin-top: 0">Maps financial year icons to statuses.</p>
 */
public class FinancialYearIconMapper {

	private static enum FinancialYearIconType { BULLET, CALENDAR, FLAG, TAG }

	/**
	 * Changing this style changes every name prefix; for example, TAG gives OPEN the name
	 * tag_green.
	 */
	private static final FinancialYearIconType iconType = FinancialYearIconType.BULLET;
	private static final Map<FinancialYear.Status,String> map = new EnumMap<FinancialYear.Status, String>(FinancialYear.Status.class);

	static {
		map.put(FinancialYear.Status.OPEN,iconType.name().toLowerCase()+"_green");
		map.put(FinancialYear.Status.END_OF_YEAR,iconType.name().toLowerCase()+"_yellow");
		map.put(FinancialYear.Status.CLOSED,iconType.name().toLowerCase()+"_red");
	}

	public static Icon getIcon(FinancialYear.Status status) {
		// A status without a map entry passes null to VenusIcon.
		return new VenusIcon(map.get(status));
	}

	public static Image getImage(FinancialYear.Status status) {
		return VenusIcon.getImage(map.get(status));
	}

}
