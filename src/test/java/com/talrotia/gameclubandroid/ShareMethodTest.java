/*
 * Walks every network interface in enumeration order and takes the host address of the first
 * non-loopback address as the expected value. ShareMethod.getLocalIpAddress must return exactly
 * that string. Where only loopback addresses exist, expected stays null and the method must return
 * null.
 */
package com.talrotia.gameclubandroid;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareMethodTest {
    @Test
    public void localIpAddressComesOutInItsOwnByteOrder() throws Exception {
        String expected = null;
        for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(face.getInetAddresses())) {
                if (expected == null && !address.isLoopbackAddress()) expected = address.getHostAddress();
            }
        }
        assertEquals(expected, ShareMethod.getLocalIpAddress());
    }
}
