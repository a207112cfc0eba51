/*
 * Third wizard page: a card stack with a default panel and five guide-specific input panels, of
 * which only the one matching the current guide is shown. initialize() replaces the generated
 * GroupLayout with a CardLayout and adds each panel as a card named by its getPanelName().
 * selectPanel() must run before getRegistrationGuide(), which returns the panel chosen there.
 * RegistrationGuideWizardStep3 calls them in that order in readSettings and sets the page name to
 * the guide's description.
 */
package se.calrelix.venus.accounting.wizard;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;

import se.calrelix.venus.accounting.wizard.panel.BusinessEntertainmentRegistrationGuidePanel;
import se.calrelix.venus.accounting.wizard.panel.DefaultRegistrationGuidePanel;
import se.calrelix.venus.accounting.wizard.panel.EmployeeSalaryRegistrationGuidePanel;
import se.calrelix.venus.accounting.wizard.panel.RegistrationGuidePanel;
import se.calrelix.venus.accounting.wizard.panel.TaxReturnRegistrationGuidePanel;
import se.calrelix.venus.accounting.wizard.xml.RegistrationGuide;

public final class RegistrationGuideVisualPanel3 extends JPanel {
	public final static String REGISTRATION_GUIDE_DATA = "registrationGuideData";
	/**
	 * Page title until setName replaces it.
	 */
	private String name = "Fyll i dina uppgifter";
	/**
	 * Null until selectPanel runs.
	 */
	private RegistrationGuidePanel selectedGuidePanel;
	private RegistrationGuidePanel defaultGuidePanel;
	private CardLayout cardLayout = new CardLayout();
	private Map<String,RegistrationGuidePanel> guidePanels = new HashMap<>();

	/** Creates new form RegistrationGuideVisualPanel3 */
	public RegistrationGuideVisualPanel3() {
		initComponents();
		initialize();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

	private void initialize() {
		cardLayout.setHgap(4);
		cardLayout.setVgap(3);
		// Replaces the GroupLayout from initComponents, so each child added below becomes a card
		// keyed by its panel name.
		this.setLayout(cardLayout);
		RegistrationGuidePanel p = null;
		// add a default registration guide page
		p = new DefaultRegistrationGuidePanel();
		add(p,p.getPanelName());
		// Kept as the fallback that selectPanel uses when no card's name matches the guide.
		defaultGuidePanel = p;
		// add business entertainment guides
		p = new BusinessEntertainmentRegistrationGuidePanel("G607");
		add(p,p.getPanelName());
		guidePanels.put(p.getPanelName(),p);
		p = new BusinessEntertainmentRegistrationGuidePanel("G763");
		add(p,p.getPanelName());
		guidePanels.put(p.getPanelName(),p);
		// add employee salary guides
		p = new EmployeeSalaryRegistrationGuidePanel("G700");
		add(p,p.getPanelName());
		guidePanels.put(p.getPanelName(),p);
		p = new EmployeeSalaryRegistrationGuidePanel("G701");
		add(p,p.getPanelName());
		guidePanels.put(p.getPanelName(),p);
		// add tax return guide
		p = new TaxReturnRegistrationGuidePanel();
		add(p,p.getPanelName());
		guidePanels.put(p.getPanelName(),p);
	}

	void selectPanel(RegistrationGuide guide) {
		for (Component c : getComponents()) {
			// The cast relies on initialize adding only RegistrationGuidePanel children. The first
			// component whose panel name equals the guide name, ignoring case, wins, and the
			// default panel is among the candidates.
			if (guide.getName().equalsIgnoreCase(((RegistrationGuidePanel)c).getPanelName())) {
				selectedGuidePanel = (RegistrationGuidePanel)c;
				selectedGuidePanel.setRegistrationGuide(guide);
				cardLayout.show(this,selectedGuidePanel.getPanelName());
				return;
			}
		}
		// With no match, the default panel receives the guide. The card is shown by the literal
		// "default_panel", and CardLayout does nothing if no card has that name.
		selectedGuidePanel = defaultGuidePanel;
		selectedGuidePanel.setRegistrationGuide(guide);
		cardLayout.show(this,"default_panel");
	}

	RegistrationGuidePanel getRegistrationGuide() {
		return selectedGuidePanel;
	}
}
