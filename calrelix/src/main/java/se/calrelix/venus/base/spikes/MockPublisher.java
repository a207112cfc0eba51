/*
 * Supplies a fixed placeholder child for a financial year. getNodeProviders returns a new
 * one-element list, and its provider builds a fresh leaf node named MOCK with the table icon on
 * each getNode call.
 */
package se.calrelix.venus.base.spikes;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

import se.calrelix.venus.base.model.tree.FinancialYearChildNodeProvider;
import se.calrelix.venus.base.model.tree.FinancialYearChildPublisher;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.support.gui.VenusIcon;

public class MockPublisher implements FinancialYearChildPublisher {

	@Override
	public List<FinancialYearChildNodeProvider> getNodeProviders(FinancialYear financialYear) {
		// financialYear is never read, so every year gets the same single provider.
		List<FinancialYearChildNodeProvider> providers = new ArrayList<FinancialYearChildNodeProvider>();
		providers.add(new MockNodeProvider());
		return providers;
	}


	public class MockNodeProvider implements FinancialYearChildNodeProvider {

		@Override
		public Node getNode() {
			return new MockNode();
		}

	}

	public class MockNode extends AbstractNode {

		public MockNode() {
			// Children.LEAF gives the node no children, so it shows nothing to expand.
			super(Children.LEAF);
		}

		@Override
		public String getName() {
			return "MOCK";
		}

        @Override
		public Image getIcon(int type) {
            return VenusIcon.getImage("table");
        }


	}
}
