/*
 * Describes one game entry: its name, icon URL, player game id and type.
 */
package com.talrotia.gameclubandroid.ViewModel;

public class GameList {
    public String gamename;
    public String game_icon_url;
    public String player_game_id;
    public String gametype ;
}
