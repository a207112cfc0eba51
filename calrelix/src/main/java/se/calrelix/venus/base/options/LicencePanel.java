/*
 * Builds a Swing options page where the user picks the licence source, enters or generates a
 * licence key, and orders a subscription invoicing interval. The options controller creates the
 * panel. It calls load to copy NetBeans module preferences into the widgets and store to write
 * them back. store restarts the application when the licence type or key has changed. The public
 * static getters read the same preference keys, so other code can get the saved licence type, key
 * and server address without an instance. A second tab sends the chosen interval to the licence
 * service and then locks the interval buttons.
 */
package se.calrelix.venus.base.options;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.TitledBorder;

import org.openide.LifecycleManager;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

import se.calrelix.venus.base.gui.dialog.InitTryoutLicenceDialog;
import se.calrelix.venus.base.help.BaseHelp;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.licence.InvoicingInterval;
import se.calrelix.venus.core.domain.licence.SubscriptionStatus;
import se.calrelix.venus.support.gui.LAFProperties;
import se.calrelix.venus.support.gui.VenusIcon;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

/**
 * Implements HelpCtx.Provider so the hosting options dialog can open the page returned by
 * getHelpCtx. Widget state only reflects preferences between a load and the following store; the
 * static accessors depend on stored preferences alone.
 */
public final class LicencePanel extends javax.swing.JPanel implements HelpCtx.Provider {

