/*
 * Base type that holds the server's socket address.
 */
package com.talrotia.gameclubandroid.tunnel;

import java.net.InetSocketAddress;

public abstract class Config
{
    public InetSocketAddress ServerAddress;
}
