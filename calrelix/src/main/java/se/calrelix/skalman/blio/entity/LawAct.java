/*
 * A law entity that adds the act text, the SFS number and its LawGroup to DefaultEntity's id and
 * label.
 */
package se.calrelix.skalman.blio.entity;

/**********************************************************************************************************************
 * En lag med SFS-nummer, ingår i en lagbok.
 *********************************************************************************************************************/
public class LawAct extends DefaultEntity
{
   /**
    * There is no explicit constructor, so a new LawAct starts with id 0 and every other field
    * null.
    */
   private String act;

   private String sfsNumber;

   /**
    * LawDao's query supplies the group-id and group-label columns for this group.
    */
   private LawGroup lawGroup;

   public String getAct()
   {
      return act;
   }

   public void setAct(String act)
   {
      this.act = act;
   }

   public String getSfsNumber()
   {
      return sfsNumber;
   }

   public void setSfsNumber(String sfsNumber)
   {
      this.sfsNumber = sfsNumber;
   }

   public LawGroup getLawGroup()
   {
      return lawGroup;
   }

   public void setLawGroup(LawGroup lawGroup)
   {
      this.lawGroup = lawGroup;
   }
}
