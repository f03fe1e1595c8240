/*
 * Symmetric cipher contract that either returns new byte arrays or writes its output into a
 * caller's stream.
 */
package com.talrotia.gameclubandroid.tunnel.shadowsocks;

import java.io.ByteArrayOutputStream;

public interface ICrypt
{

        void encrypt(byte[] data, int length, ByteArrayOutputStream outputStream);

        void encrypt(byte[] data, ByteArrayOutputStream outputStream);

        byte[] encrypt(byte[] data);

        void decrypt(byte[] data, int length, ByteArrayOutputStream outputStream);

        void decrypt(byte[] data, ByteArrayOutputStream outputStream);

        byte[] decrypt(byte[] data);

        /**
         * Sizes of the IV and key this cipher uses.
         */
        int getIVLength();

        int getKeyLength();

}
