/*
 * Embeddable composite key of PropertyValue, made of a property id and a domain entity id that are
 * both mapped as non-null columns.
 */
package se.calrelix.venus.core.domain.property;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import se.calrelix.venus.core.domain.DomainEntity;

@Embeddable
public class PropertyValuePK implements Serializable {

	@Column(nullable=false)
	private Long propertyId;
	
	@Column(nullable=false)
	private Long domainEntityId;
	
	public PropertyValuePK() {
		
	}
	
	/**
	 * The ids are read once here, so a null id on either argument leaves a key that breaks the
	 * nullable=false columns.
	 */
	public PropertyValuePK(DomainEntity domainEntity, CustomProperty property) {
		this.propertyId = property.getId();
		this.domainEntityId = domainEntity.getId();
	}

	public Long getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(Long propertyId) {
		this.propertyId = propertyId;
	}
	
	/**
	 * This accessor pair reads and writes domainEntityId.
	 */
	public Long getLicenceKeyId() {
		return domainEntityId;
	}

	public void setLicenceKeyId(Long licenceKeyId) {
		this.domainEntityId = licenceKeyId;
	}
}
