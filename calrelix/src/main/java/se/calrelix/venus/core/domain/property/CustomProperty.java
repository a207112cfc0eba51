/*
 * Persists a named property definition tied to a Java class by storing that class's fully
 * qualified name. The named query lists the definitions for one class name, ordered by name.
 * getAssociatedClass resolves the stored name with Class.forName on every call, so it throws
 * VenusEntityException if the class can no longer be loaded.
 */
package se.calrelix.venus.core.domain.property;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import se.calrelix.venus.core.domain.VenusEntityException;

@Entity
@NamedQueries({
	// The className parameter is compared with the stored fully qualified name, such as
	// java.lang.String.
	@NamedQuery(name = "CustomProperty.findByClass", query = "SELECT cp FROM CustomProperty cp WHERE className = :className ORDER BY name")
})
public class CustomProperty implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	@Column
	private String name;
	
	@Column
	private String className;
	
	public CustomProperty() {
		
	}
	
	public CustomProperty(String name, Class clazz) {
		this.name = name;
		setAssociatedClass(clazz);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	// This is final because the constructor calls it, and a null clazz throws
	// NullPointerException.
	public final void setAssociatedClass(Class clazz) {
		this.className = clazz.getName();
	}
	
	public Class getAssociatedClass() {
		
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new VenusEntityException("Klassen existerar ej (" + className + ")", ex);
		}
	}
}
