package se.calrelix.venus.accounting.wizard;

import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import se.calrelix.venus.accounting.wizard.xml.RegistrationGuide;

/**
 * Second wizard page: the guides of the kind of event chosen on the first page.
 */
public final class RegistrationGuideVisualPanel2 extends JPanel {

	private String name = "Välj händelse";
	private JList guideList;

	public RegistrationGuideVisualPanel2() {
		initComponents();
	}

	@Override
	public String getName() {
		return name;
	}

	private void initComponents() {
		guideList = new JList();
		guideList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(guideList);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setAutoCreateContainerGaps(true);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE));
	}

	void setNameByType(RegistrationGuide.Type type) {
		if (type == RegistrationGuide.Type.IN) {
			name = "Välj typ av inbetalning";
		} else if (type == RegistrationGuide.Type.OUT) {
			name = "Välj typ av utbetalning";
		} else {
			name = "Välj övrig händelse";
		}
	}

	/**
	 * Lists the guides and selects the first, so there is always a guide to go on with when the
	 * list is not empty.
	 */
	void setGuides(List<RegistrationGuide> guides) {
		guideList.setListData(guides.toArray());
		guideList.setSelectedIndex(0);
	}

	RegistrationGuide getSelectedGuide() {
		return (RegistrationGuide) guideList.getSelectedValue();
	}
}
