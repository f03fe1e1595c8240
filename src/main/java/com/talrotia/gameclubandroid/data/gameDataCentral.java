/*
 * Shares process-wide state through mutable static fields: ids, token, domain, the current
 * Resultdata, an open flag and a lifecycle status starting at _new.
 */
package com.talrotia.gameclubandroid.data;

import com.talrotia.gameclubandroid.ViewModel.Resultdata;

public class gameDataCentral {
    static public String uuid = "";
    static public String userToken = "";
    static public String player_game_id = "";
    static public String domain = "";
    static public Resultdata resultdata;
    static public Boolean wasOpen = false;
    static public gamelifeStatus lifeStatus = gamelifeStatus._new;
}
