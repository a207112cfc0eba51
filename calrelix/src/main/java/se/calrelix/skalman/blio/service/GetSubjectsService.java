package se.calrelix.skalman.blio.service;

import java.util.List;

import se.calrelix.skalman.blio.dao.SubjectDao;
import se.calrelix.skalman.blio.entity.Subject;
import se.calrelix.skalman.blio.subject.SubjectAssembler;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

/**
 * Returnerar en XML-nod med en lista med ämnen (subject).
 */
public class GetSubjectsService implements BlioService {
	
	/**
	 * Returnerar dokumentroten till ett xml-dokument med en lista med ämnen (subject).
	 * 
	 * @param		param---
	 * 
	 * @return		En xml-nod med dokumentroten till ett xml-dokument med en lista med ämnen.
	 * 
	 * @see SubjectDao#getAll()
	 */
	public XmlNode process(String... param) {
		
		XmlNode result = NodeFactory.createNode("result");

        // Rows are numbered from 1 in the order the DAO returns. An empty list gives a bare result
        // node.
        List<Subject> subjectList = SubjectDao.getAll();
        
        XmlNode row;
        
        int i = 0;
        
        for (Subject subject : subjectList) {
        	row = NodeFactory.createNode("row");
        	i++;
        	row.addAttribute("nbr", i);
        	SubjectAssembler.getNode(row, subject);
            result.addChild(row);
        }
                
		return result;
	}
}
