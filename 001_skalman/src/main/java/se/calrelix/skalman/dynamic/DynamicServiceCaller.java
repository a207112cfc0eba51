package se.calrelix.skalman.dynamic;

import se.calrelix.skalman.ServiceCaller;
import se.digitman.lightxml.XmlNode;

/**
 * ServiceCallerFactory.provideDynamicCaller wraps a WSDL URL in this caller under a chosen name.
 */
public class DynamicServiceCaller implements ServiceCaller {

    public DynamicServiceCaller(String wsdlUrl) {
    }

    @Override
    public XmlNode callService(String name, String... args) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
