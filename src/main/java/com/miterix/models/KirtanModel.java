/*
 * Gson-mapped holder for a server reply: a validation string plus a list of KirtanData entries,
 * read from the JSON keys named in the annotations.
 */
package com.miterix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class KirtanModel {

    @SerializedName("validation")
    @Expose
    private String validation;

    @SerializedName("kirtan")
    @Expose
    private List<KirtanData> kirtan = new ArrayList<>();


    public List<KirtanData> getKirtan() {
        return kirtan;
    }

    public void setKirtan(List<KirtanData> kirtan) {
        this.kirtan = kirtan;
    }

    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }
}
