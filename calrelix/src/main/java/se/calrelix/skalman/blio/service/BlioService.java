package se.calrelix.skalman.blio.service;

import se.calrelix.skalman.blio.dbaccess.AccessHelper;
import se.calrelix.skalman.blio.dbaccess.InsertHelper;
import se.calrelix.skalman.blio.dbaccess.UpdateHelper;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public interface BlioService {

	/**
	 * Interface fields are implicitly public static final, so every service implementation shares
	 * these helpers and this node.
	 */
	AccessHelper accessHelper = new AccessHelper();
	UpdateHelper updateHelper = new UpdateHelper();
	InsertHelper insertHelper = new InsertHelper();

	XmlNode notReady = NodeFactory.createNode("result", "Not implemented yet");

	/**
	* Processes the service. The String array is designed for services that sometimes 
	* require multiple parameters.
	* 
	* @param param an array of String objects being the service parameters
	* @return an XmlNode holding the result of the service
	*/
	XmlNode process(String... param);
}
