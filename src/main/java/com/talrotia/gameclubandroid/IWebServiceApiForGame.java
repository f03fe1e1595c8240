/*
 * Retrofit form-encoded POST calls for the bonus game, each sending the player token as a field.
 * The leading slash makes Retrofit resolve every path from the host root of the base URL, dropping
 * any base path. The bonus history call returns BonusHistoryViewMode and the others return
 * GameMainViewModel.
 */
package com.talrotia.gameclubandroid;

import com.talrotia.gameclubandroid.ViewModel.BonusHistoryViewMode;
import com.talrotia.gameclubandroid.ViewModel.GameMainViewModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IWebServiceApiForGame {

    @FormUrlEncoded
    @POST("/api/player_center/bgame/get_bonus_history_list")
    Call<BonusHistoryViewMode> get_bonus_history_list(@Field("token") String token,@Field("datatype") Integer datatype,@Field("count") Integer count);

    @FormUrlEncoded
    @POST("/api/player_center/bgame/get_reward_history")
    Call<GameMainViewModel> get_reward_history(@Field("token") String token, @Field("count") String count);

    /**
     * Form fields follow the declared order: token, game type, external request id, promotion id
     * and game parameters.
     */
    @FormUrlEncoded
    @POST("/api/player_center/bgame/release_bonus")
    Call<GameMainViewModel> release_bonus(@Field("token") String token, @Field("game_type") String game_type, @Field("external_request_id") String external_request_id, @Field("request_promotion_id") String request_promotion_id, @Field("game_para") String game_para);

    /**
     * Pairs an external request id with the player's game id to ask for another round.
     */
    @FormUrlEncoded
    @POST("/api/player_center/bgame/request_bonus")
    Call<GameMainViewModel> request_bonus(@Field("token") String token, @Field("external_request_id") String external_request_id, @Field("player_game_id") String player_game_id);
    
    @FormUrlEncoded
    @POST("/api/player_center/bgame/request_play_game_list")
    Call<GameMainViewModel> request_play_game_list(@Field("token") String token);

}
