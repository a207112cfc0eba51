/*
 * Stores one string value of a CustomProperty for one DomainEntity, keyed by the pair of their ids
 * in PropertyValuePK, so an entity holds at most one value per property.
 */
package se.calrelix.venus.core.domain.property;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

import se.calrelix.venus.core.domain.DomainEntity;

@Entity
public class PropertyValue implements Serializable {

	@EmbeddedId
	private PropertyValuePK id;
	
	@Column(name="stringValue")
	private String value;
	
	public PropertyValue() {
		
	}
	
	/**
	 * Both objects must already have ids, because the key reads them here and does not follow
	 * later changes.
	 */
	public PropertyValue(DomainEntity domainEntity, CustomProperty property, String value) {
		this.id = new PropertyValuePK(domainEntity, property);
		this.value = value;
	}

	public PropertyValuePK getId() {
		return id;
	}

	public void setId(PropertyValuePK id) {
		this.id = id;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
}
