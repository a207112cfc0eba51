package se.calrelix.siexml.resource;

import java.io.InputStream;

/**
 * Stylesheets run on their own, outside the SIE and box templates.
 */
public enum SieResourceProvider {

    /**
     * Turns the voucher history of a box document into typed transactions for the SIE templates.
     */
    BOX2SIE_HISTORY_PARSER("box2sie-history-parser.xsl"),
    /**
     * Rebuilds a voucher with removed and added rows as a voucher and the one it substituted.
     */
    SIE2BOX_VOUCHER_HISTORY_PARSER("sie2box-voucher-history-parser.xsl");

    private final String resource;

    private SieResourceProvider(String resource) {
        this.resource = resource;
    }

    /**
     * Each call opens a new stream.
     */
    public InputStream getResourceAsStream() {
        return SieResourceProvider.class.getResourceAsStream(new SieUriResolver().getResourcePath() + resource);
    }
}
