/*
 * Wraps a remote mobile-app service so screens can list paired devices, pair and unpair a unit,
 * ask for a device's last Bluetooth session folder and upload a Bluetooth session snapshot. Each
 * call builds a request whose "method" value comes from string resources through the stored
 * context, enqueues it and hands the outcome back asynchronously. The LiveData variants return an
 * empty holder at once and fill it when the call ends, turning any failure into an empty array or
 * false. The Rx variants send their request only on subscription and map a non-success status to a
 * default value. They also forward the callback's errors to the subscriber, except that pairUnitRx
 * turns an expected non-fatal error into false.
 */
package com.pelsanix.consumer.screens.sync;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.exceptions.ExpectedNonFatalException;
import com.pelsanix.consumer.core.models.Snapshot;
import com.pelsanix.consumer.core.models.device.DeviceResponse;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.webinterface.RestClient;
import com.pelsanix.consumer.core.webinterface.services.MobileAppService;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Single;

/**
 * repository to support mobile app interaction with data stored in cloud
 * as part of mobile sync process
 */
public class MobileSyncRepository {

    /**
     * Used to read the API method names from string resources when each request is built.
     */
    private final Context context;

    //required to allow access to rest operations
    private final MobileAppService mobileAppService;

    /**
     * creates new instance
     *
     * @param restClient client to web service to use
     * @param context context in which repository is in use
     */
    @Inject
    public MobileSyncRepository(final RestClient restClient, final Context context) {

        // The service proxy is built once here and shared by every request this repository makes.
        mobileAppService = restClient.createService(MobileAppService.class);
        this.context = context;
    }

    /**
     * return array of paired devices in single device response objects
     *
     * @return list of device responses containing information on all paired units
     */
    public LiveData<DeviceResponse[]> getListOfPairedUnits() {

        // Handed back before the request finishes, so observers see no value until the callback
        // sets one array.
        final MutableLiveData<DeviceResponse[]> liveData = new MutableLiveData<>();

        final JsonObject json = new JsonObject();
        json.addProperty("method", context.getString(R.string.api_method_mobileAppService_getListOfPairedUnits));

        // A non-success status and the error path both give an empty array, so observers cannot
        // tell "no paired units" from a failed call.
        mobileAppService.getListOfPairedUnits(json).enqueue(RetrofitUtility.createCallback(
                response -> liveData.setValue(response.isSuccessful() ? response.body() : new DeviceResponse[0]),
                error -> liveData.setValue(new DeviceResponse[0])));

        return liveData;
    }

    Single<DeviceResponse[]> getListOfPairedUnitsRx() {

        // Anything thrown while building the Single comes back as a failed Single instead of being
        // thrown to the caller.
        try {

            // Nothing is sent until subscription, and each new subscriber sends its own request; a
            // non-success status gives an empty array while the error path fails the Single.
            return Single.create(subscriber -> {

                final JsonObject json = new JsonObject();
                json.addProperty("method", context.getString(R.string.api_method_mobileAppService_getListOfPairedUnits));

                mobileAppService.getListOfPairedUnits(json).enqueue(RetrofitUtility.createCallback(
                        response -> subscriber.onSuccess(response.isSuccessful() ? response.body() : new DeviceResponse[0]),
                        subscriber::onError));
            });

        } catch (Exception ex) {

            return Single.error(ex);
        }
    }

    Single<Integer> getLastBluetoothSessionFolder(final String deviceUuid) {

        try {

            return Single.create(subscriber -> {

                final JsonObject json = new JsonObject();
                json.addProperty("method", context.getString(R.string.api_method_mobileSyncRepository_getLastBluetoothSessionFolder));
                // The device id travels in the "deviceUUID" field.
                json.addProperty("deviceUUID", deviceUuid);

                // A non-success status yields 0 rather than an error; only the error path fails
                // the Single.
                mobileAppService.getLastBluetoothSessionFolder(json).enqueue(RetrofitUtility.createCallback(
                        response -> subscriber.onSuccess(response.isSuccessful() ? response.body() : Integer.valueOf(0)),
                        subscriber::onError));
            });

        } catch (Exception ex) {

            return Single.error(ex);
        }
    }

