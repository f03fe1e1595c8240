/*
 * Holds a game's skin, arrow, button and masking image URLs, each paired with a flag for whether
 * that image exists, plus a gameitemList list and a reward id and message. Each of the four
 * get...FileName methods returns the text after the last '/' of its URL.
 */
package com.talrotia.gameclubandroid.ViewModel;

import java.util.List;

public class GameConfig {
    public String skinurl;
    public boolean isSkinImageExist = false;

    public String arrowurl;
    public boolean isArrowImageExist = false;

    public String buttonurl;
    public boolean isButtonImageExist = false;
    public String  maskingurl;
    public boolean isMaskingImageExist = false;

    public List<gameitemList> list;

    public int reward_id;
    public String reward_msg;

    public String getSkinFileName(){
        // With no '/', lastIndexOf gives -1, so substring(0) returns the whole URL; "a/b/skin.png"
        // gives "skin.png". A null URL throws NullPointerException.
        int index = skinurl.lastIndexOf('/');
        return skinurl.substring(index+1);
    }
    public String getArrowFileName(){
        int index = arrowurl.lastIndexOf('/');
        return arrowurl.substring(index+1);
    }
    public String getButtonFileName(){
        int index = buttonurl.lastIndexOf('/');
        return buttonurl.substring(index+1);
    }
    public String getMaskingFileName(){
        int index = maskingurl.lastIndexOf('/');
        return maskingurl.substring(index+1);
    }

}
