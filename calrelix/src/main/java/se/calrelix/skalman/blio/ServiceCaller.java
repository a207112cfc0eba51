package se.calrelix.skalman.blio;

import se.calrelix.skalman.ServiceCallerFactory;
import se.calrelix.skalman.SkalmanException;
import se.calrelix.skalman.blio.service.BlioService;
import se.digitman.lightxml.XmlNode;

public class ServiceCaller implements se.calrelix.skalman.ServiceCaller
{

    public XmlNode callService (String name, String... args) {

        try {
            // The class name is built from the service name with its first letter upper-cased, so
            // "getArticles" loads se.calrelix.skalman.blio.service.GetArticlesService. An empty name
            // fails in substring.
            BlioService service = (BlioService) Class.forName(
                this.getClass().getPackage().getName() + ".service." +
                    name.substring(0, 1).toUpperCase() + name.substring(1) + "Service"
                ).newInstance();
            return service.process(args);

        } catch (Exception ex) {
            // Any failure, whether lookup, cast, instantiation or processing, reaches the caller
            // only as a SkalmanException.
            throw new SkalmanException("Call to method failed" , ex);
        }
    }

    public static void main(String[] args) {
        XmlNode xml = ServiceCallerFactory.getServiceCaller("blio").callService("GetArticles", new String[0]);
        System.out.println (xml.toString());
    }

}
