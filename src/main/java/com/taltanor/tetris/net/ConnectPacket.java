/*
 * Client-to-server request to join the lobby with the given number.
 */
package com.taltanor.tetris.net;

public class ConnectPacket {
    public int lobby;

    public ConnectPacket() {
    }

    public ConnectPacket(int lobby) {
        this.lobby = lobby;
    }
}
