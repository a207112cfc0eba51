/*
 * A plain stand-in, written from this project's callers, for the outside library
 * chrriis.dj.nativeswing (an embedded native web browser, which is not rebuilt here); it has
 * only the members the project calls.
 */
package chrriis.dj.nativeswing.swtimpl;

/**
 * The native interface; there is nothing to start in the stand-in.
 */
public final class NativeInterface {

    private NativeInterface() {
    }

    public static void open() {
    }
}
