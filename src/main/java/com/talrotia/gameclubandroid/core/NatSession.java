/*
 * Records one session's remote IP, port and host, packets sent, bytes sent and last timestamp.
 */
package com.talrotia.gameclubandroid.core;

public class NatSession {
    public int RemoteIP;
    public short RemotePort;
    public String RemoteHost;
    public int PacketSent;
    public long LastNanoTime;

    public int BytesSent;
}
