/*
 * Builds a Retrofit client with a Gson converter at a fixed base URL and forwards the version and
 * SS calls. Each returns an unexecuted Call, which the caller must enqueue or execute.
 */
package com.talrotia.gameclubandroid;

import com.talrotia.gameclubandroid.ViewModel.AppVersion;
import com.talrotia.gameclubandroid.ViewModel.SSViewModel;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebServiceApi {
    private final IWebServiceApi webServiceApi;
    private final Retrofit retrofit;

    {
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        webServiceApi = retrofit.create(IWebServiceApi.class);
    }

    public Call<AppVersion> GetVersion(String client) {
        return webServiceApi.Get(client);
    }

    public Call<SSViewModel> GetSS() {
        return webServiceApi.GetSS();
    }
}
