/*
 * Ties an action's enabled state to a Lookup result. It listens for changes and enables the action
 * when instances of the watched type are present and the subclass hook agrees.
 */
package se.calrelix.venus.base.action;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public abstract class LookupDependantAction<T> extends AbstractConditionalAction implements LookupListener {

    /**
     * Kept in a field so that the result and its listener registration stay reachable.
     */
    private Lookup.Result<T> result;

    public LookupDependantAction(Lookup lookup, Class<T> dependencyType) {
        this(lookup.lookupResult(dependencyType));
    }

    public LookupDependantAction(Lookup.Result<T> dependency) {
        this.result = dependency;
        setupResultConditions();
    }

    private void setupResultConditions() {
        result.addLookupListener(this);
        // Sets the initial state at once, which calls any overrides before the subclass
        // constructor body runs.
        resultChanged(null);
    }

    @Override
    public void resultChanged(LookupEvent le) {
        setEnabled(!getDependencyObjects().isEmpty() && getSpecialisedEnableState());
    }

    protected boolean getSpecialisedEnableState(){
        return true;
    }
    
    public List<T> getDependencyObjects() {
        return new ArrayList<T>(result.allInstances());
    }
}
