package com.miterix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson maps this from the getBgImgNew reply. With no "data" or "bgimg" key, the empty lists below
 * are kept, not null.
 */
public class CommonModel {

    @SerializedName("data")
    @Expose
    private List<Datum> data = new ArrayList<>();

    public List<Datum> getData() {
        return data;
    }

    /**
     * One background: its type ("Images" or "Video") and the URLs of its media.
     */
    public static class Datum {

        @SerializedName("bg_type")
        @Expose
        private String bgType;

        @SerializedName("bgimg")
        @Expose
        private List<Bgimg> bgimg = new ArrayList<>();

        public String getBgType() {
            return bgType;
        }

        public List<Bgimg> getBgimg() {
            return bgimg;
        }
    }

    public static class Bgimg {

        @SerializedName("image")
        @Expose
        private String image;

        public String getImage() {
            return image;
        }
    }
}