    Single<Integer> uploadBluetoothFile(final Snapshot snapshot) {

        try {

            return Single.create(subscriber -> {

                // The raw session buffer is sent as a text/csv multipart part whose field and file
                // name are both "temp.dat".
                final RequestBody requestBody = RequestBody.create(MediaType.parse("text/csv"), snapshot.SessionBuffer);
                final MultipartBody.Part fileData = MultipartBody.Part.createFormData("temp.dat", "temp.dat", requestBody);

                // The method name, device id, session number and firmware go as separate
                // arguments, and the snapshot buffer goes as Base64 with NO_WRAP so the string has
                // no line breaks.
                mobileAppService.sendData(
                        context.getString(R.string.api_method_mobileSyncRepository_uploadBluetoothFile),
                        snapshot.deviceUuid, snapshot.SessionNumber(), snapshot.firmware,
                        Base64.encodeToString(snapshot.SnapshotBuffer(), Base64.NO_WRAP),
                        fileData).enqueue(RetrofitUtility.createCallback(
                        response -> {

                            if (response.isSuccessful()) {

                                final JsonObject json = response.body();
                                // A successful response must carry an integer "sessionId", which
                                // becomes the result.
                                subscriber.onSuccess(json.get("sessionId").getAsInt());

                            } else {

                                // A non-success status completes with 0 instead of failing.
                                subscriber.onSuccess(0);
                            }
                        },
                        subscriber::onError));
            });

        } catch (Exception ex) {

            return Single.error(ex);
        }
    }

    public Observable<Boolean> pairUnitRx(final String deviceUid, final String bleAddress) {

        try {

            // Emits exactly one Boolean and then completes, or ends with onError; true only for a
            // success status.
            return Observable.unsafeCreate(subscriber -> {

                final JsonObject json = new JsonObject();
                json.addProperty("method", context.getString(R.string.api_method_mobileSyncRepository_pairUnit));
                json.addProperty("deviceUID", deviceUid);
                json.addProperty("bleAddress", bleAddress);
                // a refusal comes as a failed status, which the interceptor only tells apart from a
                // transport error when the request asks it to ignore statuses
                LoggingUtility.setIgnoreStatus(json);

                mobileAppService.pairUnit(json).enqueue(RetrofitUtility.createCallback(
                        response -> {

                            subscriber.onNext(response.isSuccessful());
                            subscriber.onCompleted();
                        },
                        error -> {
                            // An ExpectedNonFatalException counts as a refusal and becomes false
                            // followed by completion; any other error ends the stream with
                            // onError.
                            if (error instanceof ExpectedNonFatalException) {
                                subscriber.onNext(false);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(error);
                            }
                        }));
            });

        } catch (Exception ex) {

            return Observable.error(ex);
        }
    }

    /**
     * paired specified unique ID of a pod with this device
     *
     * @param deviceUid string representation of device to pair
     */
    public LiveData<Boolean> pairUnit(final String deviceUid, final String bleAddress) {

        // Returned empty and set once when the pairing call ends.
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();

        final JsonObject json = new JsonObject();
        json.addProperty("method", context.getString(R.string.api_method_mobileSyncRepository_pairUnit));
        json.addProperty("deviceUID", deviceUid);
        json.addProperty("bleAddress", bleAddress);

        LoggingUtility.setIgnoreStatus(json);

        // Unlike pairUnitRx, every error here, expected or not, becomes false.
        mobileAppService.pairUnit(json).enqueue((RetrofitUtility.createCallback(
                response -> liveData.setValue(response.isSuccessful()),
                error -> liveData.setValue(false))));

        return liveData;
    }

    /**
     * unpairs specified device from account
     *
     * @param deviceUuid uuid of device to unpair
     */
    public LiveData<Boolean> unpairUnit(final String deviceUuid) {

        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();

        final JsonObject json = new JsonObject();
        json.addProperty("method", context.getString(R.string.api_method_mobileSyncRepository_unpairUnit));
        json.addProperty("deviceUID", deviceUuid);

        // No ignore-status flag is set, unlike pairing; a non-success status or any error gives
        // false.
        mobileAppService.unpairUnit(json).enqueue(RetrofitUtility.createCallback(
                response -> liveData.setValue(response.isSuccessful()),
                error -> liveData.setValue(false)));

        return liveData;
    }
}
