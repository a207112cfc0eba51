/*
 * Maps a licence-server administrator whose password column holds the lowercase hexadecimal
 * SHA-256 digest of the UTF-8 password. setPassword and authenicate run their input through the
 * same hash, so a check succeeds only when the stored digest equals the digest of the given text.
 * setRawPassword stores a digest exactly as given. The named queries list administrators by
 * username and find one by exact username.
 */
package se.calrelix.venus.core.domain.licence;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * An administrator of the licence server. Only a SHA-256 hash of the password is kept:
 * setPassword hashes, setRawPassword takes a hash as it is.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Administrator.findAll", query = "SELECT a FROM Administrator a ORDER BY a.username"),
    @NamedQuery(name = "Administrator.findByUsername", query = "SELECT a FROM Administrator a WHERE a.username = :username")})
public class Administrator implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column
    private String username;

    @Column
    private String realName;

    @Column
    private String password;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    // The hash, never the plain password.
    public String getPassword() {
        return password;
    }

    // A null password is hashed as the empty string.
    public void setPassword(String password) {
        this.password = hash(password);
    }

    // The value must already be a 64-character lowercase hex digest, or no call to authenicate
    // will match it.
    public void setRawPassword(String password) {
        this.password = password;
    }

    // False when no password is stored; a null argument is compared as the digest of the empty
    // string.
    public boolean authenicate(String password) {
        return this.password != null && this.password.equals(hash(password));
    }

    private static String hash(String text) {
        try {
            StringBuilder result = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((text != null ? text : "").getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, so the 32 digest bytes give a 64-character
                // string.
                result.append(String.format("%02x", b));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String toString() {
        return getUsername();
    }
}
