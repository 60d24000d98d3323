/*
 * Server-to-client signal that a match starts, telling the client which Side it plays.
 */
package com.taltanor.tetris.net;

import com.taltanor.tetris.Side;

public class StartGamePacket {
    public Side side;

    public StartGamePacket() {
    }

    public StartGamePacket(Side side) {
        this.side = side;
    }
}
