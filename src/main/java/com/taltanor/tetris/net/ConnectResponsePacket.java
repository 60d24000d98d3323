/*
 * Server-to-client reply to a connect, carrying a client id string.
 */
package com.taltanor.tetris.net;

public class ConnectResponsePacket {
    public String clientId;

    public ConnectResponsePacket() {
    }

    public ConnectResponsePacket(String clientId) {
        this.clientId = clientId;
    }
}
