/*
 * Adds keyboard navigation to a JXDatePicker's editor through one key listener, attached in the
 * constructor and detached by release(). Arrow keys move the date by one day, page up/down by one
 * month, and Home/End jump to optional fixed dates. After each handled key the editor text is
 * reselected, so typing next replaces the whole date.
 */
package se.calrelix.venus.accounting.support;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;

import org.jdesktop.swingx.JXDatePicker;
import org.openide.windows.WindowManager;

import se.digitman.util.DateUtilities;

/**
 * Class that can be used for enhance a JXDatePicker. The JXDatePicker becomes
 * responsive to the arrow keys and page up/down and position the dates to
 * be picked just as in a calendar.
 *
 * Usage:
 *     DatePickerEnhancer enhancer = new DatePickerEnhancer((JXDatePicker)txtDate);
 *
 *
 * 
 */
public class DatePickerEnhancer {

    private final JXDatePicker datePicker;
    /**
     * Targets for Home and End; both are null when the one-argument constructor is used, which
     * disables those keys.
     */
    private final Date first, last;

    /**
     * Kept in a field so release() removes the very instance the constructor added; a new listener
     * object would not be found.
     */
    private final KeyListener listener = new KeyAdapter() {

        @Override
        public void keyReleased(KeyEvent evt) {
            // Starts true and is cleared only in the final branch, so unhandled keys leave the
            // text selection alone.
            boolean functionKey = true;
            if (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_LEFT) {
                datePicker.setDate(new DateUtilities(datePicker.getDate()).addDays(-1).get());
            } else if (evt.getKeyCode() == KeyEvent.VK_DOWN || evt.getKeyCode() == KeyEvent.VK_RIGHT) {
                datePicker.setDate(new DateUtilities(datePicker.getDate()).addDays(1).get());
            } else if (evt.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                datePicker.setDate(new DateUtilities(datePicker.getDate()).addMonths(-1).get());
            } else if (evt.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                datePicker.setDate(new DateUtilities(datePicker.getDate()).addMonths(1).get());
            } else if (evt.getKeyCode() == KeyEvent.VK_HOME && first != null) {
                datePicker.setDate(first);
            } else if (evt.getKeyCode() == KeyEvent.VK_END && last != null) {
                datePicker.setDate(last);
            } else {
                functionKey = false;
            }

            if (functionKey) {
                selectDateField();
            }
        }
    };

    public DatePickerEnhancer(JXDatePicker datePicker) {
        this(datePicker, null, null);
    }

    public DatePickerEnhancer(JXDatePicker datePicker, Date first, Date last) {
        this.datePicker = datePicker;
        this.first = first;
        this.last = last;
        datePicker.getEditor().addKeyListener(listener);
    }

    public void release() {
        datePicker.getEditor().removeKeyListener(listener);
    }

    private void selectDateField() {
        // Selection is queued through the window manager's UI-ready hook rather than done directly
        // inside the key handler.
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            @Override
            public void run() {
                datePicker.getEditor().selectAll();
            }
        });
    }
}
