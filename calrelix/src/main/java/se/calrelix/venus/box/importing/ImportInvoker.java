package se.calrelix.venus.box.importing;

/**
 * Common entry point for import jobs; each implementation decides in start whether to run.
 */
public interface ImportInvoker {

	// This method should start the import process
    void start();

	// This method will be used, if needed, to provide information on the data to be imported/understand what to do
	void setProperty(String name, String value);

	// This method will be used to check if the data is allowable to import
	boolean mayImport();
}
