/*
 * Shows and edits the organisation of the current session in a NetBeans window: its name, a
 * corporate id split over a six-character and a four-character field, type, simplified closing,
 * VAT registration and period, and the preliminary tax of the session's financial year. A lookup
 * listener keeps the session field current and refills the form on each change. Every edit handler
 * ends in setupSaveContext, which enables the simplified-closing box only for the "enskild firma"
 * type and enables saving only when isSynchronised finds a difference from the stored data. Saving
 * validates the id and tax, then a VenusWorker writes the form into the organisation, stores it
 * and switches the active session.
 */
package se.calrelix.venus.base.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXPanel;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;

import se.calrelix.venus.base.action.AttachUserToOrganisationAction;
import se.calrelix.venus.base.gui.dialog.FinancialYearDialog;
import se.calrelix.venus.base.gui.dialog.SaveOrganisationDialog;
import se.calrelix.venus.base.gui.support.FileDropSupport;
import se.calrelix.venus.base.help.BaseHelp;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.meta.Address;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.domain.meta.OrganisationType;
import se.calrelix.venus.core.domain.meta.OrganisationVatPeriod;
import se.calrelix.venus.support.gui.FrameTitleHandler;
import se.calrelix.venus.support.gui.IconType;
import se.calrelix.venus.support.gui.LAFProperties;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.VenusWorker;
import se.calrelix.venus.support.gui.dialog.VenusDialog;
import se.digitman.util.LuhnValidator;

@TopComponent.Description(
    preferredID = "OrganisationInfoTopComponent",
    iconBase = "se/calrelix/venus/support/gui/fatcow/16x16/building.png",
    persistenceType = TopComponent.PERSISTENCE_ALWAYS
)
public final class OrganisationInfoTopComponent extends TopComponent implements HelpCtx.Provider
{
    private InstanceContent content = new InstanceContent();
    /**
     * Kept in a field so the result that the listener is attached to stays referenced for as long
     * as the window lives.
     */
    private Lookup.Result<Session> sessionResult;
    /**
     * Current session, or null while the lookup holds none; every read goes through getSession,
     * and getOrganisation falls back to a blank organisation when it is null.
     */
    private Session session;

    private JXPanel commonInfoPanel;
    private JLabel corporateIdLabel;
    /**
     * Holds the last four characters of the corporate id; its key handler cuts longer text down to
     * four.
     */
    private JTextField endPartCorporateIdField;
    /**
     * Holds the first six characters of the corporate id; getOrganisationIdComposition joins it
     * with the end part, with no separator.
     */
    private JTextField firstPartCorporateIdField;
    /**
     * Hint panel that componentShowing shows only while a user is logged in and no organisation
     * exists yet.
     */
    private JXPanel gettingStartedSupportPanel;
    private JScrollPane jScrollPane1;
    private JXLabel jXLabel1;
    private JTextArea messageTextArea;
    private JTextField nameField;
    private JLabel nameLabel;
    private JComboBox organisationTypeComboBox;
    private JLabel organisationTypeLabel;
    private JTextField preliminaryTaxField;
    private JLabel preliminaryTaxLabel;
    private JButton saveButton;
    private JLabel separator;
    private JCheckBox simplifiedCheckbox;
    private JComboBox vatPeriodCombo;
    private JCheckBox vatRegisteredCheckBox;

    /**
     * The order matters: the widgets must exist before initialize binds keys to the save button,
     * and initSessionLookup must set the session field before setupContent reads the organisation
     * from it.
     */
    public OrganisationInfoTopComponent()
    {
        setOpaque(false);
        initComponents();
        initialize();

        // Alpha 0 makes the text area fully transparent, so the window background shows through
        // the hint text.
        messageTextArea.setBackground(new Color(0, 0, 0, 0));
        // Hidden at first; componentShowing decides on each showing whether the hint belongs
        // there.
        gettingStartedSupportPanel.setVisible(false);

        setName(NbBundle.getMessage(OrganisationInfoTopComponent.class, "CTL_OrganisationInfoTopComponent"));
        setToolTipText(NbBundle.getMessage(OrganisationInfoTopComponent.class, "HINT_OrganisationInfoTopComponent"));

        initSessionLookup();
        setupContent();
        // Added after the first setupContent, so from here on the VAT period combo is enabled
        // exactly while the VAT box is ticked.
        setupVatRegisteredChangeListener();

        new FileDropSupport(this);
    }

