/*
 * A law book entity that groups law acts; besides the empty constructor, it can be built directly
 * from its id and label.
 */
package se.calrelix.skalman.blio.entity;

/**********************************************************************************************************************
 * Lagbok, grupperar lagar.
 *********************************************************************************************************************/
public class LawGroup extends DefaultEntity
{
   public LawGroup()
   {
      // Blank
   }

   public LawGroup(int id, String label)
   {
      setId(id);
      setLabel(label);
   }
}
