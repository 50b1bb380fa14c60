/*
 * Builds Retrofit clients for the two POST endpoints of the formats API and keeps one shared
 * progress dialog for the wait. Each getService call builds a new Retrofit instance from the
 * api_base_url string, so WebApplication must have started first. showProgress and hideProgress
 * keep at most one progress dialog open.
 */
package com.oblevel.freevideodownloader.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.oblevel.freevideodownloader.R;
import com.oblevel.freevideodownloader.main.WebApplication;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executor;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The formats API, at the address in the api_base_url string. */
public class ApiClient {
    private static ProgressDialog progressDialog;

    public interface ApiService {
        /**
         * Both endpoints take a raw request body and return the raw response body, which leaves
         * JSON handling to the caller.
         */
        @POST("formats")
        Call<ResponseBody> getFormats(@Body RequestBody body);

        @POST("check")
        Call<ResponseBody> checkAvailability(@Body RequestBody body);
    }

    public static ApiService getService() throws NoSuchAlgorithmException, KeyManagementException {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(WebApplication.getInstance().getString(R.string.api_base_url))
                // answers reach the callers on the main thread, where they touch views
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(ApiService.class);
    }

    public static void showProgress(Activity activity, String message) {
        // Closing any earlier dialog first means a second call never stacks a new dialog over an
        // old one.
        hideProgress();
        progressDialog = ProgressDialog.show(activity, null, message, true);
    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was already dismissed, so no dead dialog is
        // kept.
        progressDialog = null;
    }
}
