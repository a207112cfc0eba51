/*
 * An e-book entity built on DefaultEntity's id and label. It adds an article number, edition,
 * description, publication date and a published flag.
 */
package se.calrelix.skalman.blio.entity;

import java.util.Date;

/**********************************************************************************************************************
 * En e-bok.
 *********************************************************************************************************************/
public class Ebook extends DefaultEntity
{
   private String articleNumber;

   /**
    * Stays 0 until set.
    */
   private int edition;

   private String description;

   private Date publicationDate;

   /**
    * Stored as its own flag, unlike Article, which derives publication from its status. It is not
    * tied to publicationDate.
    */
   private boolean published;

   /**
    * The only constructor requires an id. The label and every other field stay unset until their
    * setters run.
    */
   public Ebook(int id)
   {
      setId(id);
   }

   public String getArticleNumber()
   {
      return articleNumber;
   }

   public void setArticleNumber(String articleNumber)
   {
      this.articleNumber = articleNumber;
   }

   public int getEdition()
   {
      return edition;
   }

   public void setEdition(int edition)
   {
      this.edition = edition;
   }

   public String getDescription()
   {
      return description;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   public Date getPublicationDate()
   {
      return publicationDate;
   }

   public void setPublicationDate(Date publicationDate)
   {
      this.publicationDate = publicationDate;
   }

   public boolean isPublished()
   {
      return published;
   }

   public void setPublished(boolean published)
   {
      this.published = published;
   }
}
