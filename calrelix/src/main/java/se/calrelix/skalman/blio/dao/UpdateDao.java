/*
 * Base for write operations. Each instance creates its own access, insert and update helpers, and
 * subclasses reach them through the protected getters and combine them inside update.
 */
package se.calrelix.skalman.blio.dao;

import se.calrelix.skalman.blio.dbaccess.AccessHelper;
import se.calrelix.skalman.blio.dbaccess.InsertHelper;
import se.calrelix.skalman.blio.dbaccess.UpdateHelper;

public abstract class UpdateDao<T> {

    private final AccessHelper accessHelper;
    private final InsertHelper insertHelper;
    private final UpdateHelper updateHelper;

    public UpdateDao() {
        this.accessHelper = new AccessHelper();
        this.insertHelper = new InsertHelper();
        this.updateHelper = new UpdateHelper();
    }

    protected AccessHelper getAccessHelper() {
        return this.accessHelper;
    }

    protected InsertHelper getInsertHelper() {
        return this.insertHelper;
    }

    protected UpdateHelper getUpdateHelper() {
        return this.updateHelper;
    }

    /**
     * Subclasses read params by position, so callers must pass values in the order each subclass
     * expects.
     */
    public abstract T update(String... params);
}
