/*
 * Server-to-client reply listing lobbies as two int arrays, one of connected and one of maximum
 * player counts.
 */
package com.taltanor.tetris.net;

public class LobbyListResponsePacket {
    public int connectedPlayers[];
    public int maxPlayers[];

    public LobbyListResponsePacket() {
    }

    public LobbyListResponsePacket(int connectedPlayers[], int maxPlayers[]) {
        this.connectedPlayers = connectedPlayers;
        this.maxPlayers = maxPlayers;
    }
}
