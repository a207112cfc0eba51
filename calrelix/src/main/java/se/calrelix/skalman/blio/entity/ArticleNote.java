/*
 * Stores a customer's note on an article, together with when the customer last visited it. The id
 * is fixed at construction and every other field is set through setters.
 */
package se.calrelix.skalman.blio.entity;

import java.util.Date;

/**********************************************************************************************************************
 * En kunds anteckning till en artikel. Id 0 betyder att ingen anteckning är sparad.
 *********************************************************************************************************************/
public class ArticleNote
{
   private int id;

   private String customerId;

   private String description;

   private Date created;

   /**
    * Compared with the article's update date in isUpdated.
    */
   private Date lastVisited;

   private Article article;

   public ArticleNote(int id)
   {
      this.id = id;
   }

   public int getId()
   {
      return id;
   }

   public String getCustomerId()
   {
      return customerId;
   }

   public void setCustomerId(String customerId)
   {
      this.customerId = customerId;
   }

   public String getDescription()
   {
      return description;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   public Date getCreated()
   {
      return created;
   }

   public void setCreated(Date created)
   {
      this.created = created;
   }

   public Date getLastVisited()
   {
      return lastVisited;
   }

   public void setLastVisited(Date lastVisited)
   {
      this.lastVisited = lastVisited;
   }

   public Article getArticle()
   {
      return article;
   }

   public void setArticle(Article article)
   {
      this.article = article;
   }

   /**
    * Sant om artikeln har uppdaterats efter kundens senaste besök.
    */
   public boolean isUpdated()
   {
      // A null article, a null update date or a null lastVisited gives false. Date.after is
      // strict, so equal times also give false. For example, an article updated 2 March with a
      // visit on 1 March gives true.
      return article != null && article.getUpdated() != null && lastVisited != null
            && article.getUpdated().after(lastVisited);
   }
}
