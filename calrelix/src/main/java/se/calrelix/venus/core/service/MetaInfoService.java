/*
 * Lists database connector names and selects the active connector.
 */
package se.calrelix.venus.core.service;

import java.util.ArrayList;

public interface MetaInfoService {

	public ArrayList<String> getDatabaseConnectorNames();

	public void setConnector(String name);

}
