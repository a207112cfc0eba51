/*
 * A content category that adds an XML description, a one-character sorting order and a
 * non-negative weight to the id and label it inherits from DefaultEntity.
 */
package se.calrelix.skalman.blio.entity;

import se.digitman.lightxml.XmlNode;

/**********************************************************************************************************************
 * En kategori, en innehållsgrupp.
 *********************************************************************************************************************/
public class Category extends DefaultEntity
{
   private XmlNode description;

   private char sortingOrder;

   private int weight;

   public Category()
   {
      // Blank
   }

   public Category(int id)
   {
      setId(id);
   }

   public XmlNode getDescription()
   {
      return description;
   }

   public void setDescription(XmlNode description)
   {
      this.description = description;
   }

   public char getSortingOrder()
   {
      return sortingOrder;
   }

   public void setSortingOrder(char sortingOrder)
   {
      this.sortingOrder = sortingOrder;
   }

   public int getWeight()
   {
      return weight;
   }

   public void setWeight(int weight)
   {
      // Zero is accepted and only negative values are rejected, so a weight of -1 throws and the
      // field keeps its old value.
      if (weight < 0)
      {
         throw new IndexOutOfBoundsException("Weight m\u00E5ste vara ett positivt heltal"); // "måste"
      }
      this.weight = weight;
   }

   @Override
   public String toString()
   {
      // String.valueOf prints a missing description as null instead of throwing.
      return "Id: " + getId() + ", Label: '" + getLabel() + "', Description: '" + String.valueOf(getDescription()) + "'";
   }
}
