package com.Miteren.TheMiteRen.network;

import com.Miteren.TheMiteRen.model.apiModel.mMessage;
import com.Miteren.TheMiteRen.model.businessModel.mFirmware;
import com.Miteren.TheMiteRen.model.businessModel.mHistory;
import com.Miteren.TheMiteRen.model.businessModel.mMiteren;
import com.Miteren.TheMiteRen.model.businessModel.mOwnership;
import com.Miteren.TheMiteRen.model.businessModel.mSharer;
import com.Miteren.TheMiteRen.model.businessModel.mUser;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server's API, relative to the base URL. Models travel as JSON; plain values as form fields,
 * path segments, or (next to a JSON body) query parameters. The session's auth header is added to
 * every request by the client (api.ClientModule).
 */
public interface MiterenApiService {
    // Account
    @FormUrlEncoded @POST("login")
    Call<mUser> login(@Field("email") String email, @Field("password") String password);

    /**
     * Form-encoded like login, with name as a third field.
     */
    @FormUrlEncoded @POST("register")
    Call<mUser> register(@Field("email") String email, @Field("password") String password, @Field("name") String name);

    @FormUrlEncoded @POST("forgot")
    Call<mMessage> resetPassword(@Field("email") String email);

    // Devices
    @GET("devices/{userId}")
    Call<List<mMiteren>> getAirbolts(@Path("userId") String userId);

    @POST("device/insert")
    Call<mMiteren> insertDevice(@Body mMiteren device);

    @POST("device/fetch")
    Call<mMiteren> fetchDevice(@Body mMiteren device);

    @POST("device/claim")
    Call<mMiteren> claimDevice(@Body mMiteren device);

    /**
     * Besides the JSON body, four query parameters go out. MiterenViewModel sends the user id as
     * session, and tone and level as given, including -1 for a value left unchanged.
     */
    @POST("device/update")
    Call<mMiteren> updateDevice(@Query("email") String email, @Query("session") String session, @Query("tone") int tone, @Query("level") int level, @Body mMiteren device);

    @POST("device/unlink")
    Call<mMiteren> unlinkDevice(@Body mMiteren device);

    @POST("device/transfer")
    Call<mMiteren> transferDevice(@Body mMiteren device);

    /**
     * Form fields; the two doubles are sent as their decimal strings.
     */
    @FormUrlEncoded @POST("gps")
    Call<mMessage> sendLocationMessage(@Field("deviceUUID") String deviceUUID, @Field("latitude") double latitude, @Field("longitude") double longitude, @Field("deviceName") String deviceName);

    /**
     * The same path is used with POST to send a message and with DELETE to remove it.
     */
    @POST("messages/{id}")
    Call<mMessage> sendMessage(@Path("id") String id);

    @DELETE("messages/{id}")
    Call<mMessage> deleteMessage(@Path("id") String id);

    /**
     * Retrofit URL-encodes path values, so a slash inside an id stays within its segment.
     */
    @GET("owner/{userId}/{deviceUUID}")
    Call<mOwnership> getOwnership(@Path("userId") String userId, @Path("deviceUUID") String deviceUUID);

    // History
    @GET("history/{deviceUUID}")
    Call<List<mHistory>> getHistory(@Path("deviceUUID") String deviceUUID);

    @POST("history")
    Call<mHistory> postHistory(@Body mHistory history);

    // Sharing
    @GET("share/{deviceUUID}")
    Call<List<mSharer>> getSharers(@Path("deviceUUID") String deviceUUID);

    /**
     * Void: any response body is discarded.
     */
    @POST("share")
    Call<Void> addSharer(@Body mSharer sharer);

    @POST("share/update")
    Call<mSharer> updateSharer(@Body mSharer sharer);

    @DELETE("share/{id}")
    Call<mMessage> deleteSharer(@Path("id") String sharerId);

    // Firmware
    @GET("upgrade")
    Call<List<mFirmware>> getFirmwares();
}
