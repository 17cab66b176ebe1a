/*
 * Gson maps each field to the JSON key in its @SerializedName when it builds the login request
 * body, and the setters let the social login fill the fields one by one.
 */
package es.galrobex.android.domain.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user as a social login (Facebook or Google) gives it. It is stored on the device and sent
 * as the body of the login request.
 */
public class UserLoginData implements Serializable {

    @SerializedName("udid") private String udid;
    @SerializedName("email") private String email;
    @SerializedName("fullName") private String fullName;
    @SerializedName("firstName") private String firstName;
    @SerializedName("photo") private String photo;
    @SerializedName("providerId") private String providerId;
    @SerializedName("locale") private String locale;
    /**
     * A String, not a boolean, so whatever text is set here is sent as it is.
     */
    @SerializedName("verified") private String verified;

    public String getUdid() {
        return udid;
    }

    /**
     * Setters only assign, with no checks; null is accepted, and Gson by default leaves null
     * fields out of the JSON it writes.
     */
    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }
}
