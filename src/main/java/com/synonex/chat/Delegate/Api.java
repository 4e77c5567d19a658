/*
 * Declares the Retrofit endpoints of the chat backend, resolved against the base URL that
 * App_url.getAPIService supplies. Every call names its server operation through the act parameter
 * and targets either the AppAuth or the ChatAuth path. Each returns the raw ResponseBody, so the
 * caller parses the reply itself.
 */
package com.synonex.chat.Delegate;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {

    /**
     * Form-encoded, so these fields, credentials included, travel in the request body rather than
     * in the URL.
     */
    @FormUrlEncoded
    @POST("AppAuth")
    Call<ResponseBody> callLoginApi(@Field("act") String act,
                                       @Field("loginName") String loginName,
                                       @Field("password") String password,
                                       @Field("deviceType") String deviceType,
                                       @Field("openId") String openId,
                                       @Field("email") String email,
                                       @Field("hiddenCompanyName") String hiddenCompanyName,
                                       @Field("comapanyName") String companyName,
                                       @Field("timezone") String timezone);

    /**
     * A POST whose parameters are all query parameters, so it sends no body.
     */
    @POST("ChatAuth")
    Call<ResponseBody> getMessageCount(@Query("act") String act,
                                       @Query("convId") String conv_id,
                                       @Query("userId") String login_user_id,
                                       @Query("convType") String convType);

    /**
     * Query values are sent as given; Retrofit leaves out any parameter whose value is null.
     */
    @GET("AppAuth")
    Call<ResponseBody> getuserContacts(@Query("act") String userContacts,
                                       @Query("companyId") String companyId,
                                       @Query("type") String type,
                                       @Query("userId") String userId,
                                       @Query("contactPermission") String contactPermission,
                                       @Query("userRegType") String userRegType);

    @GET("ChatAuth")
    Call<ResponseBody> callRecomnationData(@Query("act") String callRecomnation,
                                           @Query("userId") String userId,
                                           @Query("vConvId") String mmsgid,
                                           @Query("localTZone") String localTZone);

    @GET("ChatAuth")
    Call<ResponseBody> getMUCRoomList(@Query("act") String mucRoomlist,
                                      @Query("userId") String userId);

    @GET("AppAuth")
    Call<ResponseBody> getapiLogout(@Query("act") String logout,
                                    @Query("usageId") String usageId,
                                    @Query("userId") String userId);

    /**
     * The server receives the annotation keys, not the Java parameter names, so localTime goes out
     * as localTZ.
     */
    @GET("ChatAuth")
    Call<ResponseBody> getallRecentMessages(@Query("act") String conversationlist,
                                            @Query("userId") String userId,
                                            @Query("searchKey") String searchKey,
                                            @Query("searchStr") String searchStr,
                                            @Query("localTZ") String localTime);



}
