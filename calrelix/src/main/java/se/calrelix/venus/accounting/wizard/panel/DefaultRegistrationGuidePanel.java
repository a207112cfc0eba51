/*
 * Default registration guide wizard page: an amount panel with amount and VAT fields above a
 * credit account selector. setRegistrationGuide must run first: it stores the guide, enables the
 * VAT field only when the guide lists an account starting with 25 or 26, fills the selector from
 * the active session's accounts and preselects the guide's sort-order-1 account. While the amount
 * field has focus, each key release recomputes a suggested VAT from that VAT account's percentage,
 * with fixed figures for a few named guides. isFilledIn and getData read the fields back as
 * strings, and BusinessEntertainmentRegistrationGuidePanel reuses createComboBoxModel and
 * indexOfSelected.
 */
package se.calrelix.venus.accounting.wizard.panel;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import se.calrelix.venus.accounting.model.AccountListItem;
import se.calrelix.venus.accounting.wizard.xml.RegistrationGuide;
import se.calrelix.venus.accounting.wizard.xml.RegistrationGuideAccount;
import se.calrelix.venus.base.gui.support.VenusFocusTraversalPolicy;
import se.calrelix.venus.base.model.ListItem;
import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.core.domain.Account;

/**
 * DefaultRegistrationGuidePanel
 */
public class DefaultRegistrationGuidePanel extends RegistrationGuidePanel {

	/**
	 * Start point for focusNext; initialize sets it to the amount field, and each focusNext call
	 * stores the component it moved to.
	 */
	private Component inFocus;
	/**
	 * Set by setRegistrationGuide. getVatAccount, hasVatAccount, isFilledIn and the VAT suggestion
	 * all read it, so a guide must be set before any of them runs.
	 */
	private RegistrationGuide guide;
	private CreditAccountSelectorPanel creditAccountSelectorPanel1;
	private DefaultRegistrationGuideAmountPanel defaultRegistrationGuideAmountPanel1;

