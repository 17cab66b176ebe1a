package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer of the login request: the user as the server stored it, with its id.
 */
public class UserLoggedIn implements Serializable {

    @SerializedName("id") private String id;
    @SerializedName("email") private String email;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
