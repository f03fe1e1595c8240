/*
 * Carries one result record: promotion and game identifiers, a permission flag, messages, game and
 * reward configuration, background skin details and a list of GameList entries.
 */
package com.talrotia.gameclubandroid.ViewModel;

import java.util.List;

public class Resultdata {


    public String request_promotion_id;
    public String game_type;

    public boolean is_allowed;
    public List<String> message;
    public String count;
    public GameConfig game_config;
    public String background_skin_url;

    public int background_animation_type;
    public RewardConfig reward_config;


    public String getBackgroundSkinFileName(){
        // Takes the text after the last '/', so "x/bg.jpg" yields "bg.jpg". A URL without '/' is
        // returned whole.
        int index = background_skin_url.lastIndexOf('/');
        return background_skin_url.substring(index+1);
    }
    public boolean isBackground_skin_imageExist = false;

    public String game_para;
    public String is_done;
    public String external_request_id;
    public List<GameList> game_list;
}
