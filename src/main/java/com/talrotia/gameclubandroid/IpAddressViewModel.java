/*
 * Reply body for the IP lookup, holding only the ip string.
 */
package com.talrotia.gameclubandroid;

public class IpAddressViewModel {

    String ip;
}
