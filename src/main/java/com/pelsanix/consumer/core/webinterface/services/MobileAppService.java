/*
 * Retrofit client for unit pairing and data upload, all sent to one server script. Pairing and
 * listing calls post a JsonObject body. sendData uploads a multipart part and carries its metadata
 * in headers.
 */
package com.pelsanix.consumer.core.webinterface.services;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelsanix.consumer.core.models.device.DeviceResponse;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface MobileAppService {
    @POST("MobileAppService.php")
    Call<JsonObject> pairUnit(@Body JsonObject object);

    @POST("MobileAppService.php")
    Call<JsonPrimitive> unpairUnit(@Body JsonObject object);

    @Multipart
    @POST("MobileAppService.php")
    Call<JsonObject> sendData(
            @Header("method") String method,
            @Header("deviceuuid") String deviceuuid,
            @Header("sessionnumber") int sessionNumber,
            @Header("firmwareversion") String firmwareVersion,
            @Header("snapshot") String snapshot,
            @Part MultipartBody.Part data
    );

    @POST("MobileAppService.php")
    Call<Integer> getLastBluetoothSessionFolder(@Body JsonObject object);

    @POST("MobileAppService.php")
    Call<DeviceResponse[]> getListOfPairedUnits(@Body JsonObject object);
}
