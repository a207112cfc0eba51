/*
 * Holds one article as plain fields with getters and setters: id, number, author, dates, status,
 * texts, category, subjects, an XML body and linked articles. Whether the article is published is
 * derived from status rather than stored.
 */
package se.calrelix.skalman.blio.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.digitman.lightxml.XmlNode;

/**********************************************************************************************************************
 * En artikel. Status är artikelns tillgång; negativ tillgång betyder att artikeln inte är publicerad.
 *********************************************************************************************************************/
public class Article
{
   private int id;

   private String number;

   private String author;

   private Date created;

   private Date updated;

   private int status;

   private String title;

   private String summary;

   private String introduction;

   private Category category;

   /**
    * Starts as an empty list, so getSubjects returns a usable list before any setter runs.
    * setSubjects stores the passed list itself rather than a copy.
    */
   private List<Subject> subjects = new ArrayList<Subject>();

   /**
    * The body is kept as a parsed XmlNode tree, not as text.
    */
   private XmlNode body;

   /**
    * Also starts empty, so hasLinkedArticles works on a new object. The setter stores the passed
    * reference.
    */
   private List<Article> linkedArticles = new ArrayList<Article>();

   /**
    * Leaves id at 0 and every reference field except the two lists null.
    */
   public Article()
   {
      // Blank
   }

   public Article(int id)
   {
      this.id = id;
   }

   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }

   public String getNumber()
   {
      return number;
   }

   public void setNumber(String number)
   {
      this.number = number;
   }

   public String getAuthor()
   {
      return author;
   }

   public void setAuthor(String author)
   {
      this.author = author;
   }

   public Date getCreated()
   {
      return created;
   }

   public void setCreated(Date created)
   {
      this.created = created;
   }

   public Date getUpdated()
   {
      return updated;
   }

   public void setUpdated(Date updated)
   {
      this.updated = updated;
   }

   public int getStatus()
   {
      return status;
   }

   public void setStatus(int status)
   {
      this.status = status;
   }

   /**
    * Only a negative status counts as unpublished. Status 0 counts as published, -1 does not.
    */
   public boolean isPublished()
   {
      return status >= 0;
   }

   public String getTitle()
   {
      return title;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   public String getSummary()
   {
      return summary;
   }

   public void setSummary(String summary)
   {
      this.summary = summary;
   }

   public String getIntroduction()
   {
      return introduction;
   }

   public void setIntroduction(String introduction)
   {
      this.introduction = introduction;
   }

   public Category getCategory()
   {
      return category;
   }

   public void setCategory(Category category)
   {
      this.category = category;
   }

   public List<Subject> getSubjects()
   {
      return subjects;
   }

   public void setSubjects(List<Subject> subjects)
   {
      this.subjects = subjects;
   }

   public XmlNode getBody()
   {
      return body;
   }

   public void setBody(XmlNode body)
   {
      this.body = body;
   }

   public List<Article> getLinkedArticles()
   {
      return linkedArticles;
   }

   public void setLinkedArticles(List<Article> linkedArticles)
   {
      this.linkedArticles = linkedArticles;
   }

   /**
    * Becomes true once an article is added to the list returned by getLinkedArticles, or a
    * non-empty list is set.
    */
   public boolean hasLinkedArticles()
   {
      return !linkedArticles.isEmpty();
   }
}
