/*
 * Abstract base that supplies an int id and a String label, with plain getters and setters, to
 * entities such as Ebook and LawAct. The id is 0 and the label null until set.
 */
package se.calrelix.skalman.blio.entity;

/**********************************************************************************************************************
 * Grund för entiteter med id och etikett.
 *********************************************************************************************************************/
public abstract class DefaultEntity implements OnlineEntity
{
   private int id;

   private String label;

   public int getId()
   {
      return id;
   }

   public void setId(int id)
   {
      this.id = id;
   }

   public String getLabel()
   {
      return label;
   }

   public void setLabel(String label)
   {
      this.label = label;
   }
}
