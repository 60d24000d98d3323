/*
 * Message that ends a match and names the winning Side.
 */
package com.taltanor.tetris.net;

import com.taltanor.tetris.Side;

public class FinishGamePacket {
    public Side winner;

    public FinishGamePacket() {
    }

    public FinishGamePacket(Side winner) {
        this.winner = winner;
    }
}
