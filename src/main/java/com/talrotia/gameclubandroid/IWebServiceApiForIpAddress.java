/*
 * Retrofit GET to the base URL root that asks for a JSON reply.
 */
package com.talrotia.gameclubandroid;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IWebServiceApiForIpAddress {

    @GET("?format=json")
    Call<IpAddressViewModel> Get();

}
