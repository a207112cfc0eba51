/*
 * Declares a class in the dao package with no members.
 */
package se.calrelix.skalman.blio.dao;

public class DoctemplatesDao {
}