	/**
	 * Creates new form DefaultRegistrationGuidePanel
	 */
	public DefaultRegistrationGuidePanel() {
		initComponents();

		initialize();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
        creditAccountSelectorPanel1 = new se.calrelix.venus.accounting.wizard.panel.CreditAccountSelectorPanel();
        defaultRegistrationGuideAmountPanel1 = new se.calrelix.venus.accounting.wizard.panel.DefaultRegistrationGuideAmountPanel();

        // Every time the panel is shown, the amount field takes focus, so typing goes straight
        // into the field whose key releases drive the VAT suggestion.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentShown(java.awt.event.ComponentEvent evt) {
                DefaultRegistrationGuidePanel.this.componentShown(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Horizontal layout: the amount panel sits flush left at its preferred width, and the
        // selector is indented by a container gap and stretched to the same group width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(creditAccountSelectorPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(defaultRegistrationGuideAmountPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(55, Short.MAX_VALUE))
        );
        // Vertical layout: the amount panel comes first, then a related gap, then the selector;
        // the trailing gap absorbs extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(defaultRegistrationGuideAmountPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(creditAccountSelectorPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

	private void componentShown(
			final java.awt.event.ComponentEvent evt) {
		defaultRegistrationGuideAmountPanel1.getAmountField().requestFocus();
	}

	/**
	 * @return the amountPanel
	 */
	public DefaultRegistrationGuideAmountPanel getAmountPanel() {
		// Returns the live amount panel, so callers share the very fields that the listeners here
		// watch.
		return defaultRegistrationGuideAmountPanel1;
	}

	/**
	 * @return the accountSelectorPanel
	 */
	public CreditAccountSelectorPanel getAccountSelectorPanel() {
		return creditAccountSelectorPanel1;
	}

	private void setupFocusTraversalPolicy() {
		final List<Component> focusTraversalOrder = new ArrayList<Component>();

		// Traversal order is amount, VAT, then the account combo; the VAT field stays in the list
		// even when disabled, and how that is handled is up to VenusFocusTraversalPolicy.
		focusTraversalOrder.add(defaultRegistrationGuideAmountPanel1
				.getAmountField());
        focusTraversalOrder.add(defaultRegistrationGuideAmountPanel1.getVatField());
		focusTraversalOrder.add(creditAccountSelectorPanel1
				.getAccountSelector());

		this.setFocusTraversalPolicy(new VenusFocusTraversalPolicy(
				focusTraversalOrder));
		this.setFocusTraversalPolicyProvider(true);
	}

	/**
	 * Takes one step in the policy's order from inFocus and remembers the result, so repeated
	 * calls step through amount, VAT and account.
	 */
	protected void focusNext() {
		inFocus = this.getFocusTraversalPolicy().getComponentAfter(this,
				inFocus);
		inFocus.requestFocus();
	}

	private void sugestVAT() {
		// Runs only with a non-empty amount and an enabled VAT field; setVatEnabled enables that
		// field only when getVatAccount finds an account, which keeps the account below non-null
		// once a guide is set.
		if (!defaultRegistrationGuideAmountPanel1.getAmountField().getText().isEmpty()
				&& defaultRegistrationGuideAmountPanel1
						.getVatField().isEnabled()) {
			final RegistrationGuideAccount account = getVatAccount();

			// The pattern ".##" keeps at most two decimals, drops trailing zeros and the leading
			// zero, and uses the default locale's decimal separator, so the text may contain a
			// comma.
			final DecimalFormat df = new DecimalFormat(".##");

			final double amount;
			try {
				// A typed comma is turned into a dot first, so "12,5" parses as 12.5; text that
				// still fails, such as "12a" or a lone "-", returns early and leaves the VAT field
				// unchanged.
				amount = Double.valueOf(defaultRegistrationGuideAmountPanel1
						.getAmountField().getText().replace(',', '.'));
			} catch (final NumberFormatException e) {
				return;
			}
			// Math.abs makes the suggestion positive whatever the sign of the share: for a guide
			// without a fixed share whose VAT account has balance percentage 25, amount 200 gives
			// 200 * 0.25 = 50, shown as "50".
			defaultRegistrationGuideAmountPanel1
					.getVatField()
                    .setText("" + df.format(Math.abs(amount * getCalculatedBalancePercentage(account))));
		}
	}

	private void sugestAmount() {
		// Fills the amount from the VAT field, the reverse of sugestVAT; the VAT text is parsed as
		// is, so a comma or a non-number makes Double.valueOf throw NumberFormatException out of
		// this method.
		if (!defaultRegistrationGuideAmountPanel1.getVatField().getText().isEmpty()
				&& defaultRegistrationGuideAmountPanel1
						.getVatField().isEnabled()) {
			final RegistrationGuideAccount account = getVatAccount();

			final DecimalFormat df = new DecimalFormat(".##");

			final double vatAmount = Double
					.valueOf(defaultRegistrationGuideAmountPanel1
							.getVatField().getText());
			// Amount is VAT plus VAT times the ratio: with balance percentage 25 the ratio is 100
			// / 25 = 4, so VAT 50 gives 50 + 200 = 250.
			defaultRegistrationGuideAmountPanel1
					.getAmountField()
					.setText(
                        "" + df.format(Math.abs(vatAmount + vatAmount * (getForwardCalculatedBalancePercentage(account)))));
		}
	}

	/**
	 * Share of the amount that is VAT, with fixed shares for guides G302 and
	 * G303.
	 */
	private double getCalculatedBalancePercentage(
			final RegistrationGuideAccount account) {
		double result;
		// Guide names are compared ignoring case, so "g302" also gets the fixed share; both fixed
		// shares are negative, and sugestVAT takes the absolute value of the product.
		if (account.getRegistrationGuide().getName()
				.equalsIgnoreCase("G302")) {
			result = -0.10710000000000001;
		} else if (account.getRegistrationGuide().getName()
				.equalsIgnoreCase("G303")) {
			result = -0.056600000000000004;
		} else {
			// Any other guide uses the VAT account's balance percentage as a fraction, so 25
			// becomes 0.25.
			result = account.getBalancePercentage() / 100.0;
		}
		return result;
	}

	/**
	 * Ratio of the amount without VAT to the VAT, with fixed ratios for guides
	 * G301, G302 and G303.
	 */
	private double getForwardCalculatedBalancePercentage(
			final RegistrationGuideAccount account) {
		double result;
		if (account.getRegistrationGuide().getName()
				.equalsIgnoreCase("G301")) {
			result = 4.0;
		} else if (account.getRegistrationGuide().getName()
				.equalsIgnoreCase("G302")) {
			result = 8.333333333333334;
		} else if (account.getRegistrationGuide().getName()
				.equalsIgnoreCase("G303")) {
			result = 16.666666666666668;
		} else {
			// A balance percentage of 25 gives 4.0; a percentage of 0 makes the floating-point
			// division yield infinity instead of throwing.
			result = 100.0 / account.getBalancePercentage();
		}
		return result;
	}

	private void initialize() {
		// The focus policy is installed before inFocus is seeded and the listeners are attached;
		// componentShown repeats the focus request when the panel appears.
		setupFocusTraversalPolicy();
		inFocus = defaultRegistrationGuideAmountPanel1.getAmountField();
		inFocus.requestFocus();
		createListeners();
	}

	/**
	 * 
	 * @param guide
	 *            the registration guide
	 * @return the model to be used in combobox
	 */
	public ComboBoxModel createComboBoxModel(
			final RegistrationGuide guide) {
		// Builds a new model on every call from the active session's registration guide accounts
		// for the current financial year's accounting plan, so an active session is required.
		final List<ListItem> data = new ArrayList<ListItem>();

		final List<Account> source = HandlerFactory.getSessionHandler()
				.getActiveSession().getAccountService()
				.getRegistrationGuideAccountsByAccountingPlan(
						HandlerFactory.getSessionHandler().getActiveSession()
								.getFinancialYear().getAccountingPlan());

		RegistrationGuideAccount regAccount = null;
		// The first guide account with sort order 1 decides the preselection; with a null guide or
		// no such account, the comparison below uses "-1" as the number to match.
		if (guide != null) {
			final List<RegistrationGuideAccount> registrationGuideAccounts = guide
					.getAccounts();
			for (final RegistrationGuideAccount registrationGuideAccount : registrationGuideAccounts) {
				if (registrationGuideAccount.getSortOrder() == 1) {
					regAccount = registrationGuideAccount;
					break;
				}
			}
		}
		AccountListItem selectedItem = null;
		for (final Account account : source) {
			final AccountListItem item = new AccountListItem(account, false);
			data.add(item);
			// If several accounts share that number, the last one in source order becomes the
			// selected item.
			if (account.getNumber().equals(
					regAccount != null ? regAccount.getAccountNumber() : "-1")) {
				selectedItem = item;
			}
		}

		// Sorting after the match still works: the remembered item is the same object, and
		// indexOfSelected later finds it by identity, not by position.
		Collections.sort(data);

		// A JComboBox built from an array gets a model that already selects the first element, so
		// when nothing matched, the first sorted account stays selected.
		final JComboBox<Object> comboBox = new JComboBox<Object>(data.toArray());
		final ComboBoxModel result = comboBox.getModel();

		if (selectedItem != null) {
			result.setSelectedItem(selectedItem);
		}

		return result;
	}

	/**
	 * <code>createListeners</code>
	 */
	private void createListeners() {
		final KeyListener listener = new KeyAdapter() {

			/**
			 * {@inheritDoc}
			 */
			@Override
            public void keyReleased(final KeyEvent ke) {
				/**
				 * Every time a key is typed the vatField field should be
				 * updated.
				 */
				if (defaultRegistrationGuideAmountPanel1.getAmountField()
						.hasFocus()) {
					sugestVAT();
				}
			}

		};

		defaultRegistrationGuideAmountPanel1.getAmountField().addKeyListener(
				listener);
		defaultRegistrationGuideAmountPanel1.getVatField().addKeyListener(
				listener);
		creditAccountSelectorPanel1.getAccountSelector().addKeyListener(
				listener);
	}

	@Override
    public String getName() {
		return "DefaultRegistrationGuidePanel";
	}

	@Override
    public void setRegistrationGuide(final RegistrationGuide guide) {
		// The guide is stored before setVatEnabled because hasVatAccount reads this field; a null
		// guide throws NullPointerException in getVatAccount.
		this.guide = guide;

		setVatEnabled();

		final ComboBoxModel model = createComboBoxModel(guide);
		getAccountSelectorPanel().getAccountSelector().setModel(model);
		// Selects the model's preselected entry, else the first, so at least one account is expected.
		getAccountSelectorPanel().getAccountSelector().setSelectedIndex(
				indexOfSelected(model));
		// Only the label depends on the type; any other type keeps the selector's current label.
		if (guide.getType() == RegistrationGuide.Type.IN) {
			creditAccountSelectorPanel1.setText("Till konto");
		} else if (guide.getType() == RegistrationGuide.Type.OUT) {
			creditAccountSelectorPanel1.setText("Från konto");
		}
	}

	@Override
    public boolean isFilledIn() {
		// The VAT field has to be filled only when the guide has a VAT account, so a guide without
		// a 25 or 26 account is complete with just an amount; text made only of spaces counts as
		// filled.
		return defaultRegistrationGuideAmountPanel1 != null
				&& !defaultRegistrationGuideAmountPanel1.getAmountField().getText()
						.isEmpty()
				&& (!hasVatAccount() || !defaultRegistrationGuideAmountPanel1.getVatField()
						.getText().isEmpty());
	}

	@Override
    public void addKeyListener(final KeyListener listener) {
		// Listeners go to both fields, the selector panel and its combo; before initComponents has
		// run, the amount panel is null and a listener is dropped.
		if (defaultRegistrationGuideAmountPanel1 != null) {
			defaultRegistrationGuideAmountPanel1.getAmountField().addKeyListener(
					listener);
			defaultRegistrationGuideAmountPanel1.getVatField().addKeyListener(
					listener);
			creditAccountSelectorPanel1.addKeyListener(listener);
			creditAccountSelectorPanel1.getAccountSelector().addKeyListener(
					listener);
		}
	}

	@Override
    public Map<String, String> getData() {
		final Map<String, String> result = new HashMap<String, String>();

		result.put("AMOUNT", defaultRegistrationGuideAmountPanel1
				.getAmountField().getText());
		// VAT commas become dots, which turns a locale-formatted suggestion such as "107,1" into
		// "107.1"; AMOUNT is returned as typed.
		result.put("VAT", defaultRegistrationGuideAmountPanel1.getVatField()
				.getText().replaceAll(",", "."));
		result.put("ACCOUNT", creditAccountSelectorPanel1.getAccountSelector()
				.getSelectedValue().toString());
		return result;
	}

	private void setVatEnabled() {
		defaultRegistrationGuideAmountPanel1.getVatField()
				.setEnabled(hasVatAccount());
	}

	private RegistrationGuideAccount getVatAccount() {
		final List<RegistrationGuideAccount> guideAccounts = guide.getAccounts();

		for (final RegistrationGuideAccount guideAccount : guideAccounts) {
			// Returns the first guide account, in the guide's order, whose number starts with 25
			// or 26: "2640" matches and "2440" does not; if none matches, the result is null.
			if (guideAccount.getAccountNumber().startsWith("25")
					|| guideAccount.getAccountNumber().startsWith("26")) {
				return guideAccount;
			}
		}

		return null;
	}

	private boolean hasVatAccount() {
		return getVatAccount() != null;
	}

	static int indexOfSelected(final ComboBoxModel model) {
		for (int i = 0; i < model.getSize(); i++) {
			// The selected object is found by identity, not equals; with no match or an empty
			// model the result is 0.
			if (model.getElementAt(i) == model.getSelectedItem()) {
				return i;
			}
		}
		return 0;
	}

	@Override
    public String getPanelName() {
		return "default_panel";
	}
}
