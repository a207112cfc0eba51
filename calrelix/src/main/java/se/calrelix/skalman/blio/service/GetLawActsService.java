package se.calrelix.skalman.blio.service;

import java.util.List;

import se.calrelix.skalman.blio.dao.LawDao;
import se.calrelix.skalman.blio.entity.LawAct;
import se.calrelix.skalman.blio.law.LawActAssembler;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * Returnerar en XML-nod med en lista med lagakter.
 */
public class GetLawActsService implements BlioService {
	
	/**
	 * Returnerar dokumentroten till ett xml-dokument med en lista med lagakter.
	 * 
	 * @param		param[0]		*String		"byLabel" sorterar lagarna efter lagtitel. Om denna parameter utelämnas
	 * 											sorteras lagarna inom lagområden.
	 * 
	 * @return		En xml-nod med dokumentroten till ett xml-dokument med en lista med lagakter.
	 * 
	 * @see LawDao#getAllSortedByGroup()
	 * @see LawDao#getAllSortedByLabel()
	 */
	public XmlNode process(String... param) {

		boolean showGroupLabels = true;
        
        // Läsa parameter
        List<LawAct> lawActsList;
        // Only the exact string "byLabel" switches to label order without group rows. No
        // parameter, or any other value, gives group order.
        if (param.length == 0 || !param[0].equals("byLabel")) {
        	lawActsList = LawDao.getAllSortedByGroup();
     	} else {
			showGroupLabels = false;
			lawActsList = LawDao.getAllSortedByLabel();
        }
        
		XmlNode result = NodeFactory.createNode("result");
		
        XmlNode row;
        
        int i = 0;
        // Starts empty, so the first act whose group label is non-empty opens a group row.
        String lastGroup = "";
        
        for (LawAct lawAct : lawActsList) {
        	// Kolla om grupprad skall skapas
            if (showGroupLabels && !lastGroup.equals(lawAct.getLawGroup().getLabel())) {
            	lastGroup = lawAct.getLawGroup().getLabel();
            	
                row = NodeFactory.createNode("row");
                
            	i++;
                row.addAttribute("nbr", i);
                row.addChild(NodeFactory.createNode("group-id", String.valueOf(lawAct.getLawGroup().getId())));
                row.addChild(NodeFactory.createNode("group-label", lastGroup));
                result.addChild(row);
            }
            
            // Ingångsrad
            row = NodeFactory.createNode("row");
        	i++;
            row.addAttribute("nbr", i);
            LawActAssembler.getNode(row, lawAct);
            result.addChild(row);
        }
                
        return result;
	}
}
