/*
 * Holds a single string field, ss, which starts null.
 */
package com.talrotia.gameclubandroid.ViewModel;

public class SSViewModel {
    public String ss;
}
