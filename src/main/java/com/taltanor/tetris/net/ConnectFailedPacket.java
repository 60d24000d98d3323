/*
 * Server-to-client message carrying the error text of a failed connect.
 */
package com.taltanor.tetris.net;

public class ConnectFailedPacket {
    public String errorMessage;

    public ConnectFailedPacket() {
    }

    public ConnectFailedPacket(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
