/*
 * Builds service objects for a remote client. Each service is a bean from a Spring context chosen
 * by type name, except the meta-info service, which is created locally. Licence checks go through
 * the licence service inherited from the base class.
 */
package se.calrelix.venus.core.service.remote;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import se.calrelix.venus.core.service.AbstractServiceProvider;
import se.calrelix.venus.core.service.MetaInfoService;
import se.calrelix.venus.core.service.MetaInfoServiceImpl;
import se.calrelix.venus.core.service.exception.LicenceException;
import se.calrelix.venus.core.service.exception.LicenceExpirationException;

public class RemoteServiceProvider extends AbstractServiceProvider {

    /**
     * Created once in the constructor and used for every bean lookup afterwards.
     */
    private ApplicationContext ctx;

    public RemoteServiceProvider(String typeName) {
        // The context file sits next to this package on the classpath, e.g. typeName "x" loads
        // se/calrelix/venus/core/service/remote/x-client-context.xml.
        this.ctx = new ClassPathXmlApplicationContext(getClass().getPackage().getName().replaceAll("\\.", "/")+"/"+typeName+"-client-context.xml");
    }

    @SuppressWarnings("unchecked")
	@Override
    protected <T> T createServiceObject(Class<T> type) {
        // MetaInfoService is answered with a new local instance and is never looked up in the
        // context.
        if (type.equals(MetaInfoService.class)) {
            return (T) new MetaInfoServiceImpl();
        }
		// The bean name is the simple class name with its first letter lowercased, e.g.
		// AccountService becomes "accountService".
		String beanName = type.getSimpleName().substring(0, 1).toLowerCase() + type.getSimpleName().substring(1);
		return (T) ctx.getBean(beanName);
    }

    @Override
    protected void checkLicenceKey() {
        // Checks run in order: missing or empty key, then unknown key, then no active
        // subscription. Only the last throws the expiration subtype.
        if (getLicenceKey() == null || getLicenceKey().equals("")) {
            throw new LicenceException("Licensnyckel saknas", null);
        } else if (!getLicenceService().verifyLicenceExistence(getLicenceKey())) {
            throw new LicenceException("Ogiltig licensnyckel", null);
        } else if (!getLicenceService().verifyLicence(getLicenceKey())) {
            throw new LicenceExpirationException("Licensen saknar aktivt abonnemang", null);
        }
    }
}
