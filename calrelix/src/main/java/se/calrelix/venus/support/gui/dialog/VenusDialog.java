package se.calrelix.venus.support.gui.dialog;

import java.util.List;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.windows.WindowManager;

/**
 * The program's standard dialogs. Messages, questions and errors go through the NetBeans dialog
 * displayer, which may be called from any thread; the input dialogs are modal and return once
 * closed, to be asked for their result.
 */
public final class VenusDialog
{
    /**
     * How a dialog was closed.
     */
    public enum Result
    {
        OK, CANCEL, YES, NO
    }

    private static final String YES = "Ja";
    private static final String NO = "Nej";

    private VenusDialog()
    {
    }

    public static void showErrorDialog(Throwable ex)
    {
        String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        notify(new NotifyDescriptor(message, "Fel", NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.ERROR_MESSAGE,
                new Object[] { NotifyDescriptor.OK_OPTION }, NotifyDescriptor.OK_OPTION));
    }

    public static void showMessageDialog(String message)
    {
        notify(new NotifyDescriptor(message, "Meddelande", NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.INFORMATION_MESSAGE,
                new Object[] { NotifyDescriptor.OK_OPTION }, NotifyDescriptor.OK_OPTION));
    }

    /**
     * Closing the dialog without answering counts as no.
     */
    public static Result showYesNoDialog(String message)
    {
        Object answer = notify(new NotifyDescriptor(message, "Fråga", NotifyDescriptor.YES_NO_OPTION,
                NotifyDescriptor.QUESTION_MESSAGE, new Object[] { YES, NO }, YES));
        return YES.equals(answer) ? Result.YES : Result.NO;
    }

    public static LoginDialog showLoginDialog()
    {
        LoginDialog dialog = new LoginDialog(WindowManager.getDefault().getMainWindow());
        dialog.setVisible(true);
        return dialog;
    }

    /**
     * The items are shown by their toString, with the given item selected first.
     */
    public static SelectDialog showSelectDialog(String message, List<? extends Object> items, Object selectedItem)
    {
        SelectDialog dialog = new SelectDialog(WindowManager.getDefault().getMainWindow(), message, items, selectedItem);
        dialog.setVisible(true);
        return dialog;
    }

    public static TextInputDialog showTextInputDialog(String message, String text)
    {
        TextInputDialog dialog = new TextInputDialog(WindowManager.getDefault().getMainWindow(), message, text);
        dialog.setVisible(true);
        return dialog;
    }

    private static Object notify(NotifyDescriptor descriptor)
    {
        return DialogDisplayer.getDefault().notify(descriptor);
    }
}
