/*
 * Imports one node of a box document: its element name is mapped to an ImportInvoker class, which
 * is instantiated reflectively with that node. The action is enabled only when the invoker's
 * mayImport returns true, and performing it calls start on a new invoker.
 */
package se.calrelix.venus.box.action;

import java.util.HashMap;
import java.util.Map;

import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.box.BoxDocumentNode;
import se.calrelix.venus.box.BoxException;
import se.calrelix.venus.box.importing.FinancialYearImportInvoker;
import se.calrelix.venus.box.importing.ImportInvoker;
import se.calrelix.venus.box.importing.OrganisationImportInvoker;
import se.calrelix.venus.box.importing.VoucherImportInvoker;
import se.calrelix.venus.box.importing.VoucherNumberSeriesImportInvoker;
import se.digitman.lightxml.XmlNode;

public class ImportAction extends VenusAction {

    private final XmlNode node;
    /**
     * Keys are element names; each invoker class must offer a public constructor that takes an
     * XmlNode.
     */
    private static final Map<String, Class<? extends ImportInvoker>> invokerMap = new HashMap<String, Class<? extends ImportInvoker>>();

    static {
        invokerMap.put(BoxDocumentNode.ORGANISATION.getNodeName(), OrganisationImportInvoker.class);
        invokerMap.put(BoxDocumentNode.YEAR.getNodeName(), FinancialYearImportInvoker.class);
        invokerMap.put(BoxDocumentNode.VOUCHER_NUMBER_SERIES.getNodeName(), VoucherNumberSeriesImportInvoker.class);
        invokerMap.put(BoxDocumentNode.VOUCHER.getNodeName(), VoucherImportInvoker.class);
    }

    public ImportAction(XmlNode node) {
        super("Importera...");
        this.node = node;
    }

    @Override
    public void performTask(Object... params) {

        getInvoker().start();
    }

    @Override
    public boolean isEnabled() {
        return getInvoker().mayImport();
    }

    /**
     * Builds a new invoker on every call, so isEnabled and performTask work on separate instances.
     * For an unmapped name, get returns null; that failure, like any constructor failure, is
     * rethrown as a BoxException naming the node.
     */
    private ImportInvoker getInvoker() {

        try {
            return invokerMap.get(node.getName()).getConstructor(XmlNode.class).newInstance(node);
        } catch (Exception ex) {
            throw new BoxException("Ogiltig nodtyp: \"" + node.getName() + "\".", ex);
        }
    }
}
