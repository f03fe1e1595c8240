/*
 * Retrofit GET requests relative to the base URL: one for SS data and one for the app version,
 * which always sends platform=Android plus the given client.
 */
package com.talrotia.gameclubandroid;

import com.talrotia.gameclubandroid.ViewModel.AppVersion;
import com.talrotia.gameclubandroid.ViewModel.SSViewModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IWebServiceApi {

    @GET("browser/ss")
    Call<SSViewModel> GetSS();

    @GET("browser/version?platform=Android")
    Call<AppVersion> Get(@Query("client") String client);

}
