package se.calrelix.venus.core.domain.licence;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The name of a property that every licence key may carry. The name is the id.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "LicencePropertyName.findAll", query = "SELECT n FROM LicencePropertyName n ORDER BY n.id")})
public class LicencePropertyName implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String id;

    public LicencePropertyName() {
    }

    public LicencePropertyName(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return getId();
    }
}
