/*
 * Placeholder configurer whose values live in one static Properties object shared by all
 * instances. A setProperty call on any instance changes what every instance resolves. "host" and
 * "port" start as empty strings.
 */
package se.calrelix.venus.core.service.remote;

import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class ServicePropertiesConfigurer extends PropertyPlaceholderConfigurer {

    /**
     * Static, so it outlives instances and is shared between them.
     */
    private static Properties properties = new ServiceProperties();


    public ServicePropertiesConfigurer() {
        setProperties(properties);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    private static class ServiceProperties extends Properties {
        ServiceProperties() {
            super();
            setProperty("host", "");
            setProperty("port", "");
        };
    }

}
