/*
 * Retrofit declaration of a form-encoded POST to startSession.aspx with appId, imei and token
 * fields, emitting the response as a string map.
 */
package app.net.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.HashMap;

public interface SessionApi
{
    @FormUrlEncoded
    @POST("startSession.aspx")
    io.reactivex.Observable<HashMap<String, String>> startSession(@Field("appId") String appId, @Field("imei") String imei, @Field("token") String token);
}