    /**
     * Adds a second change listener to the VAT box besides the one from initComponents; both run
     * on each state change, one toggling the period combo and the other recomputing the save
     * button.
     */
    private void setupVatRegisteredChangeListener()
    {
        vatRegisteredCheckBox.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent ce)
            {
                vatPeriodCombo.setEnabled(vatRegisteredCheckBox.isSelected());
            }
        });
    }

    /**
     * Takes the session the lookup holds now, as the window may be made after an organisation was
     * opened, and follows the changes of the lookup result. Each change refills the form.
     */
    private void initSessionLookup()
    {
        sessionResult = HandlerFactory.getSessionHandler().getLookup().lookupResult(Session.class);
        // Takes the first Session of the result, or null when it is empty, so a window opened
        // after an organisation was chosen starts filled.
        session = sessionResult.allInstances().isEmpty() ? null : sessionResult.allInstances().iterator().next();

        sessionResult.addLookupListener(new LookupListener()
        {
            public void resultChanged(LookupEvent le)
            {
                // The source is the same result as sessionResult; it is read again from the event
                // so the instances reflect this change.
                Lookup.Result res = (Lookup.Result)le.getSource();

                Collection<Session> coll = res.allInstances();

                // Only the first of several sessions is used; an empty result clears the session
                // so the form falls back to a blank organisation.
                if(coll.size() > 0)
                {
                    session = coll.iterator().next();
                }
                else
                {
                    session = null;
                }
                setupContent();
            }
        });
    }

    /**
     * Copies the organisation into the widgets; with no session getOrganisation gives a fresh
     * Organisation, so the form shows blank or default values. A value changed here can fire the
     * widget listeners, which call setupSaveContext and recompute the save button.
     */
    private void setupContent()
    {
        Organisation org = getOrganisation();

        nameField.setText(org.getName());
        // Splits the stored id into the two fields; see updateOrganisationId for the accepted
        // lengths.
        updateOrganisationId();

        // With no stored type the combo keeps whatever it showed before, such as the type of the
        // previous organisation.
        if(org.getOrganisationType()!=null)
            organisationTypeComboBox.setSelectedItem(org.getOrganisationType().getLabel());

        simplifiedCheckbox.setSelected(org.isSimplifiedClosing());

        // Also enables or disables the tax field, depending on whether the session has a financial
        // year.
        updatePreliminaryTaxField();

        // An organisation with no id has not been saved yet, so it starts with the VAT box ticked
        // whatever isVatRegistered says.
        vatRegisteredCheckBox.setSelected(org.getId()==null || org.isVatRegistered());
        // The combo model is built from OrganisationVatPeriod.values(), so indexes follow that
        // order; an unsaved organisation starts at index 1, a saved one at the index of its stored
        // period.
        vatPeriodCombo.setSelectedIndex(
                org.getId()==null ? 1
                        : OrganisationVatPeriod.getIndexOfVatPeriod(org.getOrganisationVatPeriod())
        );
    }

    /**
     * Builds every widget, sets its text from the resource bundle and its colour from
     * LAFProperties, wires each edit listener to a handler, then lays out two panels inside the
     * window with GroupLayout.
     */
    private void initComponents()
    {
        saveButton = new JButton();
        commonInfoPanel = new JXPanel();
        preliminaryTaxLabel = new JLabel();
        preliminaryTaxField = new JTextField();
        vatRegisteredCheckBox = new JCheckBox();
        vatPeriodCombo = new JComboBox<>();
        endPartCorporateIdField = new JTextField();
        nameField = new JTextField();
        separator = new JLabel();
        nameLabel = new JLabel();
        organisationTypeComboBox = new JComboBox<>();
        organisationTypeLabel = new JLabel();
        corporateIdLabel = new JLabel();
        firstPartCorporateIdField = new JTextField();
        simplifiedCheckbox = new JCheckBox();
        gettingStartedSupportPanel = new JXPanel();
        jXLabel1 = new JXLabel();
        jScrollPane1 = new JScrollPane();
        messageTextArea = new JTextArea();

        saveButton.setIcon(new VenusIcon("tick"));
        // Mnemonics.setLocalizedText takes the mnemonic from an ampersand in the bundle text and
        // shows the text without it.
        org.openide.awt.Mnemonics.setLocalizedText(saveButton, NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.saveButton.text"));
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                saveButtonActionPerformed(evt);
            }
        });

        commonInfoPanel.setBorder(BorderFactory.createTitledBorder(null, NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.commonInfoPanel.border.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 0, 12), LAFProperties.getInstance().getTitledBarTitleColor()));
        commonInfoPanel.setOpaque(false);

        preliminaryTaxLabel.setForeground(LAFProperties.getInstance().getLabelColor());
        org.openide.awt.Mnemonics.setLocalizedText(preliminaryTaxLabel, NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.preliminaryTaxLabel.text"));

        // Bundle start text only; setupContent or updatePreliminaryTaxField replaces it once the
        // session is known.
        preliminaryTaxField.setText(NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.preliminaryTaxField.text"));
        // keyReleased is used, so the field text already holds the typed key when the handler
        // compares the form to the stored data.
        preliminaryTaxField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(java.awt.event.KeyEvent evt)
            {
                preliminaryTaxFieldformChanged(evt);
            }
        });

        vatRegisteredCheckBox.setForeground(LAFProperties.getInstance().getLabelColor());
        org.openide.awt.Mnemonics.setLocalizedText(vatRegisteredCheckBox, NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.vatRegisteredCheckBox.text"));
        vatRegisteredCheckBox.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                vatRegisteredCheckBoxStateChanged(evt);
            }
        });

        vatPeriodCombo.setModel(new DefaultComboBoxModel<>(OrganisationVatPeriod.values()));
        vatPeriodCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                vatPeriodComboActionPerformed(evt);
            }
        });

        // Start text from the bundle; updateOrganisationId overwrites it only for a null id or a
        // stored id of 10 or 12 characters.
        endPartCorporateIdField.setText(NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.endPartCorporateIdField.text"));
        // The order counts: backspace may move focus back first, then the text is cut to four
        // characters, and only then is the save state computed, so the comparison sees the cut
        // text.
        endPartCorporateIdField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(java.awt.event.KeyEvent evt)
            {
                endPartCorporateIdFieldChanged(evt);
                endPartCorporateIdFieldPressed(evt);
                setupSaveContext();
            }
        });

        nameField.setText(NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.nameField.text"));
        nameField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(java.awt.event.KeyEvent evt)
            {
                nameFieldformChanged(evt);
            }
        });

        // A fixed bold label shown between the two id fields.
        separator.setFont(new Font("DejaVu Sans", 1, 13));
        separator.setForeground(LAFProperties.getInstance().getLabelColor());
        org.openide.awt.Mnemonics.setLocalizedText(separator, NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.separator.text"));

        nameLabel.setForeground(LAFProperties.getInstance().getLabelColor());
        org.openide.awt.Mnemonics.setLocalizedText(nameLabel, NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.nameLabel.text"));

        // The combo holds the label strings of OrganisationType, not enum values; isSynchronised,
        // save and setupSaveContext all compare or convert these strings.
        organisationTypeComboBox.setModel(new DefaultComboBoxModel<>(OrganisationType.getLabelArray()));
        // Runs before initSessionLookup, so the session is still null and this selects the type
        // label of a fresh Organisation; it comes before the listener is added, so it does not
        // call setupSaveContext.
        organisationTypeComboBox.setSelectedItem(getOrganisation().getOrganisationType().getLabel());
        organisationTypeComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                organisationTypeComboBoxActionPerformed(evt);
            }
        });

        organisationTypeLabel.setForeground(LAFProperties.getInstance().getLabelColor());
        org.openide.awt.Mnemonics.setLocalizedText(organisationTypeLabel, NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.organisationTypeLabel.text"));

        corporateIdLabel.setForeground(LAFProperties.getInstance().getLabelColor());
        org.openide.awt.Mnemonics.setLocalizedText(corporateIdLabel, NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.corporateIdLabel.text"));

        firstPartCorporateIdField.setText(NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.firstPartCorporateIdField.text"));
        // setupSaveContext runs first, then focus jumps to the end field once the first part holds
        // more than five characters.
        firstPartCorporateIdField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(java.awt.event.KeyEvent evt)
            {
                firstPartCorporateIdFieldformChanged(evt);
                firstPartCorporateIdFieldChanged(evt);
            }
        });

        simplifiedCheckbox.setForeground(LAFProperties.getInstance().getLabelColor());
        org.openide.awt.Mnemonics.setLocalizedText(simplifiedCheckbox, NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.simplifiedCheckbox.text"));
        simplifiedCheckbox.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                simplifiedCheckboxStateChanged(evt);
            }
        });

        // Left column holds the labels, right column the inputs; the id row is the six-character
        // field at width 70, the separator at 13 and the four-character field at 44.
        GroupLayout commonInfoPanelLayout = new GroupLayout(commonInfoPanel);
        commonInfoPanel.setLayout(commonInfoPanelLayout);
        commonInfoPanelLayout.setHorizontalGroup(commonInfoPanelLayout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        commonInfoPanelLayout
                                .createSequentialGroup()
                                .addGroup(
                                        commonInfoPanelLayout
                                                .createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(
                                                        commonInfoPanelLayout
                                                                .createSequentialGroup()
                                                                .addContainerGap()
                                                                .addGroup(
                                                                        commonInfoPanelLayout
                                                                                .createParallelGroup(
                                                                                        GroupLayout.Alignment.LEADING)
                                                                                .addComponent(
                                                                                        corporateIdLabel)
                                                                                .addComponent(
                                                                                        organisationTypeLabel)
                                                                                .addComponent(
                                                                                        nameLabel)))
                                                .addComponent(preliminaryTaxLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(
                                        commonInfoPanelLayout
                                                .createParallelGroup(
                                                        GroupLayout.Alignment.LEADING, false)
                                                .addComponent(simplifiedCheckbox)
                                                .addComponent(nameField, GroupLayout.DEFAULT_SIZE,
                                                        211, Short.MAX_VALUE)
                                                .addGroup(
                                                        commonInfoPanelLayout
                                                                .createSequentialGroup()
                                                                .addComponent(
                                                                        firstPartCorporateIdField,
                                                                        GroupLayout.PREFERRED_SIZE,
                                                                        70,
                                                                        GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(
                                                                        LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(separator,
                                                                        GroupLayout.PREFERRED_SIZE,
                                                                        13,
                                                                        GroupLayout.PREFERRED_SIZE)
                                                                .addGap(4, 4, 4)
                                                                .addComponent(
                                                                        endPartCorporateIdField,
                                                                        GroupLayout.PREFERRED_SIZE,
                                                                        44,
                                                                        GroupLayout.PREFERRED_SIZE))
                                                .addComponent(vatRegisteredCheckBox)
                                                .addComponent(preliminaryTaxField,
                                                        GroupLayout.PREFERRED_SIZE, 41,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addComponent(vatPeriodCombo, 0, GroupLayout.DEFAULT_SIZE,
                                                        Short.MAX_VALUE)
                                                .addComponent(organisationTypeComboBox, 0, GroupLayout.DEFAULT_SIZE,
                                                        Short.MAX_VALUE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)));
        // Vertical order: name, id, type, simplified box, VAT box, VAT period, tax; labels share a
        // baseline with their fields.
        commonInfoPanelLayout
                .setVerticalGroup(commonInfoPanelLayout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                commonInfoPanelLayout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(
                                                commonInfoPanelLayout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(nameLabel)
                                                        .addComponent(nameField,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(
                                                commonInfoPanelLayout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(corporateIdLabel)
                                                        .addComponent(firstPartCorporateIdField,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(separator)
                                                        .addComponent(
                                                                endPartCorporateIdField,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addGap(16, 16, 16)
                                        .addGroup(
                                                commonInfoPanelLayout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(organisationTypeLabel)
                                                        .addComponent(organisationTypeComboBox,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(simplifiedCheckbox)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(vatRegisteredCheckBox)
                                        .addGap(7, 7, 7)
                                        .addComponent(vatPeriodCombo, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addGroup(
                                                commonInfoPanelLayout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.BASELINE)
                                                        .addComponent(preliminaryTaxField,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(preliminaryTaxLabel))
                                        .addContainerGap(20, Short.MAX_VALUE)));

        // The hint panel and its scroll pane are made non-opaque so they blend with the
        // transparent window.
        gettingStartedSupportPanel.setBorder(null);
        gettingStartedSupportPanel.setOpaque(false);

        jXLabel1.setIcon(new VenusIcon("arrow_left", IconType.FatCow24));
        org.openide.awt.Mnemonics.setLocalizedText(jXLabel1, NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.jXLabel1.text"));

        jScrollPane1.setBorder(null);
        jScrollPane1.setOpaque(false);

        messageTextArea.setBackground(new Color(0, 0, 0, 0));
        messageTextArea.setColumns(20);
        // Read-only, unfocusable and without a highlighter, so the hint text reads as a label that
        // wraps at word ends.
        messageTextArea.setEditable(false);
        messageTextArea.setLineWrap(true);
        messageTextArea.setRows(5);
        messageTextArea.setText(NbBundle.getMessage(OrganisationInfoTopComponent.class, "OrganisationInfoTopComponent.messageTextArea.text"));
        messageTextArea.setWrapStyleWord(true);
        messageTextArea.setBorder(null);
        messageTextArea.setFocusable(false);
        messageTextArea.setHighlighter(null);
        messageTextArea.setOpaque(false);
        messageTextArea.setVerifyInputWhenFocusTarget(false);
        jScrollPane1.setViewportView(messageTextArea);

        // Text on the left, with the arrow label to its right, set 100 pixels down.
        GroupLayout gettingStartedSupportPanelLayout = new GroupLayout(gettingStartedSupportPanel);
        gettingStartedSupportPanel.setLayout(gettingStartedSupportPanelLayout);
        gettingStartedSupportPanelLayout.setHorizontalGroup(gettingStartedSupportPanelLayout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        GroupLayout.Alignment.TRAILING,
                        gettingStartedSupportPanelLayout
                                .createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 217,
                                        Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jXLabel1, GroupLayout.PREFERRED_SIZE, 34,
                                        GroupLayout.PREFERRED_SIZE).addContainerGap()));
        gettingStartedSupportPanelLayout
                .setVerticalGroup(gettingStartedSupportPanelLayout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                gettingStartedSupportPanelLayout
                                        .createSequentialGroup()
                                        .addGroup(
                                                gettingStartedSupportPanelLayout
                                                        .createParallelGroup(
                                                                GroupLayout.Alignment.LEADING)
                                                        .addGroup(
                                                                gettingStartedSupportPanelLayout
                                                                        .createSequentialGroup()
                                                                        .addGap(100, 100, 100)
                                                                        .addComponent(jXLabel1,
                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                26,
                                                                                GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(
                                                                gettingStartedSupportPanelLayout
                                                                        .createSequentialGroup()
                                                                        .addContainerGap()
                                                                        .addComponent(jScrollPane1,
                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                156,
                                                                                GroupLayout.PREFERRED_SIZE)))
                                        .addContainerGap(120, Short.MAX_VALUE)));

        // Left column stacks the info panel with the save button under it; the hint panel sits to
        // the right.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addGroup(
                                        layout.createParallelGroup(GroupLayout.Alignment.LEADING,
                                                false)
                                                .addGroup(
                                                        layout.createSequentialGroup()
                                                                .addContainerGap()
                                                                .addComponent(commonInfoPanel,
                                                                        GroupLayout.PREFERRED_SIZE,
                                                                        GroupLayout.DEFAULT_SIZE,
                                                                        GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(
                                                                        LayoutStyle.ComponentPlacement.RELATED))
                                                .addGroup(
                                                        GroupLayout.Alignment.TRAILING,
                                                        layout.createSequentialGroup()
                                                                .addContainerGap(
                                                                        GroupLayout.DEFAULT_SIZE,
                                                                        Short.MAX_VALUE)
                                                                .addComponent(saveButton,
                                                                        GroupLayout.PREFERRED_SIZE,
                                                                        118,
                                                                        GroupLayout.PREFERRED_SIZE)
                                                                .addGap(123, 123, 123)))
                                .addComponent(gettingStartedSupportPanel,
                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE).addContainerGap(185,
                                        Short.MAX_VALUE)));
        layout.setVerticalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(
                                        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(gettingStartedSupportPanel,
                                                        GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addGroup(
                                                        layout.createSequentialGroup()
                                                                .addComponent(commonInfoPanel,
                                                                        GroupLayout.PREFERRED_SIZE,
                                                                        GroupLayout.DEFAULT_SIZE,
                                                                        GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(
                                                                        LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(saveButton)))
                                .addGap(215, 215, 215)));
    }

    /**
     * Checks run in order and stop at the first failure: the joined id must have length 0 or 10
     * and pass the Luhn check, then the tax must parse. For example "556677" and "889" join to
     * nine characters and fail at once. Only when both pass is the hint hidden and save started.
     */
    private void saveButtonActionPerformed(ActionEvent evt)
    {
        if(
                (getOrganisationIdComposition().length()!=0 && getOrganisationIdComposition().length()!=10)
                || !new LuhnValidator(getOrganisationIdComposition()).isValid()
        )
        {
            VenusDialog.showMessageDialog("<html>Ett felaktigt organisationsnummer används. Ta bort eller<br/>ersätt det med ett giltigt organisationsnummer.</html>");
            // Focus goes to the first id field so the user can fix or clear the id straight away.
            firstPartCorporateIdField.requestFocus();
        }
        else if(!isPreliminaryTaxValid())
        {
            VenusDialog.showMessageDialog("Preliminärskatten måste anges som ett tal.");
            preliminaryTaxField.requestFocus();
        }
        else
        {
            // The hint is hidden now, since an organisation is about to exist.
            gettingStartedSupportPanel.setVisible(false);
            save();
        }
    }

    /**
     * Changing the type also re-decides whether the simplified-closing box may be used.
     */
    private void organisationTypeComboBoxActionPerformed(ActionEvent evt)
    {
        setupSaveContext();
    }

    private void firstPartCorporateIdFieldformChanged(KeyEvent evt)
    {
        setupSaveContext();
    }

    /**
     * Typing the sixth character, as in "556677", moves focus to the end field; longer text is
     * kept here, as only the end field is cut.
     */
    private void firstPartCorporateIdFieldChanged(KeyEvent evt)
    {
        if(firstPartCorporateIdField.getText().length() > 5)
        {
            endPartCorporateIdField.requestFocus();    
        }
    }

    private void nameFieldformChanged(KeyEvent evt)
    {
        setupSaveContext();
    }

    private void endPartCorporateIdFieldChanged(KeyEvent evt)
    {
        // The key is read on release, after the character was deleted, so the backspace that
        // empties the field also sends focus back to the first part.
        if(evt.getKeyCode() == KeyEvent.VK_BACK_SPACE && endPartCorporateIdField.getText().length()==0)
        {
            firstPartCorporateIdField.requestFocus();
        }
    }

    private void endPartCorporateIdFieldPressed(KeyEvent evt)
    {
        // Cuts anything past four characters, so typing a fifth digit into "8899" leaves "8899";
        // pasted text is cut the same way when the paste keys are released.
        if(endPartCorporateIdField.getText().length() > 4)
        {
            endPartCorporateIdField.setText(endPartCorporateIdField.getText().substring(0,4));
        }
    }

    private void vatRegisteredCheckBoxStateChanged(ChangeEvent evt)
    {
        setupSaveContext();
    }

    private void vatPeriodComboActionPerformed(ActionEvent evt)
    {
        setupSaveContext();
    }

    private void preliminaryTaxFieldformChanged(KeyEvent evt)
    {
        setupSaveContext();
    }

    private void simplifiedCheckboxStateChanged(ChangeEvent evt)
    {
        setupSaveContext();
    }

    public void componentOpened()
    {
    }

    /**
     * Runs each time the window is shown, so the hint follows the current user and organisation
     * count rather than the state at construction.
     */
    protected void componentShowing()
    {
        nameField.requestFocus();

        gettingStartedSupportPanel.setVisible(
            HandlerFactory.getUserHandler().getCurrentUser()!=null &&
            HandlerFactory.getSessionHandler().getOrganisations().isEmpty()
        );
    }

    public void componentClosed()
    {
    }

    /**
     * Persists only a version key with value "1.0"; no form values are kept between runs.
     */
    void writeProperties(Properties p)
    {
        p.setProperty("version", "1.0");
    }

    void readProperties(Properties p)
    {
        p.getProperty("version");
    }

    /**
     * Without a session each call returns a new Organisation, so changes made to one result are
     * not seen through the next call; save captures one instance for that reason.
     */
    private Organisation getOrganisation()
    {
        if(getSession()!=null)
            return getSession().getOrganisation();
        else return new Organisation();
    }

    private Session getSession()
    {
        return session;
    }

    /**
     * Compares each widget with the stored organisation and returns false at the first difference;
     * setupSaveContext enables saving only when this returns false. Null name and id count as
     * empty text.
     */
    private boolean isSynchronised()
    {
        if(!nameField.getText().equals(getOrganisation().getName() == null ? "" : getOrganisation().getName()))
            return false;
        // The joined form id is compared with the stored id as is, so a stored 12-character id
        // never matches the 10-character form text and saving stays enabled.
        if(!getOrganisationIdComposition().equals(getOrganisation().getCorporateIdentityNumber() == null ? "" : getOrganisation().getCorporateIdentityNumber()))
            return false;
        // Compares the selected label string with the label of the stored type.
        if(!organisationTypeComboBox.getSelectedItem().equals(getOrganisation().getOrganisationType().getLabel()))
            return false;
        if(vatRegisteredCheckBox.isSelected()!=getOrganisation().isVatRegistered())
            return false;
        if(simplifiedCheckbox.isSelected()!=getOrganisation().isSimplifiedClosing())
            return false;
        if(isChangedVatPeriod())
            return false;

        // Empty text counts as 0.0, so "" and "0" both match a stored 0.0. Non-numeric text counts
        // as a change.
        if(!isPreliminaryTaxValid())
            return false;
        // Already checked by isPreliminaryTaxValid, so this parse does not throw; "1500" gives
        // 1500.0.
        Double preliminaryTax = Double.valueOf(preliminaryTaxField.getText().length()!=0 ? preliminaryTaxField.getText() : "0.0");

        // The tax only counts when the session has a financial year id; without one a different
        // tax text alone does not enable saving.
        if(getSession()!=null && getSession().getFinancialYearId()!=null
                && !getSession().getFinancialYear().getPreliminaryTax().equals(preliminaryTax))
        {
            return false;
        }

        return true;
    }

    /**
     * Uses the same empty-to-"0.0" rule as the other parses, so empty text is valid; any text
     * Double.valueOf accepts passes, such as "12.5" or "1e3", while "12,5" fails.
     */
    private boolean isPreliminaryTaxValid()
    {
        try
        {
            Double.valueOf(preliminaryTaxField.getText().length()!=0 ? preliminaryTaxField.getText() : "0.0");
            return true;
        }
        catch(NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Compares combo positions rather than values, which relies on the combo holding
     * OrganisationVatPeriod.values() in order.
     */
    private boolean isChangedVatPeriod()
    {
        return vatPeriodCombo.getSelectedIndex() != OrganisationVatPeriod.getIndexOfVatPeriod(getOrganisation().getOrganisationVatPeriod());
    }

    /**
     * A 12-character id loses its first two characters, so "195566778899" fills "556677" and
     * "8899"; a 10-character id "5566778899" fills the same way from the start. Any other length
     * leaves both fields unchanged, and only a null id clears them.
     */
    private void updateOrganisationId()
    {
        if(getOrganisation().getCorporateIdentityNumber()!=null)
        {
            if(getOrganisation().getCorporateIdentityNumber().length() == 12)
            {
                firstPartCorporateIdField.setText(getOrganisation().getCorporateIdentityNumber().substring(2, 8));
                endPartCorporateIdField.setText(getOrganisation().getCorporateIdentityNumber().substring(8, 12));
            }
            else if(getOrganisation().getCorporateIdentityNumber().length()==10)
            {
                firstPartCorporateIdField.setText(getOrganisation().getCorporateIdentityNumber().substring(0, 6));
                endPartCorporateIdField.setText(getOrganisation().getCorporateIdentityNumber().substring(6, 10));
            }
        }
        else
        {
            firstPartCorporateIdField.setText("");
            endPartCorporateIdField.setText("");
        }
    }

    /**
     * Plain joining, so "556677" and "8899" give "5566778899", the ten-character form that save
     * stores.
     */
    private String getOrganisationIdComposition()
    {
        return firstPartCorporateIdField.getText() + endPartCorporateIdField.getText();
    }

    /**
     * The tax belongs to the financial year, so the field is enabled only when the session has
     * one; otherwise it is disabled, emptied and gets an explanatory tooltip.
     */
    private void updatePreliminaryTaxField()
    {
        if(getSession()!=null && getSession().getFinancialYear()!=null)
        {
            preliminaryTaxField.setEnabled(true);
            preliminaryTaxField.setToolTipText("");
            // Shows the Double in its toString form, so 1500 appears as "1500.0", which parses
            // back to the same value in isSynchronised.
            preliminaryTaxField.setText(getSession().getFinancialYear().getPreliminaryTax().toString());
        }
        else
        {
            preliminaryTaxField.setEnabled(false);
            preliminaryTaxField.setToolTipText("Ett aktivt räkenskapsår måste finnas innan denna uppgift kan sparas");
            preliminaryTaxField.setText("");
        }
    }

    /**
     * Help is looked up by a fixed page key in BaseHelp.
     */
    public HelpCtx getHelpCtx()
    {
        return BaseHelp.getInstance().getHelpPage("Skapa organisation");
    }

    /**
     * Shows a progress dialog titled with the stored name, from before this edit, then runs a
     * VenusWorker: executeWorker writes the form into the organisation and stores it, and
     * updateGui closes the dialog and switches the active session.
     */
    private void save()
    {
        final SaveOrganisationDialog saveDialog = new SaveOrganisationDialog(null, false);
        saveDialog.setOrganisationName(getOrganisation().getName());
        saveDialog.setVisible(true);

        new VenusWorker<Void>()
        {
            // Captured once when the worker is created, so every step below writes to and reads
            // from one organisation instance, even a fresh one made when there is no session.
            Organisation organisation = getOrganisation();

            @Override
            protected Void executeWorker()
            {
                organisation.setName(nameField.getText());

                organisation.setCorporateIdentityNumber(getOrganisationIdComposition());

                // Maps the selected label string back to a type with OrganisationType.getByString.
                organisation.setOrganisationType(OrganisationType.getByString(organisationTypeComboBox.getSelectedItem().toString()));
                organisation.setVatRegistered(vatRegisteredCheckBox.isSelected());
                organisation.setOrganisationVatPeriod(OrganisationVatPeriod.getByIndex(vatPeriodCombo.getSelectedIndex()));
                organisation.setSimplifiedClosing(simplifiedCheckbox.isSelected());

                // Missing addresses are filled with empty Address objects before the organisation
                // is stored.
                if(organisation.getInvoiceAddress() == null)
                    organisation.setInvoiceAddress(new Address());
                if(organisation.getDeliveryAddress() == null)
                    organisation.setDeliveryAddress(new Address());

                // The same empty-to-"0.0" rule; saveButtonActionPerformed already checked that the
                // text parses.
                Double preliminaryTax = Double.valueOf(preliminaryTaxField.getText().length()!=0 ? preliminaryTaxField.getText() : "0.0");

                // The financial year is taken from the handler's active session, not from this
                // window's session field, and is stored before the organisation.
                if(HandlerFactory.getSessionHandler().getActiveSession()!=null &&
                        HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear()!=null)
                {
                    HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear().setPreliminaryTax(preliminaryTax);
                    HandlerFactory.getSessionHandler().getActiveSession().getFinancialYearService().save(
                            HandlerFactory.getSessionHandler().getActiveSession().getFinancialYear());
                }
                // The id returned by the service is set back on the organisation, so a new
                // organisation gets its id here and updateGui can look it up.
                Long id = HandlerFactory.getSessionHandler().getOrganisationService().save(organisation);
                organisation.setId(id);

                // Runs after the id is known, as the action is given that id.
                new AttachUserToOrganisationAction().performTask(id);

                return null;
            }

            @Override
            protected void updateGui()
            {
                // The GUI step closes the progress dialog first, then brings the title, save
                // button and session up to date.
                saveDialog.setVisible(false);

                FrameTitleHandler.setOrganisationName(organisation.getName());
                // Recomputes the save button against the organisation just saved.
                setupSaveContext();
                // Reads the stored organisation back to get its database name, then activates the
                // session for that database; if that changes the lookup, the listener refills the
                // form.
                Organisation savedOrganisation = HandlerFactory.getSessionHandler().getOrganisationService().find(organisation.getId());
                HandlerFactory.getSessionHandler().setActiveSession(savedOrganisation.getDatabaseName());
                // A session with no financial year prompts the user at once to create one.
                if(HandlerFactory.getSessionHandler().getActiveSession().getFinancialYears().isEmpty())
                    FinancialYearDialog.getInstance().setVisible(true);
            }

            @Override
            protected String getProgressMessage()
            {
                return "Genererar organisationsdata";
            }
        }.execute();
    }

    /**
     * Anything but "enskild firma", compared ignoring case, unticks, disables and greys the
     * simplified box. Unticking fires its listener, which calls this method once more; that call
     * finds the box already unticked, so it stops there.
     */
    private void setupSaveContext()
    {
        if(!organisationTypeComboBox.getSelectedItem().toString().equalsIgnoreCase("enskild firma"))
        {
            simplifiedCheckbox.setSelected(false);
            simplifiedCheckbox.setEnabled(false);
            simplifiedCheckbox.setForeground(Color.GRAY);
        }
        else
        {
            simplifiedCheckbox.setForeground(LAFProperties.getInstance().getLabelColor());
            simplifiedCheckbox.setEnabled(true);
        }

        // The button is enabled only while the form differs from the stored data.
        saveButton.setEnabled(!isSynchronised());
    }

    /**
     * Binds Enter press and release to the actions Space triggers, so Enter clicks the save button
     * while it has focus.
     */
    private void initialize()
    {
        saveButton.registerKeyboardAction(saveButton.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
        saveButton.registerKeyboardAction(saveButton.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);
    }

    /**
     * Runs after super.addNotify so a parent exists; making it non-opaque lets the transparent
     * window show through, and the cast expects that parent to be a JComponent.
     */
    @Override
    public void addNotify()
    {
        super.addNotify();

        JComponent parent = (JComponent)getParent();
        parent.setOpaque(false);
    }
}
