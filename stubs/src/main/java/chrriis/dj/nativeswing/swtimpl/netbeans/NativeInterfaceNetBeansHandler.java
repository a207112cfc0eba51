/*
 * A plain stand-in, written from this project's callers, for the outside library
 * chrriis.dj.nativeswing (an embedded native web browser, which is not rebuilt here); it has
 * only the members the project calls.
 */
package chrriis.dj.nativeswing.swtimpl.netbeans;

/**
 * Hooks the native interface into the platform; there is nothing to hook in the stand-in.
 */
public final class NativeInterfaceNetBeansHandler {

    private NativeInterfaceNetBeansHandler() {
    }

    public static void initialize() {
    }
}
