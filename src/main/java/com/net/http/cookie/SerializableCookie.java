/*
 * Makes an Apache HttpClient Cookie serializable by writing its fields by hand, since the cookie
 * itself is held in a transient field. writeObject streams name, value, expiry, domain, comment,
 * path, version and secure flag in a fixed order. readObject reads them back in the same order
 * into a new BasicClientCookie, and getCookie returns that rebuilt cookie in place of the wrapped
 * one.
 */
package com.net.http.cookie;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/***
 * 
 * A wrapper class for {@link org.apache.http.cookie.Cookie} or
 * {@link org.apache.http.impl.cookie.BasicClientCookie} to enable Serializable
 * interface.
 */
public class SerializableCookie implements Serializable {

    private static final long serialVersionUID = -5356634857861177806L;

    /**
     * Transient, so default serialization skips it; after deserialization it is left null and
     * getCookie falls back to the rebuilt cookie.
     */
    private final transient Cookie cookie;
    /**
     * Filled only by readObject.
     */
    private transient BasicClientCookie deserializedCookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    private void writeObject(ObjectOutputStream stream) {
        try {
            stream.writeObject(this.cookie.getName());
            stream.writeObject(this.cookie.getValue());
            Date expiryDate = this.cookie.getExpiryDate();
            // A missing expiry is written as Long.MIN_VALUE and read back as no expiry; a date of
            // 0 ms writes 0 and restores an expiry at epoch 0.
            stream.writeLong(expiryDate != null ? expiryDate.getTime() : Long.MIN_VALUE);
            stream.writeObject(this.cookie.getDomain());
            stream.writeObject(this.cookie.getComment());
            stream.writeObject(this.cookie.getPath());
            stream.writeInt(this.cookie.getVersion());
            stream.writeBoolean(this.cookie.isSecure());
        } catch (Throwable t) {
            // Any failure, checked or not, is rethrown unchanged even though this method declares
            // no exceptions.
            sneakyThrow(t);
        }
        
    }

    /**
     * The reads must mirror writeObject's order exactly; name and value come first because the
     * BasicClientCookie constructor needs them.
     */
    private void readObject(ObjectInputStream stream) {
        try {
            String name  = (String) stream.readObject();
            String value = (String) stream.readObject();
            
            this.deserializedCookie = new BasicClientCookie(name, value);
            long expiry = stream.readLong();
            if (expiry != Long.MIN_VALUE) {
                this.deserializedCookie.setExpiryDate(new Date(expiry));
            }
            this.deserializedCookie.setDomain((String) stream.readObject());
            this.deserializedCookie.setComment((String) stream.readObject());
            this.deserializedCookie.setPath((String) stream.readObject());
            this.deserializedCookie.setVersion(stream.readInt());
            this.deserializedCookie.setSecure(stream.readBoolean());
        } catch (Throwable t) {
            sneakyThrow(t);
        }
    }

    public Cookie getCookie() {
        Cookie bestCookie = this.cookie;
        
        if (this.deserializedCookie != null) {
            bestCookie = this.deserializedCookie;
        }
        
        return bestCookie;
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
}
