/*
 * Empty client-to-server request; its class alone asks for the lobby list.
 */
package com.taltanor.tetris.net;

public class LobbyListPacket {
}
