package com.taltanor.tetris.net;

/**
 * The no-argument constructor lets Kryo create the packet when reading it.
 */
public class ConnectFailedPacket {
    public String errorMessage;

    /**
     * Kryo needs this no-argument constructor to create instances when deserializing.
     */
    public ConnectFailedPacket() {
    }

    public ConnectFailedPacket(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
