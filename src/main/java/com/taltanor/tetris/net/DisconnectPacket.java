/*
 * Message carrying the Side that a disconnect concerns.
 */
package com.taltanor.tetris.net;

import com.taltanor.tetris.Side;

public class DisconnectPacket {
    public Side side;

    public DisconnectPacket() {
    }

    public DisconnectPacket(Side side) {
        this.side = side;
    }
}
