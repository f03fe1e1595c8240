/*
 * Wraps a success flag, a message and a list of Resultdata records.
 */
package com.talrotia.gameclubandroid.ViewModel;

import java.util.List;

public class BonusHistoryViewMode {
    public boolean success;
    public String message;
    public List<Resultdata> resultdata;

}
