package se.calrelix.venus.accounting.action;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.SwingWorker;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.gui.RegistrationGuideTopComponent;
import se.calrelix.venus.accounting.gui.VoucherEditorTopComponent;
import se.calrelix.venus.accounting.gui.VoucherListTopComponent;
import se.calrelix.venus.accounting.lookup.VoucherContexts;
import se.calrelix.venus.accounting.options.AccountingOptionsPanel;
import se.calrelix.venus.accounting.wizard.RegistrationGuideEngine;
import se.calrelix.venus.accounting.wizard.RegistrationGuideEngineFactory;
import se.calrelix.venus.accounting.wizard.RegistrationGuideWizardStep1;
import se.calrelix.venus.accounting.wizard.RegistrationGuideWizardStep2;
import se.calrelix.venus.accounting.wizard.RegistrationGuideWizardStep3;
import se.calrelix.venus.base.action.LookupDependantAction;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

/**
 * The Action that activates the guided registration.
 */
public final class OpenRegistrationGuideAction extends LookupDependantAction<FinancialYear> {

    /**
     * Built lazily by getPanels and cleared at the end of done(), so every dialog run starts with
     * new step panels.
     */
    private WizardDescriptor.Panel[] panels;
	private WizardDescriptor wizardDescriptor;
    private static final boolean TOP_COMPONENT_MODE = true;
	
	public OpenRegistrationGuideAction() {
		super(HandlerFactory.getSessionHandler().getLookup(), FinancialYear.class);
	}
	
	/**
	 * The guide runs only when the current year's accounting plan passes the EU BAS check.
	 * Otherwise only a message is shown.
	 */
	public void actionPerformed(ActionEvent ev) {
		if(!HandlerFactory.getSessionHandler().getActiveSession().getAccountService().isEuBasCompatible(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().getAccountingPlan().getId())){
			VenusDialog.showMessageDialog("<html>Den kontoplan som innevarande räkenskapsår använder<br/>" +
					"stöds inte av Konteringsguiden.</html>");
		}else{
			runGuide();
		}
	}
	

	private void runGuide(){	
		// The option decides between reusing the guide window, which is reset each time, and a
		// wizard dialog that is built in the background.
		if (!AccountingOptionsPanel.viewRegistrationGuideInDialog()) {			
			RegistrationGuideTopComponent tc = (RegistrationGuideTopComponent)WindowManager.getDefault().findTopComponent("RegistrationGuideTopComponent");
			tc.reset();
			tc.open();
	        tc.requestActive();
		} else {
			
			new SwingWorker<Void, Void>() {

			Dialog dialog;
			
			@Override
			protected Void doInBackground() throws Exception {
				Thread.sleep(150);
				wizardDescriptor = new WizardDescriptor(getPanels());
				// {0} will be replaced by WizardDesriptor.Panel.getComponent().getName()
				wizardDescriptor.setTitleFormat(new MessageFormat("{0}"));
				wizardDescriptor.setTitle("Konteringsguide");
				wizardDescriptor.setModal(true);
				dialog = DialogDisplayer.getDefault().createDialog(wizardDescriptor);
				return null;
			}
			
			@Override
			protected void done() {
				// done() runs on the event thread. Because the dialog is modal, setVisible blocks
				// here, so the lines below run only after the wizard has closed.
				dialog.setModal(true);
				dialog.setVisible(true);
				dialog.toFront();
				RegistrationGuideTopComponent tc = (RegistrationGuideTopComponent)WindowManager.getDefault().findTopComponent("RegistrationGuideTopComponent");
				tc.reset();
				// Any way of closing other than Finish, including the window's close button,
				// counts as cancelled and discards the descriptor.
				boolean cancelled = (wizardDescriptor.getValue() != WizardDescriptor.FINISH_OPTION);
				if (cancelled) {
					wizardDescriptor = null;
				} else {
					editGuideVoucher(wizardDescriptor);
				}
				// remove panel reference to prevent caching of panels
				panels = null;
			}
		}.execute();
		
		}
	}
	
	/**
	 * Hands the voucher of a finished guide to the voucher editor, as the guide dialog and the
	 * guide window both end.
	 */
	public static void editGuideVoucher(WizardDescriptor wizardDescriptor) {
		RegistrationGuideEngine engine = RegistrationGuideEngineFactory.getEngine(wizardDescriptor);
		Voucher wizardResult = engine.getVoucher();
		// The voucher from the guide is handed to the editor with number 0, whatever
		// number the engine gave it.
		wizardResult.setNumber(0);
		
		// The voucher list is opened without the guide before the voucher to edit is set, as
		// a closed list opens itself, guide included, for a new voucher to edit.
		VoucherListTopComponent voucherListTopComponent = (VoucherListTopComponent) WindowManager.getDefault().findTopComponent("VoucherListTopComponent");
		voucherListTopComponent.openSimple();
		VoucherContexts.getInstance().setVoucherToEdit(wizardResult);
		
		VoucherEditorTopComponent voucherEditorTopComponent = (VoucherEditorTopComponent) WindowManager.getDefault().findTopComponent("VoucherEditorTopComponent");
		voucherEditorTopComponent.open();
	}
	
	protected String getIconName() {
		return "wand";
	}

	/**
	 * Enabled only when the session lookup holds a financial year that is not closed.
	 */
	protected boolean getSpecialisedEnableState() {
		FinancialYear financialYear = HandlerFactory.getSessionHandler().getLookup().lookup(FinancialYear.class);
		return (financialYear != null && financialYear.getStatus() != FinancialYear.Status.CLOSED);
	}
	
    /**
     * Creates the three steps once and caches them in panels. Each Swing step gets its own index
     * and the shared step-name array as client properties. WizardDescriptor reads these to show
     * the numbered list of steps; for example, the second panel gets index 1.
     */
    private WizardDescriptor.Panel[] getPanels() {
        if (panels == null) {
            panels = new WizardDescriptor.Panel[]{
                new RegistrationGuideWizardStep1(),
                new RegistrationGuideWizardStep2(),
                new RegistrationGuideWizardStep3()
            };
            // A single array is shared by all panels and filled as the loop runs. Each name comes
            // from the getName of that panel's component.
            String[] steps = new String[panels.length];
            for (int i = 0; i < panels.length; i++) {
                Component c = panels[i].getComponent();
                // Default step name to component name of panel. Mainly useful
                // for getting the name of the target chooser to appear in the
                // list of steps.
                steps[i] = c.getName();
                if (c instanceof JComponent) { // assume Swing components
                    JComponent jc = (JComponent) c;
                    // Sets step number of a component
                    jc.putClientProperty("WizardPanel_contentSelectedIndex", new Integer(i));
                    // Sets steps names for a panel
                    jc.putClientProperty("WizardPanel_contentData", steps);
                    // Turn on subtitle creation on each step
                    jc.putClientProperty("WizardPanel_autoWizardStyle", Boolean.TRUE);
                    // Show steps on the left side with the image on the background
                    jc.putClientProperty("WizardPanel_contentDisplayed", Boolean.TRUE);
                    // Turn on numbering of all steps
                    jc.putClientProperty("WizardPanel_contentNumbered", Boolean.TRUE);
                }
            }
        }
        return panels;
    }
	
}
