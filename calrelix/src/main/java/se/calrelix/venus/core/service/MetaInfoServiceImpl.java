/*
 * Passes connector listing and selection through to ConnectorFactory and logs each call with
 * ServiceLogger; names come back as display names, in the order getAvailableConnectors yields the
 * connectors.
 */
package se.calrelix.venus.core.service;

import java.util.ArrayList;

import se.calrelix.venus.core.database.ConnectorFactory;
import se.calrelix.venus.core.database.DatabaseConnector;

public class MetaInfoServiceImpl implements MetaInfoService {

	public ArrayList<String> getDatabaseConnectorNames() {
		ServiceLogger.log();
		ArrayList<String> result = new ArrayList<String>();
		for (DatabaseConnector connector : ConnectorFactory.getAvailableConnectors()) {
			result.add(connector.getDisplayName());
		}
		return result;
	}

	public void setConnector(String name) {
		ServiceLogger.log();
		ConnectorFactory.setConnector(name);
	}

}
