package se.calrelix.venus.accounting.sample;

import java.io.InputStream;

/**
 * Enum class that looks up a resource belonging to sample classes. 
 */
public enum SampleProvider {
    
    ACCOUNTING_SAMPLE_BOX("sample.box");

    private String file;
    private final static String PATH = "se/calrelix/venus/accounting/sample/"; 
    
    private SampleProvider(String file) {
        this.file = file;
    }
    
    /**
     * PATH ends in a slash because the file name is appended straight on, e.g.
     * se/calrelix/venus/accounting/sample/sample.box.
     */
    public InputStream getResourceAsStream() {
        return new ResourceStreamFactory().getStream(PATH + file);   
    }
    
    private class ResourceStreamFactory extends se.digitman.util.resource.ResourceStreamFactory {}
}
