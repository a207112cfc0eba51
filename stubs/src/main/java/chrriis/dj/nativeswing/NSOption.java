/*
 * A plain stand-in, written from this project's callers, for the outside library
 * chrriis.dj.nativeswing (an embedded native web browser, which is not rebuilt here); it has
 * only the members the project calls.
 */
package chrriis.dj.nativeswing;

/**
 * An option given to a native component when it is made; the stand-in ignores it.
 */
public class NSOption {
}
