/*
 * Declares bean-style accessors for a dated, serializable DomainEntity event that carries a
 * message, a name, a DomainType and a separate entity id.
 */
package se.calrelix.venus.core.domain.timeline;

import java.io.Serializable;
import java.util.Date;

import se.calrelix.venus.core.domain.DomainEntity;

public interface TimelineEvent extends Serializable, DomainEntity {
	
	Date getDate();
	
	DomainType getDomainType();
	
	Long getEntityId();
	
	Long getId();
	
	String getMessage();
	
	String getName();
	
	void setDate(Date date);
	
	void setDomainType(DomainType type);
	
	void setEntityId(Long id);
	
	void setId(Long id);
	
	void setMessage(String message);
	
	void setName(String name);
}
