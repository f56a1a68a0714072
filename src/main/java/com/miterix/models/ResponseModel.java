/*
 * Gson-mapped reply with a background image value, its type and a validation string;
 * FeedbackActivity reads only the validation string after a feedback POST.
 */
package com.miterix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseModel {

    @SerializedName("bgimg")
    @Expose
    private String bgimg;

    /**
     * The field and its accessors keep the underscore of the JSON key bg_type.
     */
    @SerializedName("bg_type")
    @Expose
    private String bg_type;

    @SerializedName("validation")
    @Expose
    private String validation;

    public String getBgimg() {
        return bgimg;
    }

    public void setBgimg(String bgimg) {
        this.bgimg = bgimg;
    }

    public String getBg_type() {
        return bg_type;
    }

    public void setBg_type(String bg_type) {
        this.bg_type = bg_type;
    }

    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation =validation;
    }
}
