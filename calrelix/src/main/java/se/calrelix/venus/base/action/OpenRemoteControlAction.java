/*
 * Asks the user to confirm, then opens a support web page for downloading a remote-control client
 * in the system's default browser.
 */
package se.calrelix.venus.base.action;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.openide.util.Exceptions;

import se.calrelix.venus.support.gui.dialog.VenusDialog;

public final class OpenRemoteControlAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        // If the user declines, the prompt closes without opening anything.
        if(VenusDialog.showYesNoDialog("<html>Här laddar du ner en fjärrstyrningsklient att använda i sammarbete <br/>med Supporten hos Exempelföretaget AB.<br/>Vill du fortsätta?</html>").equals(VenusDialog.Result.YES)) {
            openBrowser();
        }
        
    }
    
    private void openBrowser() {
        // If the browser cannot be reached or the address cannot be parsed, the failure is logged
        // and the user is not told.
        try {
            Desktop.getDesktop().browse(new URI("http://www.support.example/kontakt/support/fjarrsupport/"));
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
