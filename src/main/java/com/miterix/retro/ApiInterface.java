/*
 * Retrofit endpoint declarations whose relative paths resolve against the base URL of the Retrofit
 * instance that creates this interface; each Call parses its reply into the named model.
 */
package com.miterix.retro;

import com.miterix.models.CommonModel;
import com.miterix.models.KirtanModel;
import com.miterix.models.ResponseModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiInterface {

    @GET("getBgImgNew")
    Call<CommonModel> getBgImage();

    /**
     * Sends the four arguments as form-encoded body fields under the keys name, phone, email and
     * msg.
     */
    @FormUrlEncoded
    @POST("feedback")
    Call<ResponseModel> sendFeedback(@Field("name") String name,
                                     @Field("phone") String phone,
                                     @Field("email") String email,
                                     @Field("msg") String msg
    );

    @GET("getKirtan")
    Call<KirtanModel> getKirtan();

}
