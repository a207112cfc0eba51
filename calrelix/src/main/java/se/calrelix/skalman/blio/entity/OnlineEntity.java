/*
 * Contract for entities that are read and written by integer id and text label.
 */
package se.calrelix.skalman.blio.entity;

public interface OnlineEntity
{
   int getId();
   void setId(int id);
   
   String getLabel();
   void setLabel(String label);
}
