/*
 * Turns a box node into an edit operation. performTask looks up the renamer class registered for
 * the node's exact runtime class in a static table. It builds a renamer reflectively around the
 * node and calls its rename method. The table is filled once at class load and only read
 * afterwards, so supporting a new node type means adding an entry here and a renamer class with
 * the matching constructor.
 */
package se.calrelix.venus.box.action;

import java.util.HashMap;
import java.util.Map;

import se.calrelix.venus.base.action.VenusAction;
import se.calrelix.venus.box.BoxException;
import se.calrelix.venus.box.action.rename.AccountNodeRenamer;
import se.calrelix.venus.box.action.rename.AddressLineNodeRenamer;
import se.calrelix.venus.box.action.rename.CityNodeRenamer;
import se.calrelix.venus.box.action.rename.CorporateIdNodeRenamer;
import se.calrelix.venus.box.action.rename.NodeRenamer;
import se.calrelix.venus.box.action.rename.OrganisationNodeRenamer;
import se.calrelix.venus.box.action.rename.TelephoneNodeRenamer;
import se.calrelix.venus.box.action.rename.TransactionNodeRenamer;
import se.calrelix.venus.box.action.rename.VoucherNodeRenamer;
import se.calrelix.venus.box.action.rename.VoucherNumberSeriesNodeRenamer;
import se.calrelix.venus.box.action.rename.YearNodeRenamer;
import se.calrelix.venus.box.action.rename.ZipNodeRenamer;
import se.calrelix.venus.box.node.AbstractBoxNode;
import se.calrelix.venus.box.node.AccountNode;
import se.calrelix.venus.box.node.AddressLineNode;
import se.calrelix.venus.box.node.CityNode;
import se.calrelix.venus.box.node.CorporateIdentityNumberNode;
import se.calrelix.venus.box.node.OrganisationNode;
import se.calrelix.venus.box.node.TelephoneNode;
import se.calrelix.venus.box.node.TransactionNode;
import se.calrelix.venus.box.node.VoucherNode;
import se.calrelix.venus.box.node.VoucherNumberSeriesNode;
import se.calrelix.venus.box.node.YearNode;
import se.calrelix.venus.box.node.ZipNode;

/**
 *  Class that renames a node instance by invoking a certain NodeRenamer instance.
 *  The mapping for which kind of NodeRenamer to use is kept in a map keyed by class.
 */
public class RenameNodeAction extends VenusAction {
    
    /**
     * Fixed at construction and passed to a new renamer's constructor each time the action runs.
     */
    private final AbstractBoxNode node;

    /**
     * Maps a node class to the renamer class that edits it. Lookups use the node's exact class, so
     * a subclass of a registered node type finds no entry.
     */
    private static final Map<Class<? extends AbstractBoxNode>, Class<? extends NodeRenamer>> renamerMap;
    
    static {
        renamerMap = new HashMap<Class<? extends AbstractBoxNode>, Class<? extends NodeRenamer>>();
        // There are eleven entries, one per editable node type; for example, a CityNode resolves
        // to CityNodeRenamer.
        renamerMap.put(AccountNode.class, AccountNodeRenamer.class);
        renamerMap.put(AddressLineNode.class, AddressLineNodeRenamer.class);
        renamerMap.put(CityNode.class, CityNodeRenamer.class);
        renamerMap.put(CorporateIdentityNumberNode.class, CorporateIdNodeRenamer.class);
        renamerMap.put(YearNode.class, YearNodeRenamer.class);
        renamerMap.put(OrganisationNode.class, OrganisationNodeRenamer.class);        
        renamerMap.put(TelephoneNode.class, TelephoneNodeRenamer.class);
        renamerMap.put(TransactionNode.class, TransactionNodeRenamer.class);
        renamerMap.put(VoucherNumberSeriesNode.class, VoucherNumberSeriesNodeRenamer.class);
        renamerMap.put(VoucherNode.class, VoucherNodeRenamer.class);
        renamerMap.put(ZipNode.class, ZipNodeRenamer.class);        
    }
    
    /**
     * The constructor sets the label for the menu item.
     */
    public RenameNodeAction(AbstractBoxNode node) {
        super("Redigera...");    
        this.node = node;
    }
    
    @Override
    public void performTask(Object... o) {
        // A new renamer is built on every call, so no renamer state carries over between edits.
        getNodeRenamer().rename();
    }
    
    /** 
     * Creates a new (desired kind of) NodeRenamer instance.
     */
    private NodeRenamer getNodeRenamer() {
        try {
            // getConstructor needs a public constructor declared with exactly AbstractBoxNode as
            // its parameter type, so a renamer whose constructor takes a narrower node type is not
            // found.
            return renamerMap.get(node.getClass()).getConstructor(AbstractBoxNode.class).newInstance(node);
        } catch(Exception ex) {
            // Every failure surfaces as a BoxException wrapping its cause: an unmapped node class
            // (a null lookup), a missing constructor, or an exception thrown inside the
            // constructor.
            throw new BoxException("Default", ex);
        }
    }
}
