package se.calrelix.skalman;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import se.calrelix.skalman.dynamic.DynamicServiceCaller;

/**
 * This class produces ServiceCaller instances for the services that are
 * provided for the project. Only one instance will be created per service
 * name.
 *
 * Ex. to acces the data from a ServiceCaller :
 * XmlNode result = ServiceCallerFactory.getServiceCaller("<serviceName>").callService("<funcName>", <params>);
 */
public class ServiceCallerFactory {

    /**
     * Keyed by service name; the TreeMap keeps names sorted, and a null name throws
     * NullPointerException on lookup.
     */
    private static Map<String, ServiceCaller> availableServicesMap = new TreeMap<String, ServiceCaller>();

    private static final String DEFAULT_SERVICE = "bla";

    @Deprecated
    public static ServiceCaller createServiceCaller() {
        return ServiceCallerFactory.getServiceCaller();
    }

    /**
     *
     * @return a unique list - sorted - of service names available. These are
     * expected to match actual services.
     */
    public static Set<String> getAvailableServiceNames() {
        // This is the live key view, so later additions appear in it; only names already loaded or
        // provided are listed.
        return availableServicesMap.keySet();
    }

    public static ServiceCaller getServiceCaller() {
        return ServiceCallerFactory.getServiceCaller(DEFAULT_SERVICE);
    }

    public static ServiceCaller getServiceCaller(String serviceName) {

        // The first request for a name loads and caches the implementation; later calls return
        // that same instance.
        if (!availableServicesMap.containsKey(serviceName)) {
            // the implementation is looked up as se.calrelix.skalman.<serviceName>.ServiceCaller
            try {
                // The class needs a public no-argument constructor. Any load, cast or construction
                // failure becomes SkalmanException, and since nothing is cached, the next call
                // retries.
                availableServicesMap.put(serviceName, (ServiceCaller) Class.forName(
                        "se.calrelix.skalman."
                        + serviceName
                        + ".ServiceCaller").newInstance());
            } catch (Exception ex) {
                throw new SkalmanException("Unknown service name: " + serviceName, ex);
            }
        }

        return availableServicesMap.get(serviceName);
    }

    public static void provideDynamicCaller(String name, String wsdlUrl) {
        // Names cannot be redefined, including ones already loaded by getServiceCaller; a provided
        // name is never looked up as a class.
        if (availableServicesMap.containsKey(name)) {
            throw new SkalmanException("Service '" + name + "' is already defined", null);
        }
        availableServicesMap.put(name, new DynamicServiceCaller(wsdlUrl));
    }
}
