/*
 * Maps a postal address with two free lines, a zip code, a city and a country. The country field
 * starts as SE, and getCountry also falls back to SE when the field was set or loaded as null.
 * getName uses the first address line as the address's display name.
 */
package se.calrelix.venus.core.domain.meta;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import se.calrelix.venus.core.domain.DomainEntity;

/**
 * A postal address of an organisation. The country starts as Sweden and is never null.
 */
@Entity
public class Address implements Serializable, DomainEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column
    private String line1;

    @Column
    private String line2;

    @Column
    private String zip;

    @Column
    private String city;

    /**
     * Stored by constant name, so renaming a Country constant leaves existing rows unreadable as
     * that constant.
     */
    @Enumerated(EnumType.STRING)
    private Country country = Country.SE;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Country getCountry() {
        return country != null ? country : Country.SE;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    @Override
    public String getName() {
        // Null when no first line has been set.
        return getLine1();
    }
}
