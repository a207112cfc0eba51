/*
 * Loads articles from the artikel table as Article entities, with or without a body whose internal
 * links are rewritten, and attaches their subjects and update date. The instance get runs one
 * query, builds the entity with ArticleAssembler, then runs a second query for subjects and loads
 * each one through a new SubjectDao. Static helpers share one AccessHelper to find article ids,
 * numbers, years and the question-of-the-day article. Rows whose number is 'L' are left out of
 * these lookups.
 */
package se.calrelix.skalman.blio.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.calrelix.helper.DateHelper;
import se.calrelix.skalman.blio.article.ArticleAssembler;
import se.calrelix.skalman.blio.dbaccess.AccessHelper;
import se.calrelix.skalman.blio.entity.Article;
import se.calrelix.skalman.blio.entity.Subject;
import se.digitman.lightxml.NodeFactory;
import se.digitman.lightxml.XmlNode;

public class ArticleDao extends BaseDao<Article> {
	private static final AccessHelper accessHelper = new AccessHelper();
	/**
	 * The IF turns an empty or null updated column into '1970-01-01', so getUpdated is given a
	 * date string rather than an empty value.
	 */
	private static final String GET_ARTICLE = "SELECT id, nummer AS number, "
			+ "forfattare AS author, datum AS created, "
			+ "IF (updated = '' OR updated IS NULL, '1970-01-01', updated) AS updated, "
			+ "tillgang AS status, titel AS title, "
			+ "beskrivning AS summary, ingress AS introduction, "
			+ "kategori AS category FROM artikel WHERE id = ?";

	/**
	 * Same columns as GET_ARTICLE plus body; REPLACE rewrites each 'artikel.gml?nummer' in
	 * brodtext, so 'artikel.gml?nummer=12' becomes 'GoToArticle.do?number=12'.
	 */
	private static final String GET_FULL_ARTICLE = "SELECT id, nummer AS number, "
			+ "forfattare AS author, datum AS created, "
			+ "IF (updated = '' OR updated IS NULL, '1970-01-01', updated) AS updated, "
			+ "tillgang AS status, titel AS title, "
			+ "beskrivning AS summary, ingress AS introduction, "
			+ "kategori AS category, "
			+ "REPLACE(brodtext,'artikel.gml?nummer','GoToArticle.do?number') AS body FROM artikel WHERE id = ?";

	/**
	 * When several rows share a number, ORDER BY id LIMIT 1 picks the lowest id.
	 */
	private static final String GET_ARTICLE_ID = "SELECT id FROM artikel WHERE nummer = ? AND nummer != 'L' ORDER BY id LIMIT 1";
	/**
	 * Only rows with status above -1 count; the highest id wins.
	 */
	private static final String GET_LAST_ARTICLE_ID = "SELECT id FROM artikel WHERE nummer != 'L' AND tillgang > -1 ORDER BY id DESC LIMIT 1";
	private static final String GET_LAST_ARTICLE_NUMBER = "SELECT nummer AS number FROM artikel WHERE nummer != 'L' AND tillgang > -1 ORDER BY id DESC LIMIT 1";
	private static final String GET_SUBJECTS = "SELECT amne AS subject FROM amnesregister WHERE artikel = ?";
	private static final String GET_QUESTION_OF_THE_DAY = "SELECT value FROM sysprops WHERE name = 'lops_fraga'";
	
	private static final String GET_LAST_YEAR = "SELECT DATE_FORMAT(datum, '%Y') AS 'year' FROM artikel WHERE tillgang >= 0 AND nummer != 'L' ORDER BY datum DESC LIMIT 1";
	private static final String GET_ALL_YEARS = "SELECT DISTINCT DATE_FORMAT(datum, '%Y') AS 'year' FROM artikel WHERE tillgang >= 0 AND nummer != 'L' ORDER BY datum DESC";
	public static final int FIRST_YEAR = 1998;

	@Override
	public Article get(int id) {
		return get(id, true);
	}

	/**
	 * With getBody false the query has no body column, so the body step below must be skipped too.
	 */
	public Article get(int id, boolean getBody) {
		XmlNode result;
		if (getBody) {
			result = getAccessHelper().getXmlResult(GET_FULL_ARTICLE, id);
		} else {
			result = getAccessHelper().getXmlResult(GET_ARTICLE, id);
		}
		Article article = ArticleAssembler.getEntity(result);
		article.setUpdated(getUpdated(result.getXmlNode("updated").getText()));
		article.setSubjects(getSubjects(result));
		if (getBody) {
			article.setBody(getBody(article.getId(), result.getXmlNode("body")));
		}

		return article;
	}

	private List<Subject> getSubjects(XmlNode result) {
		List<Subject> subjectList = new ArrayList<Subject>();
		// Subject rows are matched on the article's number text, not its id.
		XmlNode subjects = getAccessHelper().getXmlResult(GET_SUBJECTS,
				result.getXmlNode("number").getText());
		List<XmlNode> nodeList = subjects.getChildren("row");
		for (XmlNode node : nodeList) {
			// Each subject value is parsed as an int, so a non-numeric value throws
			// NumberFormatException.
			subjectList.add(new SubjectDao().get(Integer.parseInt(node
					.getXmlNode("subject").getText())));
		}
		return subjectList;
	}

	/**
	 * Wraps the body's children in a div whose id carries the article id, e.g. 42 gives
	 * "article-body-42".
	 */
	protected XmlNode getBody(int id, XmlNode body) {
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		articleBody.addAttribute("class", "article-body");
		articleBody.addChildren(body.getChildren());
		return articleBody;
	}

	/**
	 * Same as above, but an unpublished article also gets the class "obsolete".
	 */
	protected XmlNode getBody(int id, XmlNode body, boolean published) {
		XmlNode articleBody = NodeFactory.createNode("div");
		articleBody.addAttribute("id", "article-body-" + id);
		if (published) {
			articleBody.addAttribute("class", "article-body");
		} else {
			articleBody.addAttribute("class", "obsolete article-body");
		}
		articleBody.addChildren(body.getChildren());
		return articleBody;
	}

	protected Date getUpdated(String updated) {
		return DateHelper.toDate(updated);
	}

	public static int getLastArticleId() {
		 XmlNode result = accessHelper.getXmlResult(GET_LAST_ARTICLE_ID);
		 return Integer.valueOf(result.getText());
	}
	
	public static String getLastArticleNumber() {
		 XmlNode result = accessHelper.getXmlResult(GET_LAST_ARTICLE_NUMBER);
		 return result.getText();
	}
	
	public static Article getQuestionOfTheDay() {
		XmlNode result = accessHelper.getXmlResult(GET_QUESTION_OF_THE_DAY);
		// The sysprops value is read as an article id and loaded with its body.
		return new ArticleDao().get(Integer.valueOf(result.getText()).intValue());
	}

	public static int getArticleId(String number) {
		// "L" is rejected before any query runs.
		if(number.equals("L")) {
			throw new IllegalArgumentException();
		}
		
		try {
			XmlNode result = accessHelper.getXmlResult(GET_ARTICLE_ID, number);
			return Integer.valueOf(result.getText());
		} catch (Exception ex) {
			System.out.println(ex);
		}
		return getLastArticleId();
	}
	
	public static int getLastYear() {
		 // Takes the year of the most recent datum among rows with status 0 or above.
		 XmlNode result = accessHelper.getXmlResult(GET_LAST_YEAR);
		 return Integer.valueOf(result.getText());
	}
	
	public static XmlNode getAllYears() {
		 // Returns the raw result, one distinct year per row, newest first.
		 return accessHelper.getXmlResult(GET_ALL_YEARS);
	}
}
