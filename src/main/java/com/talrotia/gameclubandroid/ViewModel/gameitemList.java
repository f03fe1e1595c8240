/*
 * Describes one game item. getImageFileName returns imgurl after its last '/', or the whole URL
 * when there is none.
 */
package com.talrotia.gameclubandroid.ViewModel;

public class gameitemList {
    public boolean isImageExist = false;
    public int id;
    public String name;
    public String imgurl;

    public String getImageFileName(){
        int index = imgurl.lastIndexOf('/');
        return imgurl.substring(index+1);
    }
    public String reward_msg;
}
