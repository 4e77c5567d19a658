package com.synonex.chat.Delegate;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {

    @FormUrlEncoded
    @POST("AppAuth")
    Call<ResponseBody> callLoginApi(@Field("act") String agencyId,
                                       @Field("loginName") String destinationId,
                                       @Field("password") String arrivalDate,
                                       @Field("deviceType") String departureDate,
                                       @Field("openId") String token,
                                       @Field("email") String destinationId2,
                                       @Field("hiddenCompanyName") String arrivalDate2,
                                       @Field("comapanyName") String departureDate2,
                                       @Field("timezone") String timezone);

    @POST("ChatAuth")
    Call<ResponseBody> getMessageCount(@Query("act") String commtype,
                                       @Query("convId") String conv_id,
                                       @Query("userId") String login_user_id,
                                       @Query("convType") String contact_id);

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
                                    @Query("userId") String client);

    @GET("ChatAuth")
    Call<ResponseBody> getallRecentMessages(@Query("act") String conversationlist,
                                            @Query("userId") String userId,
                                            @Query("searchKey") String id,
                                            @Query("searchStr") String searchStr,
                                            @Query("localTZ") String localTime);



}
