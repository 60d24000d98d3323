package com.taltanor.tetris.net;

/**
 * The no-argument constructor below lets Kryo instantiate the packet while reading.
 */
public class ConnectPacket {
    public int lobby;

    /**
     * Kryo needs this no-argument constructor to create instances when deserializing.
     */
    public ConnectPacket() {
    }

    public ConnectPacket(int lobby) {
        this.lobby = lobby;
    }
}
