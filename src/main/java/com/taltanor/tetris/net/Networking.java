/*
 * Holds the connection settings shared by client and server, and the single Kryo setup both ends
 * must run before any packet is sent. setupKryo registers every class that travels over the wire,
 * including the arrays and collections used inside packets. It also installs a compact serializer
 * for Location. Each packet class keeps a public no-argument constructor so that Kryo can create
 * an instance before filling its fields on read.
 */
package com.taltanor.tetris.net;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.taltanor.tetris.BlockType;
import com.taltanor.tetris.Location;
import com.taltanor.tetris.Side;
import com.taltanor.tetris.board.BoardDataFallingUpdatePacket;
import com.taltanor.tetris.board.BoardDataGameOverPacket;
import com.taltanor.tetris.board.BoardDataMarkRowCompletePacket;
import com.taltanor.tetris.board.BoardDataReplayPacket;
import com.taltanor.tetris.board.BoardDataRowCompletePacket;
import com.taltanor.tetris.board.BoardDataRowSpawnPacket;
import com.taltanor.tetris.board.BoardDataSolidUpdatePacket;
import com.taltanor.tetris.board.BoardDataSyncPacket;

import java.util.ArrayList;
import java.util.HashSet;

public class Networking {

	// -Dtetris.host=localhost points the client at a server on this machine
	public final static String HOST = System.getProperty("tetris.host", "tetris.example");
	public final static int PORT = 42420;

	/**
	 * Call this once per Kryo instance before connecting. Kryo gives each class a numeric id in
	 * registration order, so adding, removing or reordering a register call shifts the ids of
	 * every later class, and a peer with a different order misreads packets.
	 */
	public static void setupKryo(final Kryo kryo) {
		// Make sure kryo can serialize all classes we will be using.

		// Primitives
		kryo.register(String[].class);
		// Registered so that packet fields of these types, such as the int arrays in
		// LobbyListResponsePacket, get ids too.
		kryo.register(int[].class);

		// Collections
		kryo.register(HashSet.class);
		kryo.register(ArrayList.class);

		// Internal
		kryo.register(Side.class);

		// Types
		kryo.register(BlockType.class);
		kryo.register(BlockType[].class);
		kryo.register(BlockType[][].class);

		// Locations
		kryo.register(Location.class, new Serializer<Location>() {

			@Override
			public Location read(final Kryo kryo, final Input in, final Class<Location> type) {
				// Reads x and then y, the same order that write uses; each read returns one byte
				// as 0..255.
				return new Location(in.read(), in.read());
			}

			@Override
			public void write(final Kryo kryo, final Output out, final Location location) {
				// Each coordinate is written as a single byte, so only values 0..255 survive the
				// round trip. For example, x = 260 arrives as 4, and x = -1 arrives as 255.
				out.write(location.getX());
				out.write(location.getY());
			}
		});
		kryo.register(Location[].class);

		// Lobby stuff
		kryo.register(LobbyListPacket.class); // client -> server
		kryo.register(LobbyListResponsePacket.class); // server -> client
		kryo.register(ConnectPacket.class); // client -> server
		kryo.register(ConnectFailedPacket.class); // server -> client
		kryo.register(ConnectResponsePacket.class); // server -> client
		kryo.register(StartGamePacket.class); // server -> client

		// BoardData
		kryo.register(BoardDataSyncPacket.class);
		kryo.register(BoardDataSolidUpdatePacket.class);
		kryo.register(BoardDataFallingUpdatePacket.class);
		kryo.register(BoardDataGameOverPacket.class);
		kryo.register(BoardDataReplayPacket.class);
		kryo.register(BoardDataMarkRowCompletePacket.class);
		kryo.register(BoardDataRowCompletePacket.class);
		kryo.register(BoardDataRowSpawnPacket.class);

		// Misc
		kryo.register(DisconnectPacket.class);
		kryo.register(FinishGamePacket.class);
	}
}
