/*
 * Wizard page where the user picks what kind of voucher is being registered and its registration
 * date. The constructor first builds the Swing layout, then hands the date picker and the active
 * financial year's start and stop dates to a DatePickerEnhancer, fills in a suggested date and
 * preselects the first voucher type. Date picker actions are passed on as a REGISTRATION_DATE
 * property change. RegistrationGuideWizardStep1 reads the chosen type and date through
 * getSelectedType and getRegistrationDate when it stores its settings.
 */
package se.calrelix.venus.accounting.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.AbstractListModel;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXDatePicker;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

import se.calrelix.venus.accounting.options.AccountingOptionsPanel;
import se.calrelix.venus.accounting.support.DatePickerEnhancer;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.calrelix.venus.support.gui.LAFProperties;
import se.calrelix.venus.support.util.DateFormatFactory;

public final class RegistrationGuideVisualPanel1 extends JPanel implements ChangeListener,ActionListener {
	/**
	 * These names serve both as the property change names fired here and as the keys under which
	 * RegistrationGuideWizardStep1 stores the chosen type and date in the wizard descriptor.
	 */
	public final static String VOUCHER_TYPE = "voucherType";
	public final static String REGISTRATION_DATE = "registrationDate";
	ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Created in initialize() from the picker and the financial year's start and stop dates.
	 */
	DatePickerEnhancer datePickerEnhancer;

	public RegistrationGuideVisualPanel1() {
		// initComponents must run first, because initialize() uses the picker and list that it
		// creates.
		initComponents();
		initialize();
	}

	public String getName() {
		// Fixed title for this page, returned instead of the component's own name.
		return "Denna verifikation avser en ...";
	}

	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        jLabel1 = new JLabel();
        registrationDatePicker = new JXDatePicker();
        jScrollPane1 = new JScrollPane();
        voucherTypeList = new JList<>();

        jLabel1.setForeground(LAFProperties.getInstance().getLabelColor());
        Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(RegistrationGuideVisualPanel1.class, "RegistrationGuideVisualPanel1.jLabel1.text"));

        voucherTypeList.setModel(new AbstractListModel() {
            // RegistrationGuideWizardStep2 picks the guide type from the start of the lower-cased
            // entry ("in", "ut", otherwise miscellaneous), so renaming an entry changes which
            // guides are offered.
            String[] strings = { "Inbetalning / kundfaktura", "Utbetalning / leverantörsfaktura", "Övrigt" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });

        voucherTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        voucherTypeList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                listClicked(evt);
            }
        });

        jScrollPane1.setViewportView(voucherTypeList);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(registrationDatePicker, GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(registrationDatePicker, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }// </editor-fold>

    private void listClicked(MouseEvent evt) {
        // With a click count above one, the root pane's default button is clicked, so
        // double-clicking a type acts like pressing that button; the root pane must have a default
        // button set.
        if (evt.getClickCount() > 1) {
            getRootPane().getDefaultButton().doClick();
        }
    }

    // Variables declaration - do not modify
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JXDatePicker registrationDatePicker;
    private JList voucherTypeList;
    // End of variables declaration

	private void initialize() {
		// The session must already have an active financial year when this panel is built.
		datePickerEnhancer = new DatePickerEnhancer(registrationDatePicker,
			HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getStartDate(),
			HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getStopDate());
		// Typed dates are accepted in every format that DateFormatFactory lists as valid.
		registrationDatePicker.setFormats(DateFormatFactory.getAllValidFormats());
		// The date is set before this panel registers as the picker's action listener, so setting
		// the suggestion never reaches actionPerformed.
		registrationDatePicker.setDate(suggestDate());
		registrationDatePicker.addActionListener(this);
		// Preselecting makes getSelectedType and stateChanged find a value; with no selection
		// getSelectedValue returns null and toString would throw.
		voucherTypeList.setSelectedIndex(0);
	}

	public void stateChanged(ChangeEvent ce) {
		// The old value 0 can never equal the string, so firePropertyChange never drops this event
		// as unchanged.
		firePropertyChange(VOUCHER_TYPE,0,voucherTypeList.getSelectedValue().toString());
	}

	public String getSelectedType() {
		return voucherTypeList.getSelectedValue().toString();
	}

	public JXDatePicker getDatePicker() {
		return registrationDatePicker;
	}

	public Date getRegistrationDate() {
		return registrationDatePicker.getDate();
	}

	public void actionPerformed(ActionEvent ae) {
		// As in stateChanged, the old value 0 never equals the new date, so the event is always
		// fired.
		firePropertyChange(REGISTRATION_DATE,0,registrationDatePicker.getDate());
	}

	/**
	 * Returns today when the USE_TODAY preference is set, otherwise the last registration date of
	 * the first voucher number series of the active financial year. Any exception leaves the
	 * result at today. If getLastRegistrationDate returns null, null is returned.
	 */
	private Date suggestDate() {
		Date result = new Date();
		try {
			// The default of false means that, without the preference, the last-date lookup is
			// tried.
			boolean useToday = NbPreferences.forModule(AccountingOptionsPanel.class).getBoolean("USE_TODAY",false);
			if (!useToday) {
				// Only the first series is used; get(0) throws on an empty list, and the catch
				// below turns that into today.
				Long seriesId = HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().getVoucherNumberSeries(
					HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearId()).get(0).getId();
				result = HandlerFactory.getSessionHandler().getActiveSession().getVoucherService().getLastRegistrationDate(seriesId);
			} else {
				result = new Date();
			}
		} catch (Exception ex) {
			// ignore, default to today
		}
		return result;
	}
}
