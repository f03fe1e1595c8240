/*
 * Lists two lifecycle states, _new and _old. gameDataCentral starts at _new.
 */
package com.talrotia.gameclubandroid.data;

public enum gamelifeStatus{
    _new,
    _old
}
