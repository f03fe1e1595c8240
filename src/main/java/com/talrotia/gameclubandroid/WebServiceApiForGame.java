/*
 * Builds a Retrofit client with Gson for the game service and forwards each method to the
 * interface, returning an unexecuted Call.
 */
package com.talrotia.gameclubandroid;

import com.talrotia.gameclubandroid.ViewModel.BonusHistoryViewMode;
import com.talrotia.gameclubandroid.ViewModel.GameMainViewModel;
import com.talrotia.gameclubandroid.data.gameDataCentral;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebServiceApiForGame {
    private final IWebServiceApiForGame webServiceApiForGame;
    private final Retrofit retrofit;

    {
        // The base URL is read from gameDataCentral.domain once per instance, so a later change
        // reaches only new instances. Retrofit rejects a base URL whose path lacks a trailing
        // slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(gameDataCentral.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        webServiceApiForGame = retrofit.create(IWebServiceApiForGame.class);
    }

    public Call<GameMainViewModel> request_play_game_list(String token) {
        return webServiceApiForGame.request_play_game_list(token);
    }

    public Call<GameMainViewModel> request_bonus(String token,String external_request_id,String player_game_id) {
        return webServiceApiForGame.request_bonus(token,external_request_id,player_game_id);
    }

    public Call<GameMainViewModel> release_bonus(String game_type,String token,String external_request_id,String request_promotion_id,String game_para) {
        // The parameter order differs: the interface takes token before game_type.
        return webServiceApiForGame.release_bonus(token,game_type,external_request_id,request_promotion_id,game_para);
    }

    public Call<GameMainViewModel> get_reward_history(String token,String count) {
        return webServiceApiForGame.get_reward_history(token,count);
    }

    public Call<BonusHistoryViewMode> get_bonus_history_list(String token,Integer datatype,Integer count) {
        return webServiceApiForGame.get_bonus_history_list(token,datatype,count);
    }
}
