/*
 * Wraps a success flag, a message and one Resultdata record.
 */
package com.talrotia.gameclubandroid.ViewModel;

public class GameMainViewModel {
    public boolean success;
    public String message;
    public Resultdata resultdata;
}