   /**
    * Creates every widget, connects listeners to the handler methods below, and lays out two tabs.
    * Settings is added first (index 0) and subscription second (index 1), which matches
    * LICENCE_TAB and SUBSCRIPTION_TAB. Only the constructor calls it, before any handler can run.
    */
   private void initComponents() {

      subscriptionLengthButtonGroup = new ButtonGroup();
      coreButtonGroup = new ButtonGroup();

      licenceTabbedPane = new JTabbedPane();
      settingsPanel = new JPanel();
      licencePanel = new JPanel();
      licenseServerLabel = new JLabel();
      licenseKeyTextField = new JTextField();
      generateTryoutLicenseButton = new JButton();
      jTextArea1 = new JTextArea();
      hiddenSettingsPanel = new JPanel();
      developmentModeRadioButton = new JRadioButton();
      localhostRadioButton = new JRadioButton();
      licenseServerRadioButton = new JRadioButton();
      customServerRadioButton = new JRadioButton();
      protocolComboBox = new JComboBox();
      customHostTextField = new JTextField();
      customPortTextField = new JTextField();
      subscriptionPanel = new JPanel();
      threeMonthRadio = new JRadioButton();
      sixMonthRadio = new JRadioButton();
      twelveMonthRadio = new JRadioButton();
      jLabel1 = new JLabel();
      jLabel2 = new JLabel();
      jLabel3 = new JLabel();
      subscriptionSaveButton = new JButton();
      jLabel4 = new JLabel();
      jLabel5 = new JLabel();
      subscriptionConfirmedLabel = new JLabel();

      // Font style 0 is plain; the title colour comes from LAFProperties rather than the
      // look-and-feel default.
      setBorder(BorderFactory.createTitledBorder(null, NbBundle.getMessage(LicencePanel.class, "LicencePanel.border.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 0, 12), LAFProperties.getInstance().getTitledBarTitleColor())); // NOI18N
      // Clicking the panel requests focus, which the key listener below needs in order to receive
      // the Ctrl+Alt toggle.
      addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent evt) {
            formMouseClicked(evt);
         }
      });
      addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent evt) {
            formKeyPressed(evt);
         }
         public void keyReleased(KeyEvent evt) {
            formKeyReleased(evt);
         }
      });

      licencePanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

      licenseServerLabel.setForeground(LAFProperties.getInstance().getLabelColor());
      Mnemonics.setLocalizedText(licenseServerLabel, NbBundle.getMessage(LicencePanel.class, "LicencePanel.licenseServerLabel.text")); // NOI18N
      // The label and key field start disabled; setupSelections enables them only when a
      // server-backed type is selected.
      licenseServerLabel.setEnabled(false);

      licenseKeyTextField.setText(NbBundle.getMessage(LicencePanel.class, "LicencePanel.licenseKeyTextField.text")); // NOI18N
      licenseKeyTextField.setToolTipText(NbBundle.getMessage(LicencePanel.class, "LicencePanel.licenseKeyTextField.toolTipText")); // NOI18N
      licenseKeyTextField.setEnabled(false);
      // Minimum and preferred size are both 140x28, but the horizontal layout below overrides the
      // preferred width with 260.
      licenseKeyTextField.setMinimumSize(new Dimension(140, 28));
      licenseKeyTextField.setPreferredSize(new Dimension(140, 28));

      generateTryoutLicenseButton.setIcon(new VenusIcon("key_add"));
      Mnemonics.setLocalizedText(generateTryoutLicenseButton, NbBundle.getMessage(LicencePanel.class, "LicencePanel.generateTryoutLicenseButton.text")); // NOI18N
      generateTryoutLicenseButton.setToolTipText(NbBundle.getMessage(LicencePanel.class, "LicencePanel.generateTryoutLicenseButton.toolTipText")); // NOI18N
      generateTryoutLicenseButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            generateTryoutLicenseButtonActionPerformed(evt);
         }
      });

      final GroupLayout LicencePanelLayout = new GroupLayout(licencePanel);
      licencePanel.setLayout(LicencePanelLayout);
      
      // Configured as a wrapped, read-only, non-focusable block of text; the constructor later
      // gives it a fully transparent background so it blends into the panel.
      jTextArea1.setColumns(20);
      jTextArea1.setEditable(false);
      jTextArea1.setForeground(LAFProperties.getInstance().getLabelColor());
      jTextArea1.setLineWrap(true);
      jTextArea1.setRows(5);
      jTextArea1.setText(NbBundle.getMessage(LicencePanel.class, "LicencePanel.jTextArea1.text")); // NOI18N
      jTextArea1.setBorder(null);
      jTextArea1.setFocusable(false);
      
      LicencePanelLayout.setHorizontalGroup(LicencePanelLayout.createParallelGroup(Alignment.LEADING)
         .addGroup(LicencePanelLayout.createSequentialGroup()
            .addGroup(LicencePanelLayout.createParallelGroup(Alignment.LEADING)
                  .addGroup(LicencePanelLayout.createSequentialGroup()
                        .addComponent(licenseServerLabel)
                        .addGap(18)
                        .addComponent(licenseKeyTextField, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(generateTryoutLicenseButton, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                  .addGroup(LicencePanelLayout.createSequentialGroup()
                        .addGap(30)
                        .addComponent(jTextArea1, GroupLayout.PREFERRED_SIZE, 333, GroupLayout.PREFERRED_SIZE)))
               .addGap(0, 258, Short.MAX_VALUE)));
      LicencePanelLayout.setVerticalGroup(LicencePanelLayout.createParallelGroup(Alignment.LEADING)
         .addGroup(LicencePanelLayout.createSequentialGroup()
            .addComponent(jTextArea1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
            .addGap(18)
            .addGroup(LicencePanelLayout.createParallelGroup(Alignment.CENTER)
                  .addComponent(licenseServerLabel)
                  .addComponent(licenseKeyTextField, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                  .addComponent(generateTryoutLicenseButton, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

      // Non-opaque so the tab background shows through. The constructor hides this panel and
      // Ctrl+Alt+Q toggles it; GroupLayout by default reserves no space for invisible components.
      hiddenSettingsPanel.setOpaque(false);

      coreButtonGroup.add(developmentModeRadioButton);
      developmentModeRadioButton.setForeground(LAFProperties.getInstance().getLabelColor());
      Mnemonics.setLocalizedText(developmentModeRadioButton, NbBundle.getMessage(LicencePanel.class, "LicencePanel.developmentModeRadioButton.text")); // NOI18N
      // Each core radio button's action command is a LicenceType constant name. store saves the
      // selected command and getLicenceType parses it back with valueOf, so these strings must
      // stay enum names; for example, selecting localhost stores NONE.
      developmentModeRadioButton.setActionCommand(LicenceType.DEVELOPMENT.name());

      coreButtonGroup.add(localhostRadioButton);
      localhostRadioButton.setForeground(LAFProperties.getInstance().getLabelColor());
      Mnemonics.setLocalizedText(localhostRadioButton, NbBundle.getMessage(LicencePanel.class, "LicencePanel.localhostRadioButton.text")); // NOI18N
      localhostRadioButton.setToolTipText(NbBundle.getMessage(LicencePanel.class, "LicencePanel.localhostRadioButton.toolTipText")); // NOI18N
      localhostRadioButton.setActionCommand(LicenceType.NONE.name());
      localhostRadioButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            localhostRadioButtonActionPerformed(evt);
         }
      });

      coreButtonGroup.add(licenseServerRadioButton);
      licenseServerRadioButton.setForeground(LAFProperties.getInstance().getLabelColor());
      // The licence server starts selected; load then sets each core button from the stored type.
      licenseServerRadioButton.setSelected(true);
      Mnemonics.setLocalizedText(licenseServerRadioButton, NbBundle.getMessage(LicencePanel.class, "LicencePanel.licenseServerRadioButton.text")); // NOI18N
      licenseServerRadioButton.setToolTipText(NbBundle.getMessage(LicencePanel.class, "LicencePanel.licenseServerRadioButton.toolTipText")); // NOI18N
      licenseServerRadioButton.setActionCommand(LicenceType.FULL.name());
      licenseServerRadioButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            licenseServerRadioButtonActionPerformed(evt);
         }
      });

      coreButtonGroup.add(customServerRadioButton);
      customServerRadioButton.setForeground(LAFProperties.getInstance().getLabelColor());
      Mnemonics.setLocalizedText(customServerRadioButton, NbBundle.getMessage(LicencePanel.class, "LicencePanel.customServerRadioButton.text")); // NOI18N
      // Unlike the localhost and licence-server buttons, neither this button nor the development
      // button has an action listener. Selecting either one does not run setupSelections or
      // setupLicenseButton until the next load.
      customServerRadioButton.setActionCommand(LicenceType.CUSTOM.name());

      // The combo box is not editable, so load's setSelectedItem with a stored value outside these
      // two strings, including the empty default, leaves the current selection in place.
      protocolComboBox.setModel(new DefaultComboBoxModel( new String[] { "http", "https" }));

      customHostTextField.setText(NbBundle.getMessage(LicencePanel.class, "LicencePanel.customHostTextField.text")); // NOI18N

      customPortTextField.setText(NbBundle.getMessage(LicencePanel.class, "LicencePanel.customPortTextField.text")); // NOI18N

      final GroupLayout hiddenSettingsPanelLayout = new GroupLayout(hiddenSettingsPanel);
      hiddenSettingsPanel.setLayout(hiddenSettingsPanelLayout);
      hiddenSettingsPanelLayout.setHorizontalGroup(
         hiddenSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(hiddenSettingsPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(hiddenSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(developmentModeRadioButton)
               .addComponent(localhostRadioButton)
               .addComponent(licenseServerRadioButton)
               .addGroup(hiddenSettingsPanelLayout.createSequentialGroup()
                  .addComponent(customServerRadioButton)
                  .addGap(33, 33, 33)
                  .addComponent(protocolComboBox, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(customHostTextField, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE)
                  .addPreferredGap(ComponentPlacement.RELATED)
                  .addComponent(customPortTextField, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE))
            )
            .addContainerGap(149, Short.MAX_VALUE)
         )
      );
      hiddenSettingsPanelLayout.setVerticalGroup(
         hiddenSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(hiddenSettingsPanelLayout.createSequentialGroup()
            .addGap(18)
            .addComponent(developmentModeRadioButton)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(localhostRadioButton)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(licenseServerRadioButton)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addGroup(hiddenSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(customServerRadioButton)
               .addComponent(protocolComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(customHostTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
               .addComponent(customPortTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            )
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         )
      );

      // The settings tab stacks the licence group above the server group; both stretch to the tab
      // width and sit below a fixed 28-pixel top gap.
      final GroupLayout SettingsPanelLayout = new GroupLayout(settingsPanel);
      settingsPanel.setLayout(SettingsPanelLayout);
      SettingsPanelLayout.setHorizontalGroup(
         SettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(SettingsPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(SettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(licencePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addComponent(hiddenSettingsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
            .addContainerGap()
         )
      );
      SettingsPanelLayout.setVerticalGroup(
         SettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(SettingsPanelLayout.createSequentialGroup()
            .addGap(28)
            .addComponent(licencePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGap(14)
            .addComponent(hiddenSettingsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGap(0, 2, Short.MAX_VALUE))
      );

      // Added first, so this tab is index 0, the value of LICENCE_TAB.
      licenceTabbedPane.addTab(NbBundle.getMessage(LicencePanel.class, "LicencePanel.settingsPanel.TabConstraints.tabTitle"), settingsPanel); // NOI18N

      // The three interval buttons share one group, so at most one is selected. Each routes to
      // subscriptionRadioButtonActionPerformed, which only enables the save button.
      subscriptionLengthButtonGroup.add(threeMonthRadio);
      Mnemonics.setLocalizedText(threeMonthRadio, NbBundle.getMessage(LicencePanel.class, "LicencePanel.threeMonthRadio.text")); // NOI18N
      threeMonthRadio.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            subscriptionRadioButtonActionPerformed(evt);
         }
      });

      subscriptionLengthButtonGroup.add(sixMonthRadio);
      Mnemonics.setLocalizedText(sixMonthRadio, NbBundle.getMessage(LicencePanel.class, "LicencePanel.sixMonthRadio.text")); // NOI18N
      sixMonthRadio.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            subscriptionRadioButtonActionPerformed(evt);
         }
      });

      subscriptionLengthButtonGroup.add(twelveMonthRadio);
      Mnemonics.setLocalizedText(twelveMonthRadio, NbBundle.getMessage(LicencePanel.class, "LicencePanel.twelveMonthRadio.text")); // NOI18N
      twelveMonthRadio.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            subscriptionRadioButtonActionPerformed(evt);
         }
      });

      // Font style 2 is italic, 0 is plain and 3 is bold italic.
      jLabel1.setFont(new Font("DejaVu Sans", 2, 12));
      Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(LicencePanel.class, "LicencePanel.jLabel1.text_1")); // NOI18N

      jLabel2.setFont(new Font("DejaVu Sans", 0, 12));
      Mnemonics.setLocalizedText(jLabel2, NbBundle.getMessage(LicencePanel.class, "LicencePanel.jLabel2.text_1")); // NOI18N

      jLabel3.setFont(new Font("DejaVu Sans", 0, 12));
      Mnemonics.setLocalizedText(jLabel3, NbBundle.getMessage(LicencePanel.class, "LicencePanel.jLabel3.text")); // NOI18N

      Mnemonics.setLocalizedText(subscriptionSaveButton, NbBundle.getMessage(LicencePanel.class, "LicencePanel.subscriptionSaveButton.text")); // NOI18N
      subscriptionSaveButton.setToolTipText(NbBundle.getMessage(LicencePanel.class, "LicencePanel.subscriptionSaveButton.toolTipText")); // NOI18N
      // Save starts disabled and becomes enabled only after an interval button fires an action.
      subscriptionSaveButton.setEnabled(false);
      subscriptionSaveButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            subscriptionSaveButtonActionPerformed(evt);
         }
      });

      jLabel4.setFont(new Font("DejaVu Sans", 3, 13));
      Mnemonics.setLocalizedText(jLabel4, NbBundle.getMessage(LicencePanel.class, "LicencePanel.jLabel4.text")); // NOI18N

      jLabel5.setFont(new Font("DejaVu Sans", 3, 13));
      Mnemonics.setLocalizedText(jLabel5, NbBundle.getMessage(LicencePanel.class, "LicencePanel.jLabel5.text")); // NOI18N

      Mnemonics.setLocalizedText(subscriptionConfirmedLabel, NbBundle.getMessage(LicencePanel.class, "LicencePanel.subscriptionConfirmedLabel.text")); // NOI18N

      final GroupLayout subscriptionPanelLayout = new GroupLayout(subscriptionPanel);
      subscriptionPanel.setLayout(subscriptionPanelLayout);
      subscriptionPanelLayout.setHorizontalGroup(
         subscriptionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(subscriptionPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(subscriptionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
               .addComponent(threeMonthRadio)
               .addComponent(sixMonthRadio)
               .addComponent(jLabel1)
               .addComponent(jLabel2)
               .addComponent(jLabel3)
               .addComponent(twelveMonthRadio)
               .addComponent(jLabel4)
               .addComponent(jLabel5)
               .addGroup(subscriptionPanelLayout.createSequentialGroup()
                  .addComponent(subscriptionSaveButton, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE)
                  .addGap(18)
                  .addComponent(subscriptionConfirmedLabel, GroupLayout.PREFERRED_SIZE, 388, GroupLayout.PREFERRED_SIZE)
               )
            )
            .addContainerGap(18, Short.MAX_VALUE)
         )
      );
      subscriptionPanelLayout.setVerticalGroup(
         subscriptionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(subscriptionPanelLayout.createSequentialGroup()
            .addGap(14)
            .addComponent(jLabel1)
            .addGap(18)
            .addComponent(threeMonthRadio)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(sixMonthRadio)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(twelveMonthRadio, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.UNRELATED)
            .addGroup(subscriptionPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
               .addComponent(subscriptionSaveButton)
               .addComponent(subscriptionConfirmedLabel)
            )
            .addGap(18)
            .addComponent(jLabel4)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(jLabel5)
            .addGap(22)
            .addComponent(jLabel3)
            .addGap(13)
            .addComponent(jLabel2)
            .addContainerGap(31, Short.MAX_VALUE)
         )
      );

      // Added second, so this tab is index 1, the value of SUBSCRIPTION_TAB.
      licenceTabbedPane.addTab(NbBundle.getMessage(LicencePanel.class, "LicencePanel.subscriptionPanel.TabConstraints.tabTitle"), subscriptionPanel); // NOI18N

      final GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(licenceTabbedPane)
            .addContainerGap()
         )
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(licenceTabbedPane)
            .addContainerGap()
         )
      );
   }

   /**
    * Recomputes which key widgets and the tryout button are enabled for the newly chosen source;
    * nothing is saved until store.
    */
   private void localhostRadioButtonActionPerformed( ActionEvent evt ) {

      setupSelections();
      setupLicenseButton();
   }

   private void licenseServerRadioButtonActionPerformed( ActionEvent evt ) {

      setupSelections();
      setupLicenseButton();
   }

   /**
    * Intentionally empty; it only serves as the key listener's release target.
    */
   private void formKeyReleased( KeyEvent evt ) {

   }

   /**
    * Both Ctrl and Alt must be held with the key. Presses arrive only while the panel itself has
    * focus, which formMouseClicked requests.
    */
   private void formKeyPressed( KeyEvent evt ) {

      // Ctrl+Alt+Q toggles the hidden server settings
      if ( evt.isControlDown() && evt.isAltDown() && evt.getKeyCode() == 81 ) {
         hiddenSettingsPanel.setVisible( !hiddenSettingsPanel.isVisible() );
      }
   }

   private void formMouseClicked( final MouseEvent evt ) {

      requestFocus();
   }

   /**
    * Proceeds when no key is stored, or when the user confirms replacing it. The check reads the
    * stored preference, not the text field, so a typed but unsaved key never triggers the prompt.
    */
   private void generateTryoutLicenseButtonActionPerformed( final ActionEvent evt ) {

      if ( NbPreferences.forModule( getClass() ).get( LICENCE_KEY, "" ).equals( "" )
            || VenusDialog.showYesNoDialog( "Vill du verkligen ersätta din inmatade licensnyckel?" ) == VenusDialog.Result.YES ) {

         // If the details dialog reports a valid entry, the licence service builds a tryout key
         // from the name, composite address, email and phone. That key only goes into the text
         // field; it is persisted later by store.
         if ( InitTryoutLicenceDialog.getInstance().createValidLicence() ) {
            licenseKeyTextField.setText( HandlerFactory.getSessionHandler().getLicenceService().createTryout(
                  InitTryoutLicenceDialog.getInstance().getNameField(),
                  InitTryoutLicenceDialog.getInstance().getCompositeAddress(),
                  InitTryoutLicenceDialog.getInstance().getEmailField(),
                  InitTryoutLicenceDialog.getInstance().getPhoneField() ) );
         }
         // setupLicenseButton reads the stored key, so the button stays enabled until store saves
         // the generated one.
         setupLicenseButton();
      }
   }

   private void subscriptionSaveButtonActionPerformed(final ActionEvent evt) {

      // The verification result is captured before the subscription status changes. When it is
      // false, restart runs after the confirmation text is shown.
      final boolean verifyLicence = HandlerFactory.getLicenceHandler().getLicenceService().verifyLicence( HandlerFactory.getLicenceHandler().getLicenceKey() );
      HandlerFactory.getLicenceHandler().getLicenceService().setSubscriptionStatus( HandlerFactory.getLicenceHandler().getLicenceKey(),
            SubscriptionStatus.SUBSCRIPTION, getSelectedInvoicingInterval() );
      // Reloads the interval buttons from the service, which disables them once an interval is on
      // record. Save is then disabled again.
      setupSubscriptionStatusOptions();
      subscriptionSaveButton.setEnabled(false);
      subscriptionConfirmedLabel.setText("Tack för din beställning!");

      if(!verifyLicence) {
         restart();
      }
   }

   private void subscriptionRadioButtonActionPerformed(final ActionEvent evt) {
      subscriptionSaveButton.setEnabled(true);
   }
   
   /**
    * Builds the widgets first, because the two calls after initComponents act on components it
    * creates. Color alpha 0 makes the text area fully transparent.
    */
   LicencePanel( LicenceOptionsPanelController controller ) {

      this.controller = controller;
      initComponents();
      jTextArea1.setBackground( new Color( 0, 0, 0, 0 ) );
      hiddenSettingsPanel.setVisible( false );
   }

   void load() {

      // Opens the tab named by SELECTED_TAB_INDEX, then resets it to the licence tab. Code that
      // sets SUBSCRIPTION_TAB before the options open therefore gets that tab for one load only.
      licenceTabbedPane.setSelectedIndex( SELECTED_TAB_INDEX );
      SELECTED_TAB_INDEX = LICENCE_TAB;
      // Each stored type selects one core button; UNSPECIFIED, returned when no type has been
      // saved, selects the licence server button.
      localhostRadioButton.setSelected( getLicenceType().equals( LicenceType.NONE ) );
      licenseServerRadioButton.setSelected( getLicenceType().equals( LicenceType.FULL ) || ( getLicenceType() == LicenceType.UNSPECIFIED ) );
      developmentModeRadioButton.setSelected( getLicenceType().equals( LicenceType.DEVELOPMENT ) );
      customServerRadioButton.setSelected( getLicenceType().equals( LicenceType.CUSTOM ) );
      licenseKeyTextField.setText( NbPreferences.forModule( getClass() ).get( LICENCE_KEY, "" ) );
      // Keeps the type as loaded so store can detect a change and trigger a restart.
      previousCore = getLicenceType();
      protocolComboBox.setSelectedItem( NbPreferences.forModule( getClass() ).get( CORE_PROTOCOL, "" ) );
      customHostTextField.setText( NbPreferences.forModule( getClass() ).get( CORE_HOST, "" ) );
      customPortTextField.setText( NbPreferences.forModule( getClass() ).get( CORE_PORT, "" ) );

      // Enablement is recomputed only after the buttons and key field have been filled, since both
      // setup methods read them; the subscription options come from the licence service.
      setupSelections();
      setupLicenseButton();
      setupSubscriptionStatusOptions();
   }

   void store() {

      // This comparison must happen before the put below overwrites the stored key, otherwise it
      // would always find them equal.
      final boolean licenseKeyChanged = !NbPreferences.forModule( getClass() ).get( LICENCE_KEY, "" ).equals( licenseKeyTextField.getText() );

      NbPreferences.forModule( getClass() ).put( LICENCE_KEY, licenseKeyTextField.getText() );
      // Saves the selected button's action command, a LicenceType name, for getLicenceType to
      // parse.
      NbPreferences.forModule( getClass() ).put( LICENCE_TYPE, coreButtonGroup.getSelection().getActionCommand() );
      // Protocol, host and port are kept only while the custom type is selected. For any other
      // type they are removed, so getProtocol, getHostname and getHostPort return their defaults.
      if ( customServerRadioButton.isSelected() ) {
         NbPreferences.forModule( getClass() ).put( CORE_PROTOCOL, protocolComboBox.getSelectedItem().toString() );
         NbPreferences.forModule( getClass() ).put( CORE_HOST, customHostTextField.getText() );
         NbPreferences.forModule( getClass() ).put( CORE_PORT, customPortTextField.getText() );
      } else {
         NbPreferences.forModule( getClass() ).remove( CORE_PROTOCOL );
         NbPreferences.forModule( getClass() ).remove( CORE_HOST );
         NbPreferences.forModule( getClass() ).remove( CORE_PORT );
      }
      // Runs after the put above, so the tryout button now reflects the newly saved key.
      setupLicenseButton();

      // Restarts when the type differs from what load saw or the key text changed. For example,
      // switching from licence server to localhost with the key unchanged still restarts.
      if ( !previousCore.equals( getLicenceType() ) || licenseKeyChanged ) {
         restart();
      }
   }

   /**
    * Shows a notice and asks the platform to restart on exit. The finally block calls exit on both
    * paths. When markForRestart throws, the user sees the manual-restart message and the return
    * still passes through finally, so the application exits without restarting itself.
    */
   private void restart() {
      
      VenusDialog.showMessageDialog("BLe kommer nu att startas om för att verkställa dina ändringar");

      try {
         LifecycleManager.getDefault().markForRestart();
      } catch(final Exception e) {
         VenusDialog.showMessageDialog( "<html>På grund av säkerhetsinställningar i din dator är du tvungen att<br/>starta om BL Ekonomi manuellt efter att det avslutas.</html>" );
         return;
      } finally {
         LifecycleManager.getDefault().exit();
      }
   }

   /**
    * Always true; no input on this panel is rejected.
    */
   boolean valid() {

      return true;
   }

   /**
    * The key label and field are usable only for the licence server and custom server types;
    * localhost and development mode leave them disabled.
    */
   private void setupSelections() {

      licenseServerLabel.setEnabled(licenseServerRadioButton.isSelected() || customServerRadioButton.isSelected());
      licenseKeyTextField.setEnabled(licenseServerRadioButton.isSelected() || customServerRadioButton.isSelected());
   }

   /**
    * Tryout generation is offered only for a server-backed type while no key is stored in
    * preferences. A key typed but not yet saved does not disable it.
    */
   private void setupLicenseButton() {

      generateTryoutLicenseButton.setEnabled( ( licenseServerRadioButton.isSelected() || customServerRadioButton.isSelected() )
            && NbPreferences.forModule( getClass() ).get( LICENCE_KEY, "" ).length() == 0 );
   }

   /**
    * Falls back to UNSPECIFIED when no type is stored; valueOf throws IllegalArgumentException for
    * a stored string that is not a constant name.
    */
   public static LicenceType getLicenceType() {

      return LicenceType.valueOf( NbPreferences.forModule( LicencePanel.class ).get( LICENCE_TYPE, LicenceType.UNSPECIFIED.name() ) );
   }

   /**
    * Returns the stored key only for FULL or CUSTOM; every other type gets an empty string, even
    * if a key was saved.
    */
   public static String getLicenceKey() {

      return isRemoteLicence() ? NbPreferences.forModule( LicencePanel.class ).get( LICENCE_KEY, "" ) : "";
   }

   /**
    * Each getter falls back to its constant when nothing is stored, which store guarantees for
    * every non-custom type. For example, with the licence server selected, the protocol is https
    * and the port is DEFAULT_PORT, 443.
    */
   public static String getProtocol() {

      return NbPreferences.forModule( LicencePanel.class ).get( CORE_PROTOCOL, DEFAULT_PROTOCOL );
   }

   public static String getHostname() {

      return NbPreferences.forModule( LicencePanel.class ).get( CORE_HOST, DEFAULT_HOST );
   }

   public static String getHostPort() {

      return NbPreferences.forModule( LicencePanel.class ).get( CORE_PORT, DEFAULT_PORT );
   }

   public static boolean isRemoteLicence() {

      // Remote means FULL or CUSTOM, the same two types that enable the key field in
      // setupSelections.
      return ( getLicenceType() == LicenceType.FULL ) || ( getLicenceType() == LicenceType.CUSTOM );
   }
   
   @Override
   public HelpCtx getHelpCtx() {
     
      // The returned context names the help page the options dialog shows for this panel.
      return BaseHelp.getInstance().getHelpPage("Licens");
  }


   /**
    * Asks the licence service about each interval for the current licence key and sets each button
    * from the answer. It then locks the buttons if any of them ended up selected.
    */
   private void setupSubscriptionStatusOptions() {
      threeMonthRadio.setSelected( HandlerFactory.getSessionHandler().getLicenceService().isThreeMonthSubscription(HandlerFactory.getLicenceHandler().getLicenceKey() ));
      sixMonthRadio.setSelected(HandlerFactory.getSessionHandler().getLicenceService().isSixMonthSubscription( HandlerFactory.getLicenceHandler().getLicenceKey() ));
      twelveMonthRadio.setSelected(HandlerFactory.getSessionHandler().getLicenceService().isTwelveMonthSubscription( HandlerFactory.getLicenceHandler().getLicenceKey() ));
      
      enableMonthRadioButtons();
   }


   /**
    * When an interval is selected, all three buttons are disabled and get a tooltip telling the
    * user to contact customer support to change the billing interval. Nothing in this class
    * re-enables them, so once locked they stay locked for this panel instance.
    */
   private void enableMonthRadioButtons() {
      if(threeMonthRadio.isSelected() || sixMonthRadio.isSelected() || twelveMonthRadio.isSelected()) {
         threeMonthRadio.setEnabled(false);
         sixMonthRadio.setEnabled(false);
         twelveMonthRadio.setEnabled(false);
         threeMonthRadio.setToolTipText("Kontakta Kundsupporten om du vill byta betalningsintervall");
         sixMonthRadio.setToolTipText("Kontakta Kundsupporten om du vill byta betalningsintervall");
         twelveMonthRadio.setToolTipText("Kontakta Kundsupporten om du vill byta betalningsintervall");
      }
   }


   /**
    * Maps the selected button to an interval and returns NONE when none is selected; the shared
    * button group lets at most one branch match.
    */
   private InvoicingInterval getSelectedInvoicingInterval() {
      InvoicingInterval invoicingInterval = InvoicingInterval.NONE;

      if(threeMonthRadio.isSelected()) {
         invoicingInterval = InvoicingInterval.THREE_MONTHS;
      } else if(sixMonthRadio.isSelected()) {
         invoicingInterval = InvoicingInterval.SIX_MONTHS;
      } else if(twelveMonthRadio.isSelected()) {
         invoicingInterval = InvoicingInterval.TWELVE_MONTHS;
      }
      return invoicingInterval;
   }

   /**
    * Preference keys shared by load, store and the static getters; renaming one would stop
    * previously saved values from being found.
    */
   private static final String LICENCE_TYPE = "LICENCE_TYPE";
   private static final String CORE_HOST = "CORE_HOST";
   private static final String CORE_PORT = "CORE_PORT";
   private static final String CORE_PROTOCOL = "CORE_PROTOCOL";
   private static final String LICENCE_KEY = "LICENCE_KEY";
   /**
    * Defaults returned by getHostname and getProtocol when no custom address is stored.
    */
   private static final String DEFAULT_HOST = "licensing.example";
   private static final String DEFAULT_PROTOCOL = "https";
   /**
    * Port strings; DEFAULT_PORT, the fallback for getHostPort, equals the production value.
    */
   public static final String PRODUCTION_PORT = "443";
   public static final String TEST_PORT = "11443";
   public static final String DEV_PORT = "12443";
   public static final String DEFAULT_PORT = PRODUCTION_PORT;
   private final LicenceOptionsPanelController controller;
   /**
    * The licence type read in load; store compares it with the newly saved type to decide whether
    * to restart.
    */
   private LicenceType previousCore;
   public static final int LICENCE_TAB = 0;
   public static final int SUBSCRIPTION_TAB = 1;
   /**
    * Mutable and static, so it is shared by every instance; load reads it to choose the opening
    * tab and then resets it.
    */
   public static int SELECTED_TAB_INDEX = LICENCE_TAB;
   private ButtonGroup coreButtonGroup;
   private JTextField customHostTextField;
   private JTextField customPortTextField;
   private JRadioButton customServerRadioButton;
   private JRadioButton developmentModeRadioButton;
   private JButton generateTryoutLicenseButton;
   private JPanel hiddenSettingsPanel;
   private JLabel jLabel1;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JLabel jLabel4;
   private JLabel jLabel5;
   private JTextArea jTextArea1;
   private JPanel licencePanel;
   private JTabbedPane licenceTabbedPane;
   private JTextField licenseKeyTextField;
   private JLabel licenseServerLabel;
   private JRadioButton licenseServerRadioButton;
   private JRadioButton localhostRadioButton;
   private JComboBox protocolComboBox;
   private JPanel settingsPanel;
   private JRadioButton sixMonthRadio;
   private JLabel subscriptionConfirmedLabel;
   private ButtonGroup subscriptionLengthButtonGroup;
   private JPanel subscriptionPanel;
   private JButton subscriptionSaveButton;
   private JRadioButton threeMonthRadio;
   private JRadioButton twelveMonthRadio;
}
