/*
 * Lists ebooks as numbered rows built by EbookAssembler, taking either the seb subset or all
 * ebooks from one EbookDao per service instance.
 */
package se.calrelix.skalman.blio.service;

import java.util.List;

import se.calrelix.skalman.blio.dao.EbookDao;
import se.calrelix.skalman.blio.ebook.EbookAssembler;
import se.calrelix.skalman.blio.entity.Ebook;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class GetEbooksService implements BlioService {

	private EbookDao dao = new EbookDao();
	
	@Override
	public XmlNode process(String... param) {
		XmlNode result = NodeFactory.createNode("result");
		// Only a first parameter exactly equal to seb, case-sensitive, selects getSeb; no
		// parameters, null or any other value gives getAll.
		List<Ebook> bookList = param.length > 0 && param[0] != null && param[0].equals("seb") ? 
				dao.getSeb() : dao.getAll();
		int i = 0;
		for (Ebook book : bookList) {
			XmlNode row = NodeFactory.createNode("row");
			row.addAttribute("nbr", ++i);
			EbookAssembler.getNode(row, book);
			result.addChild(row);
		}
		return result;
	}
}
