/*
 * Describes the accounting module as a pluggable module: a fixed display name (also returned by
 * toString), this class's own package as its main package, and commercial set to true.
 */
package se.calrelix.venus.accounting;

import se.calrelix.venus.support.PluggableModuleInfo;

public class ModuleInfo implements PluggableModuleInfo {

    @Override
    public String getName() {
        return "Bokföring";
    }

    @Override
    public String getMainPackageName() {
        return this.getClass().getPackage().getName();
    }

    public String toString() {
        return getName();
    }

    @Override
    public boolean isCommercial() {
        return true;
    }


}
