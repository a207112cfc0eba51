package se.calrelix.venus.support;

/**
 * De pluggbara modulerna exponerar denna Interface.
 * 
 */
public interface PluggableModuleInfo
{
    /**
     * Always shown in the main window title right after the organisation name and before the names
     * of any commercial modules.
     */
    public static final String APPLICATION_SUITE_NAME = "BL Ekonomi"; 

    /**
     * Returnerar den visningsbara benämningen av modulen.
     * @return Den visningsbara benämningen av modulen.
     */
    public String getName();

    /**
     * Ger namnet på paketet där modulens inkopplingspunkt och koppling in till kärnan finns.
     * @return Huvudpaketet för modulen.
     */
    public String getMainPackageName();
    
    /**
     * Anger om modulen är kommersiell eller inte. Kommersiell kommer att få dyka upp i rubriken medan
     * andra inte kommer att göra det.
     * @return sant om modulen är kommersiell.
     */
    public boolean isCommercial();
}
