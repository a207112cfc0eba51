/*
 * Returns the XML from a new CalculationFormDao's get call, ignoring all parameters.
 */
package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.dao.CalculationFormDao;
import se.digitman.lightxml.XmlNode;

public class GetCalculationFormsService implements BlioService {

	@Override
	public XmlNode process(String... param) {
		return (new CalculationFormDao()).get();
	}
}
