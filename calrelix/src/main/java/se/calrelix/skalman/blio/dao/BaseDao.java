package se.calrelix.skalman.blio.dao;

import se.calrelix.skalman.blio.dbaccess.AccessHelper;
import se.calrelix.skalman.blio.dbaccess.InsertHelper;
import se.calrelix.skalman.blio.dbaccess.UpdateHelper;

/**
 *
 * The base class for all DAO objects. A DAO can read/update/insert
 * data in a datastore.
 *
 * The typed parameter is the type of objects being fetched.
 * 
 * @param <T> the type of object this DAO handles.
 */
public abstract class BaseDao<T> {

    /** Used for fetching data. */
    private final AccessHelper accessHelper = new AccessHelper();
    
    /** Used for inserting data. */
    private final InsertHelper insertHelper = new InsertHelper();

    /** Used for updating data. */
    private final UpdateHelper updateHelper = new UpdateHelper();


    protected AccessHelper getAccessHelper() {
        return accessHelper;
    }

    protected InsertHelper getInsertHelper() {
        return insertHelper;
    }

    protected UpdateHelper getUpdateHelper() {
        return updateHelper;
    }

    /**
     * Gets the data belonging to the specified ID. Use this method when the requested
     * data will be a single object only.
     *
     * @param id the ID of the requested data.
     * @return the data belonging to the specified ID.
     */
    public abstract T get(int id);
}
