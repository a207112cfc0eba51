/*
 * Holds one LicenceHandler, one UserHandler and one SessionHandler, created at class
 * initialisation, and returns those same instances to every caller. The licence handler is created
 * first, so its constructor's setup runs before the other two exist.
 */
package se.calrelix.venus.base.session;

/**
 *
 * A factory for the different handlers in the framework.
 */
public class HandlerFactory {

    private static LicenceHandler licenceHandler = new LicenceHandler();
    private static UserHandler userHandler = new UserHandler();
    private static SessionHandler sessionHandler = new SessionHandler();

    public static SessionHandler getSessionHandler() {
        return sessionHandler;
    }

    public static UserHandler getUserHandler() {
        return userHandler;
    }

    public static LicenceHandler getLicenceHandler() {
        return licenceHandler;
    }
}
