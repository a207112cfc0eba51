package se.calrelix.venus.accounting.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.calrelix.venus.accounting.lookup.VoucherContexts;
import se.calrelix.venus.accounting.wizard.RegistrationGuideEngineFactory;
import se.calrelix.venus.accounting.wizard.RegistrationGuideWizardStep1;
import se.calrelix.venus.accounting.wizard.RegistrationGuideWizardStep2;
import se.calrelix.venus.accounting.wizard.RegistrationGuideWizardStep3;
import se.calrelix.venus.core.domain.Voucher;

/**
 * The registration guide as a window: the same three steps as the guide dialog, stepped through
 * with the buttons at the bottom. Finish hands the guide's voucher to the voucher editor like the
 * dialog does. The steps are built when the window opens, since they need the session's financial
 * year; reset starts the guide over.
 */
@TopComponent.Description(preferredID = "RegistrationGuideTopComponent", iconBase = "se/calrelix/venus/support/gui/fatcow/16x16/wand.png", persistenceType = TopComponent.PERSISTENCE_NEVER)
public final class RegistrationGuideTopComponent extends TopComponent implements ChangeListener {

    private WizardDescriptor.Panel<WizardDescriptor>[] panels;
    private WizardDescriptor wizardDescriptor;
    private int index;

    private final JLabel titleLabel = new JLabel();
    private final JPanel stepPanel = new JPanel(new BorderLayout());
    private final JButton backButton = new JButton("< Föregående");
    private final JButton nextButton = new JButton("Nästa >");
    private final JButton finishButton = new JButton("Slutför");

    public RegistrationGuideTopComponent() {
        setName(Bundle.CTL_RegistrationGuideTopComponent());
        setToolTipText(Bundle.HINT_RegistrationGuideTopComponent());
        setLayout(new BorderLayout());
        titleLabel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(finishButton);
        add(titleLabel, BorderLayout.NORTH);
        add(stepPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                index--;
                showStep();
            }
        });
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                panels[index].storeSettings(wizardDescriptor);
                index++;
                showStep();
            }
        });
        finishButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                finish();
            }
        });
    }

    /**
     * Starts the guide over at its first step; a closed window starts over when it opens.
     */
    public void reset() {
        panels = null;
        stepPanel.removeAll();
        if (isOpened()) {
            start();
        }
    }

    @Override
    protected void componentOpened() {
        if (panels == null) {
            start();
        }
    }

    @SuppressWarnings("unchecked")
    private void start() {
        panels = new WizardDescriptor.Panel[] {
            new RegistrationGuideWizardStep1(),
            new RegistrationGuideWizardStep2(),
            new RegistrationGuideWizardStep3()
        };
        // The descriptor only carries the values the steps store for each other and the engine.
        wizardDescriptor = new WizardDescriptor(panels);
        panels[panels.length - 1].addChangeListener(this);
        index = 0;
        showStep();
    }

    private void showStep() {
        panels[index].readSettings(wizardDescriptor);
        Component step = panels[index].getComponent();
        stepPanel.removeAll();
        stepPanel.add(step, BorderLayout.CENTER);
        titleLabel.setText(step.getName());
        backButton.setEnabled(index > 0);
        nextButton.setEnabled(index < panels.length - 1);
        stateChanged(null);
        stepPanel.revalidate();
        stepPanel.repaint();
    }

    /**
     * Finish is enabled on the last step while its form is valid.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        finishButton.setEnabled(index == panels.length - 1 && panels[index].isValid());
    }

    private void finish() {
        panels[index].storeSettings(wizardDescriptor);
        Voucher voucher = RegistrationGuideEngineFactory.getEngine(wizardDescriptor).getVoucher();
        // The editor gets the guide's voucher as a new, unnumbered voucher.
        voucher.setNumber(0);
        VoucherContexts.getInstance().setVoucherToEdit(voucher);
        ((VoucherListTopComponent) WindowManager.getDefault().findTopComponent("VoucherListTopComponent")).openSimple();
        WindowManager.getDefault().findTopComponent("VoucherEditorTopComponent").open();
        close();
        reset();
    }
}
