/*
 * Decodes only the filled range of a received datagram's buffer into a string, using the platform
 * default charset.
 */
package com.cyteno.neo.comm;

import java.net.DatagramPacket;

/**
 * Reads the Wi-Fi accessory's discovery datagrams.
 */
public class WAPacketReceiver {

    public static String stringFromPacket(DatagramPacket packet) {
        return new String(packet.getData(), packet.getOffset(), packet.getLength());
    }

    public void cancel() {
    }
}
