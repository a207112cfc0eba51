/*
 * Wizard page that collects an amount, a number of people and a credit account, which getData
 * returns as strings under AMOUNT, PEOPLE and ACCOUNT. The guide only feeds the account list,
 * which is built by DefaultRegistrationGuidePanel's model builder, and nothing is computed from
 * the amount here. Construction lays out the fields, installs a fixed traversal order and attaches
 * an Enter listener, so releasing Enter in any field moves focus to the next one in that order.
 * isFilledIn checks only the two text fields.
 */
package se.calrelix.venus.accounting.wizard.panel;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;

import se.calrelix.venus.accounting.wizard.xml.RegistrationGuide;
import se.calrelix.venus.base.gui.support.AmountTextField;
import se.calrelix.venus.base.gui.support.VenusFocusTraversalPolicy;
import se.calrelix.venus.support.gui.LAFProperties;

/**
 * BusinessEntertainmentRegistrationGuidePanel
 */
public class BusinessEntertainmentRegistrationGuidePanel extends
		RegistrationGuidePanel {

	/**
	 * Constant BUSINESS_ENTERTAINMENT_EMPLOYEES
	 */
    public static final String BUSINESS_ENTERTAINMENT_EMPLOYEES = "G763";

	/**
	 * Constant BUSINESS_ENTERTAINMENT
	 */
    public static final String BUSINESS_ENTERTAINMENT = "G607";

	/**
	 * Component that Enter advances from. The Enter listener sets it to the field the key was
	 * released in, and focusNext then moves it on.
	 */
	private Component inFocus;
	/**
	 * Panel name passed to the constructor and returned unchanged by getPanelName; it is assigned
	 * only after initComponents and initialize have run.
	 */
	private String name;

	private javax.swing.JTextField amountField;
	private CreditAccountSelectorPanel creditAccountSelectorPanel1;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JTextField peopleField;

	/**
	 * Creates new form BusinessEntertainmentRegistrationGuidePanel
	 */
	public BusinessEntertainmentRegistrationGuidePanel(final String name) {
		// Order matters: initComponents creates the fields that initialize hands to the focus
		// policy and key listeners, so swapping the two calls would pass null components.
		initComponents();
		initialize();
		this.name = name;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		creditAccountSelectorPanel1 = new CreditAccountSelectorPanel();
		jLabel1 = new javax.swing.JLabel();
		amountField = new AmountTextField(false);
		jLabel2 = new javax.swing.JLabel();
		peopleField = new javax.swing.JTextField();

		// Every time the panel is shown, focus goes back to the amount field, so each visit to
		// this page starts with the cursor there.
		addComponentListener(new java.awt.event.ComponentAdapter() {
			@Override
			public void componentShown(
					java.awt.event.ComponentEvent evt) {
				BusinessEntertainmentRegistrationGuidePanel.this.componentShown(evt);
			}
		});

		jLabel1.setForeground(LAFProperties.getInstance().getLabelColor());
		jLabel1.setText(org.openide.util.NbBundle.getMessage(
				BusinessEntertainmentRegistrationGuidePanel.class,
				"BusinessEntertainmentRegistrationGuidePanel.jLabel1.text")); // NOI18N

		amountField.setText(org.openide.util.NbBundle
				.getMessage(
						BusinessEntertainmentRegistrationGuidePanel.class,
						"BusinessEntertainmentRegistrationGuidePanel.amountField.text")); // NOI18N
		// Enter in these fields is handled by the key listener from createListeners; the action
		// handlers wired here have empty bodies.
		amountField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				amountFieldActionPerformed(evt);
			}
		});

		jLabel2.setForeground(LAFProperties.getInstance().getLabelColor());
		jLabel2.setText(org.openide.util.NbBundle.getMessage(
				BusinessEntertainmentRegistrationGuidePanel.class,
				"BusinessEntertainmentRegistrationGuidePanel.jLabel2.text")); // NOI18N

		peopleField
				.setText(org.openide.util.NbBundle
						.getMessage(
								BusinessEntertainmentRegistrationGuidePanel.class,
								"BusinessEntertainmentRegistrationGuidePanel.peopleField.text")); // NOI18N
		peopleField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				peopleFieldActionPerformed(evt);
			}
		});

		final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				this);
		this.setLayout(layout);
		// Horizontal layout: labels in one column, an 18 pixel gap, then the amount and people
		// fields in a second column sized from the amount field's preferred 121; the account
		// selector spans the full width, preferred 289.
		layout.setHorizontalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addGroup(
								layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(creditAccountSelectorPanel1,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														289, Short.MAX_VALUE)
										.addGroup(
												layout.createSequentialGroup()
														.addGroup(
																layout.createParallelGroup(
																		javax.swing.GroupLayout.Alignment.LEADING)
																		.addComponent(
																						jLabel1)
																		.addComponent(
																						jLabel2))
														.addGap(18, 18, 18)
														.addGroup(
																layout.createParallelGroup(
																		javax.swing.GroupLayout.Alignment.LEADING,
																		false)
																		.addComponent(
																						peopleField)
																		.addComponent(
																						amountField,
																						javax.swing.GroupLayout.DEFAULT_SIZE,
																						121,
																						Short.MAX_VALUE))
														.addContainerGap(56,
																		Short.MAX_VALUE)))));
		// Vertical layout: each label shares a baseline with its field, rows are 18 pixels apart,
		// and the trailing gap takes any extra height so the content stays at the top.
		layout.setVerticalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jLabel1)
										.addComponent(
														amountField,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))
						.addGap(18, 18, 18)
						.addGroup(
								layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jLabel2)
										.addComponent(
														peopleField,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE))
						.addGap(18, 18, 18)
						.addComponent(creditAccountSelectorPanel1,
											javax.swing.GroupLayout.PREFERRED_SIZE,
											javax.swing.GroupLayout.DEFAULT_SIZE,
											javax.swing.GroupLayout.PREFERRED_SIZE)
						.addContainerGap(
								javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)));
	}// </editor-fold>//GEN-END:initComponents

	private void amountFieldActionPerformed(
			final java.awt.event.ActionEvent evt) {
	}

	private void peopleFieldActionPerformed(
			final java.awt.event.ActionEvent evt) {
	}

	private void componentShown(final java.awt.event.ComponentEvent evt) {
		amountField.requestFocus();
	}

	private void initialize() {
		setupFocusTraversalPolicy();

		createListeners();

		// Seeds the tracked component so focusNext has a starting point before any Enter has been
		// released.
		this.inFocus = amountField;
		inFocus.requestFocus();
	}

	@Override
    public void setRegistrationGuide(final RegistrationGuide guide) {
		// The model comes from a separate DefaultRegistrationGuidePanel, built only to reuse
		// createComboBoxModel. Its preselected entry, else the first, is then selected, so at least
		// one account is expected.
		final ComboBoxModel model = new DefaultRegistrationGuidePanel().createComboBoxModel(guide);
		creditAccountSelectorPanel1.getAccountSelector().setModel(model);
		creditAccountSelectorPanel1.getAccountSelector().setSelectedIndex(
				DefaultRegistrationGuidePanel.indexOfSelected(model));
	}

	@Override
    public Map<String, String> getData() {
		// Amount and people are returned exactly as typed, with no comma-to-dot conversion; the
		// account is the string form of the selector's selected value.
		final Map<String, String> result = new HashMap<String, String>();

		result.put("AMOUNT", amountField.getText());
		result.put("PEOPLE", peopleField.getText());
		result.put("ACCOUNT", creditAccountSelectorPanel1.getAccountSelector()
				.getSelectedValue().toString());
		return result;
	}

	@Override
    public String getPanelName() {
		return name;
	}

	@Override
    public boolean isFilledIn() {
		// Only the two text fields are checked, not the account selector; text made only of spaces
		// counts as filled because isEmpty is false for it.
		return amountField != null && !amountField.getText().isEmpty()
				&& !peopleField.getText().isEmpty();
	}

	@Override
    public void addKeyListener(final KeyListener listener) {
		// Listeners go to the child fields and the selector panel rather than to this panel; while
		// amountField is still null, before initComponents has run, a listener is dropped and not
		// kept for later.
		if (amountField != null) {
			amountField.addKeyListener(listener);
			peopleField.addKeyListener(listener);
			creditAccountSelectorPanel1.addKeyListener(listener);
		}
	}

	private void setupFocusTraversalPolicy() {
		final List<Component> focusTraversalOrder = new ArrayList<Component>();

		// Both Tab and the Enter listener follow this list: amount, people, then the combo inside
		// the selector panel.
		focusTraversalOrder.add(amountField);
		focusTraversalOrder.add(peopleField);
		focusTraversalOrder.add(creditAccountSelectorPanel1
				.getAccountSelector());

		this.setFocusTraversalPolicy(new VenusFocusTraversalPolicy(
				focusTraversalOrder));
		// Makes this panel's own policy govern its children, so traversal uses the list above and
		// not the enclosing container's order.
		this.setFocusTraversalPolicyProvider(true);
	}

	private void focusNext() {
		// Moves on from the tracked component, set by the Enter listener to the key's source. What
		// follows the last entry is up to VenusFocusTraversalPolicy.
		inFocus = this.getFocusTraversalPolicy().getComponentAfter(this,
				inFocus);
		inFocus.requestFocus();
	}

	private void createListeners() {
		final KeyListener listener = new KeyListener() {

			@Override
            public void keyTyped(final KeyEvent ke) {
				// Ignored
			}

			@Override
            public void keyPressed(final KeyEvent ke) {
				// Ignored
			}

			@Override
            public void keyReleased(final KeyEvent ke) {
				// Acts on release and takes the event source as the start, so Enter in the people
				// field moves to the account combo even when inFocus still points elsewhere, for
				// example after a mouse click.
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					inFocus = ke.getComponent();
					focusNext();
				}
			}
		};

		amountField.addKeyListener(listener);
		peopleField.addKeyListener(listener);
		// The listener sits on the combo itself, the same component that is in the traversal list,
		// so Enter there advances past it.
		creditAccountSelectorPanel1.getAccountSelector().addKeyListener(
				listener);
	}
}
