/*
 * An entity with id and label that can be built empty, from an id, or from both.
 */
package se.calrelix.skalman.blio.entity;

public class Subject extends DefaultEntity
{
   public Subject()
   {
      // Blank
   }

   public Subject(int id)
   {
      setId(id);
   }

   public Subject(int id, String label)
   {
      setId(id);
      setLabel(label);
   }
}
