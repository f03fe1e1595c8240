/*
 * Listener that receives a single success flag when an operation completes.
 */
package com.talrotia.gameclubandroid;

public interface ICallback {
    void callback(boolean success);
}
