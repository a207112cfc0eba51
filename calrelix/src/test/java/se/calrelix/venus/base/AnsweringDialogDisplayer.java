package se.calrelix.venus.base;

import java.awt.Dialog;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.lookup.ServiceProvider;

/**
 * Answers every notification of the program with its first option (OK, "Ja") instead of showing
 * it, and keeps the last message for the tests to read.
 */
@ServiceProvider(service = DialogDisplayer.class, position = 1)
public class AnsweringDialogDisplayer extends DialogDisplayer {

    public static volatile Object lastMessage;

    @Override
    public Object notify(NotifyDescriptor descriptor) {
        lastMessage = descriptor.getMessage();
        return descriptor.getOptions() != null ? descriptor.getOptions()[0] : NotifyDescriptor.OK_OPTION;
    }

    @Override
    public Dialog createDialog(DialogDescriptor descriptor) {
        throw new UnsupportedOperationException(String.valueOf(descriptor.getMessage()));
    }
}
