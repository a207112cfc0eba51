/*
 * Describes this module to the pluggable-module mechanism with a fixed display name, a main
 * package taken at runtime from this class's own package, and a non-commercial flag.
 */
package se.calrelix.venus.base;

import se.calrelix.venus.support.PluggableModuleInfo;

public class ModuleInfo implements PluggableModuleInfo {

    public ModuleInfo() {
    }

    @Override
    public String getName() {
        return "Allmänt";
    }

    @Override
    public String getMainPackageName() {
        return getClass().getPackage().getName();
    }

    @Override
    public boolean isCommercial() {
        return false;
    }

    @Override
    public String toString() {
        return getName();
    }
}
