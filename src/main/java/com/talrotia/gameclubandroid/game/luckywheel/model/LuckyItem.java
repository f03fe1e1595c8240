/*
 * Plain mutable holder pairing a label, a color and an icon value.
 */
package com.talrotia.gameclubandroid.game.luckywheel.model;

public class LuckyItem {

    /**
     * 裁切文字
     */
    public String text;

    /**
     * 裁切顏色
     */
    public int color;
    /**
     * 裁切圖示
     */
    public int icon;

}
