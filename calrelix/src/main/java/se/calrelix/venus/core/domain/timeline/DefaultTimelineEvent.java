/*
 * Maps a timestamped log entry that points at another record by a domain type and an entity id
 * rather than by a foreign key. The named query lists events oldest first. The name and message
 * carry the text to show, and the message holds up to 2000 characters.
 */
package se.calrelix.venus.core.domain.timeline;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * The stored TimelineEvent. The proxy class lets the services look events up by the interface.
 */
@Entity
@Proxy(proxyClass = TimelineEvent.class)
@NamedQueries({
    @NamedQuery(name = "DefaultTimelineEvent.findAll", query = "SELECT e FROM DefaultTimelineEvent e ORDER BY e.date")})
public class DefaultTimelineEvent implements TimelineEvent {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    // Mapped to the eventDate column, with both date and time kept.
    @Column(name = "eventDate")
    @Temporal(TemporalType.TIMESTAMP)
    private Date date;

    // Stored by constant name. Together with entityId it picks out the record, so VOUCHER with 42
    // means the voucher whose id is 42.
    @Enumerated(EnumType.STRING)
    private DomainType domainType;

    @Column
    private Long entityId;

    @Column
    private String name;

    // The column allows up to 2000 characters.
    @Column(length = 2000)
    private String message;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public DomainType getDomainType() {
        return domainType;
    }

    public void setDomainType(DomainType domainType) {
        this.domainType = domainType;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
