/*
 * Returns the same CalculationFormDao XML as the calculation forms service, ignoring all
 * parameters.
 */
package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.dao.CalculationFormDao;
import se.digitman.lightxml.XmlNode;

public class GetDoctemplatesService implements BlioService {

	@Override
	public XmlNode process(String... param) {
		return (new CalculationFormDao()).get();
	}
}
