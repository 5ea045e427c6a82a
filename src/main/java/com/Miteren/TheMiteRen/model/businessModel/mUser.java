package com.Miteren.TheMiteRen.model.businessModel;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account as the server returns it on login and sign-up; authHeader is the value
 * sent back in the Authorization header of later requests.
 */
public class mUser {

    /**
     * The server's "_id" key maps to id; the other fields keep their Java names. A key missing
     * from the JSON leaves the empty-string default.
     */
    @SerializedName(value = "_id")
    String id = "";
    String name = "";
    String email = "";
    String authHeader = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAuthHeader() {
        return authHeader;
    }
}
