/*
 * A plain stand-in, written from this project's callers, for the outside library
 * chrriis.dj.nativeswing (an embedded native web browser, which is not rebuilt here); it has
 * only the members the project calls.
 */
package chrriis.dj.nativeswing;

/**
 * Options for native components.
 */
public final class NSComponentOptions {

    private NSComponentOptions() {
    }

    public static NSOption destroyOnFinalization() {
        return new NSOption();
    }
}
