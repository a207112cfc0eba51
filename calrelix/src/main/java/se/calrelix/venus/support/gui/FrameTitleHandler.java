/*
 * Builds the main window title from static state: the organisation name, the names of commercial
 * pluggable modules found through Lookup, the platform version and the customer number. Each
 * setter stores its value and rebuilds the whole title at once, so the title always reflects the
 * latest values of both fields. For example, organisation "Test", commercial modules A and B, an
 * empty version and customer number 42 give "Test - BL Ekonomi (A, B) (42)".
 */
package se.calrelix.venus.support.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

import se.calrelix.venus.support.PluggableModuleInfo;

/**
 * 
 * Klass som hanterar VENUS huvudfönster och vad som därinne skall visas.
 */
public class FrameTitleHandler
{
    /**
     * Both fields start empty, so a title built before any setter shows the placeholder and no
     * customer number.
     */
    private static String organisationName = "";
    
    private static String customerNumber = "";
    
    private static String NEW_ORGANISATION_PLACEHOLDER = "<Ny organisation>";
        
    public static void setOrganisationName(String aOrganisationName)
    {
        organisationName = aOrganisationName;
        flushTitle();
    }
    
    public static void setCustomerNumber(String aCustomerNumber)
    {
        customerNumber = aCustomerNumber;        
        flushTitle();
    }
    
    private static void flushTitle()
    {        
        // Copies the lookup result into a mutable list so non-commercial modules can be removed
        // through the iterator.
        List<PluggableModuleInfo> pluggableModules = new ArrayList<PluggableModuleInfo>(Lookup.getDefault().lookupAll(PluggableModuleInfo.class));
        Iterator<PluggableModuleInfo> iterator = pluggableModules.iterator();
        while(iterator.hasNext()) {
            PluggableModuleInfo info = iterator.next();
            if(!info.isCommercial()) {
                iterator.remove(); 
            }
        }
        
        String result;
        result = getOrganisationName() + " - ";
        result += PluggableModuleInfo.APPLICATION_SUITE_NAME;
        
        // The module list in parentheses is written only when at least one commercial module
        // remains.
        if (pluggableModules.size() > 0)
        {
            result += " (";
            // The flag places ", " between names but not before the first one.
            boolean first = true;
            for (PluggableModuleInfo aModule : pluggableModules)
            {
                if (first)
                    first = false;
                else              
                    result += ", ";
                result += aModule.getName();
            }
            result += ")";     
        }
        
        // The version is appended after a space only when it is non-empty.
        result = getVersion().equals("") ? result : result + " " + getVersion();
        
        // The customer number is added in parentheses only when it is non-empty.
        if(customerNumber.length() > 0)
        {
            result += " (" + customerNumber + ")";
        }
        
        WindowManager.getDefault().getMainWindow().setTitle(result);
    }
    
      private static String getOrganisationName()
    {
        if(organisationName == null || organisationName.isEmpty())
        {
            // Used when the name is null or empty.
            return NEW_ORGANISATION_PLACEHOLDER;  
        }
        else
        {
            return organisationName;
        }
    }
    
    /**
     * Hämtar den version av venus-plattformen som anges i resursfilen.
     * @return Versionen, eller en tom sträng om ingen finns.
     */
     public static String getVersion()
    {        
        String VenusPlatformVersion = "";
        // Reads "venus.version" from the bundle, with an empty string as the default when the
        // lookup returns null.
        if (NbBundle.getMessage(FrameTitleHandler.class, "venus.version") != null)
            VenusPlatformVersion = NbBundle.getMessage(FrameTitleHandler.class, "venus.version");
        return VenusPlatformVersion;
    } 
}
