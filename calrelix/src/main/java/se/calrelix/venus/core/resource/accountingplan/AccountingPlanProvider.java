package se.calrelix.venus.core.resource.accountingplan;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.domain.meta.OrganisationType;
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;

/**
 * Class that provides accounting plans supported by the system.
 */
public class AccountingPlanProvider {

    /**
     * Filled by getAvailableAccountingPlans, and filled anew when a call's organisation takes the
     * simplified plans and the previous one's did not, or the other way round.
     */
    private List<AccountingPlan> accountingPlans = new ArrayList<>();
    private boolean withSimplifiedPlans;
    
    /**
     * Each name plus ".xml" is loaded relative to this class's package, in this order. The index
     * constants below point into this array, so reordering it changes which files they mean.
     */
    private String[] accountingPlanFiles = {"bas-f2012", "bas2012", "bygg", "fastighet", "golf", 
		"hotell-restaurang", "ideella", "idrott", "kyrk", "lantbruk-f", "lantbruk", "taxi", "trav"};
    
    /**
     * Index 0 is "bas-f2012", 1 is "bas2012" and 9 is "lantbruk-f".
     */
    private static final int BAS_FORENKLAT = 0;
    private static final int BAS = 1;
    private static final int LANTBRUK_FORENKLAT = 9;
    
    /**
     * Constructs a new instance of AccountingPlanProvider for all types of organisations.
     */
    public AccountingPlanProvider() {
        
    }

    /**
     * Returns a List of labels related to the available accounting plans.
     * 
     * @return A List with labels.
     */
    public List<String> getLabels() {
        return getLabels(null);
    }
    
    /**
     * Returns a List with labels (names) related to available accounting plans
     * for an Organisation.
     * 
     * @param organisation The Organisation to filter with.
     * @return A List with labels.
     */
    public List<String> getLabels(Organisation organisation) {
        
        List<String> result = new ArrayList<>();

        for (AccountingPlan accountingPlan : getAvailableAccountingPlans(organisation)) {
            result.add(accountingPlan.getName());
        }

        return result;
    }
    
    /**
     * Returns the AccountingPlan with specified label (name).
     * 
     * @param name The label (name) of the AccountingPlan.
     * @return An AccountingPlan or null if no AccountingPlan with specified label was found.
     */
    public AccountingPlan getAccountingPlan(String name) {
        return getAccountingPlan(name, null);
    }
    
    /**
     * Returns the AccountingPlan with specified label (name) for a specified organisation.
     * 
     * @param name The label (name) of the AccountingPlan.
     * @return An AccountingPlan or null if no AccountingPlan with specified label was found.
     */
    public AccountingPlan getAccountingPlan(String name, Organisation organisation) {
        
        for (AccountingPlan accountingPlan : getAvailableAccountingPlans(organisation)) {
            // Exact, case-sensitive comparison with the label attribute of the plan file.
            if (accountingPlan.getName().equals(name)) {
                return accountingPlan;
            }
        }

        return null;
    }

    public AccountingPlan getDefaultAccountingPlan() {
        // BAS indexes the loaded label list, not accountingPlanFiles. The result is the bas2012
        // plan only if bas-f2012 loaded and passed the filter first. Fewer than two loaded plans
        // gives IndexOutOfBoundsException.
        return getAccountingPlan(getLabels().get(BAS));
    }
    
    /**
     * Returns a List with all available AccountingPlans.
     * 
     * @param organisation The Organisation to filter with.
     * @return A List with AccountingPlans.
     */
    public List<AccountingPlan> getAvailableAccountingPlans(Organisation organisation) {
        
        boolean simplified = organisation == null || organisation.getOrganisationType() == OrganisationType.SOLE_PROPRIETORSHIP;
        if (accountingPlans.isEmpty() || simplified != withSimplifiedPlans) {
            accountingPlans = new ArrayList<>();
            withSimplifiedPlans = simplified;
            
            for (String accountingPlanFile : accountingPlanFiles) {
                
                // The simplified plans (indexes 0 and 9) are loaded only without an organisation
                // or for a sole proprietorship. All other files are always loaded.
                if (simplified || 
                        !(accountingPlanFile.equals(accountingPlanFiles[BAS_FORENKLAT]) || 
                        accountingPlanFile.equals(accountingPlanFiles[LANTBRUK_FORENKLAT]))) {
                    
                    try {
                        // If the file is missing, the stream is null and InputStreamReader throws
                        // NullPointerException, which the IOException handler does not catch.
                        try (Reader reader = new InputStreamReader(getClass().getResourceAsStream(accountingPlanFile + ".xml"), "UTF-8")) {
                            XmlNode root = new DocumentToXmlNodeParser(reader).parse();
                            XmlDocument accountingPlanDoc = new XmlDocument(root);
                            
                            // Every plan gets the same type attribute, whatever its file says.
                            accountingPlanDoc.getRoot().addAttribute("type", "EUBAS97");
                            accountingPlans.add(createAccountingPlan(accountingPlanDoc));
                        }
                    }
                    catch (IOException ex) {
                        // A file that fails to read is logged and skipped, so later plans shift to
                        // lower positions in the list.
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
        
        return accountingPlans;
    }
    
    /**
     * Each account number is the string concatenation of its class, group and account numbers. For
     * example, class "1", group "9" and account "30" give "1930".
     */
    private AccountingPlan createAccountingPlan(XmlDocument doc) {
        
        AccountingPlan accountingPlan = new AccountingPlan();
        accountingPlan.setName(doc.getRoot().getAttribute("label"));
        
        ArrayList<Account> accounts = new ArrayList<>();

        for (XmlNode classNode : doc.getRoot().getChildren("account-class")) {
            
            String classNumber = classNode.getAttribute("number");            
            
            for (XmlNode groupNode : classNode.getChildren("account-group")) {
                
                String groupNumber = groupNode.getAttribute("number");
                        
                for (XmlNode accountNode : groupNode.getChildren("account")) {
                    
                    Account account = new Account(classNumber + groupNumber 
                            + accountNode.getAttribute("number"), 
                            accountNode.getAttribute("label"));
                    accounts.add(account);
                }
            }
        }
        
        accountingPlan.setAccounts(accounts);        
        return accountingPlan;
    }
}
