/*
 * Runs a Kryonet server with three two-player lobbies. A client can ask for the lobby occupancy,
 * then join a lobby by its index. After that, its packets go to that lobby, which forwards board
 * updates to the opponent and applies them to its own copy of the sender's board. Each lobby fills
 * left, then right, and starts the game when the second player joins. When a player leaves
 * mid-game, the other wins and both connections close. The outer connections map links each
 * connection to its lobby, and both the lobby and the disconnect listener remove entries from it.
 */
package com.taltanor.tetris;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.taltanor.tetris.board.BoardData;
import com.taltanor.tetris.board.BoardDataPacket;
import com.taltanor.tetris.board.BoardDataReplayPacket;
import com.taltanor.tetris.net.ConnectFailedPacket;
import com.taltanor.tetris.net.ConnectPacket;
import com.taltanor.tetris.net.ConnectResponsePacket;
import com.taltanor.tetris.net.DisconnectPacket;
import com.taltanor.tetris.net.FinishGamePacket;
import com.taltanor.tetris.net.LobbyListPacket;
import com.taltanor.tetris.net.LobbyListResponsePacket;
import com.taltanor.tetris.net.Networking;
import com.taltanor.tetris.net.StartGamePacket;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TetrisServer {

	public static void main(String[] args) {
		new TetrisServer();
	}
	
	/**
	 * Holds at most one LEFT and one RIGHT player. It also holds one server-side board per side,
	 * which exists only from startGame until finishGame.
	 */
	public class Lobby {

		private final Map<Side, Connection> playerConnections = new HashMap<>();
		private final Map<Side, BoardData> boards = new HashMap<>();

		/**
		 * True from startGame until finishGame. It decides whether a leaving player ends the game
		 * or just frees its slot.
		 */
		private boolean started = false;

		public void handlePacket(Connection connection, Object packet) {
			if (packet instanceof DisconnectPacket) {
				disconnect(connection);
			}

			if (packet instanceof BoardDataPacket) {
				BoardDataPacket p = (BoardDataPacket) packet;
				if (p.getSide() == null) {
					return;
				}

				// Looks up the opposite side's connection. If that connection has dropped, it is
				// disconnected instead of sent to.
				Connection other = playerConnections.get(p.getSide().getOther());
				if (!other.isConnected()) {
					disconnect(other);
					return;
				}
				other.sendTCP(p);

				// Applied only after forwarding, to the server's copy of the sender's board.
				p.updateData(boards.get(p.getSide()));
			}

			// A replay packet is also a board packet, so the block above has already set its
			// side's replay flag before this check. The game restarts only when every board has
			// the flag.
			if (packet instanceof BoardDataReplayPacket) {
				boolean replay = true;
				for (Map.Entry<Side, BoardData> entry : boards.entrySet()) {
					replay &= entry.getValue().isReplay();
				}

				if (replay) {
					startGame();
				}
			}
		}

		/**
		 * Fills LEFT first, then RIGHT, and the second join starts the game at once. Returns false
		 * only when both slots are taken, so the caller does not record the connection.
		 */
		public boolean connect(Connection connection, ConnectPacket packet) {
			if (!playerConnections.containsKey(Side.LEFT)) {
				playerConnections.put(Side.LEFT, connection);
				connection.sendTCP(new ConnectResponsePacket("left"));
				return true;
			} else if (!playerConnections.containsKey(Side.RIGHT)) {
				playerConnections.put(Side.RIGHT, connection);
				connection.sendTCP(new ConnectResponsePacket("right"));
				System.out.println("Starting the game!");
				startGame();
				return true;
			} else {
				// The lobby is full, connection failed
				connection.sendTCP(new ConnectFailedPacket("Lobby full"));
				return false;
			}
		}

		public void disconnect(Connection connection) {
			if (started) {
				// In a running game, one side wins when the other side
				// disconnects
				Side connectionSide = getSide(connection);
				// finishGame sends the opponent's win to both players and empties the lobby.
				finishGame(connectionSide.getOther());
			} else {
				// Else just disconnect from lobby
				playerConnections.values().remove(connection);
			}
		}

		public void startGame() {
			// Fresh boards reset blocks, score and replay flags, so a replay starts from scratch.
			boards.put(Side.LEFT, new BoardData());
			boards.put(Side.RIGHT, new BoardData());
			for (Map.Entry<Side, Connection> entry : playerConnections.entrySet()) {
				// Each player is told which side it plays.
				entry.getValue().sendTCP(new StartGamePacket(entry.getKey()));
			}
			started = true;
			System.out.println("Started game!");
		}

		/**
		 * Leaves the lobby empty and not started, ready for new joins.
		 */
		public void finishGame(Side winner) {
			FinishGamePacket packet = new FinishGamePacket(winner);
			for (Connection connection : playerConnections.values()) {
				// Just send finish packet and close connections
				connection.sendTCP(packet);
				// Removed before closing, so that the disconnected listener leaves it alone
				connections.remove(connection);
				connection.close();
			}
			playerConnections.clear();
			boards.clear();
			started = false;
		}

		/**
		 * Matches by identity and returns null for a connection holding no slot.
		 */
		public Side getSide(Connection connection) {
			for (Map.Entry<Side, Connection> entry : playerConnections.entrySet()) {
				if (entry.getValue() == connection) {
					return entry.getKey();
				}
			}
			return null;
		}

		public int getConnectedPlayers() {
			return playerConnections.size();
		}

		public int getMaxPlayers() {
			return 2;
		}

	}

	/**
	 * Fixed set of three lobbies; a ConnectPacket's lobby field indexes it, 0 to 2.
	 */
	private final Lobby[] lobbies = new Lobby[3];
	/**
	 * Maps each connection to the lobby that accepted it; only successful connects add entries.
	 */
	private final Map<Connection, Lobby> connections = new HashMap<>();

	private final Server server;

	public TetrisServer() {
		for (int i = 0; i < lobbies.length; i++) {
			lobbies[i] = new Lobby();
		}

		try {
			server = new Server();
			Networking.setupKryo(server.getKryo());
			server.start();
			server.bind(Networking.PORT);
		} catch (IOException e) {
			// A failure to start or bind is rethrown unchecked, so construction fails.
			throw new RuntimeException("Could not run server", e);
		}
		System.out.println("Running server on port 42420");

		server.addListener(new Listener() {
			@Override
			public void received(Connection connection, Object object) {
				handlePacket(connection, object);
			}

			@Override
			public void disconnected(Connection connection) {
				// A dropped connection leaves its lobby as if it had sent a disconnect packet
				Lobby lobby = connections.remove(connection);
				if (lobby != null) {
					lobby.disconnect(connection);
				}
			}
		});
	}

	/**
	 * Keep-alives are dropped, and lobby-list requests are answered for any connection. Connect
	 * requests move the connection into a lobby. Any other packet reaches a lobby only if the
	 * connection has joined one.
	 */
	public void handlePacket(Connection connection, Object packet) {
		if (packet instanceof FrameworkMessage.KeepAlive) {
			// ignore keep alive packages
			return;
		}

		if (packet instanceof LobbyListPacket) {
			// Parallel arrays indexed by lobby: with one player waiting in lobby 0, the reply is
			// [1, 0, 0] and [2, 2, 2].
			int[] connectedPlayers = new int[lobbies.length];
			int[] maxPlayers = new int[lobbies.length];
			for (int i = 0; i < lobbies.length; i++) {
				Lobby lobby = lobbies[i];
				connectedPlayers[i] = lobby.getConnectedPlayers();
				maxPlayers[i] = lobby.getMaxPlayers();
			}
			connection.sendTCP(new LobbyListResponsePacket(connectedPlayers, maxPlayers));
		}

		if (packet instanceof ConnectPacket) {
			// Is connect packet?
			ConnectPacket p = (ConnectPacket) packet;
			// An out-of-range lobby index is ignored without any reply.
			if (p.lobby < 0 || p.lobby >= lobbies.length) {
				return;
			}
			// A connection that joins again first leaves its current lobby, which ends a running
			// game there.
			if (connections.containsKey(connection)) {
				// Already connected?
				Lobby lobby = connections.get(connection);
				lobby.disconnect(connection);
			}
			Lobby lobby = lobbies[p.lobby];
			// Recorded only if the lobby accepted it; a full lobby has already sent
			// ConnectFailedPacket.
			if (lobby.connect(connection, p)) {
				connections.put(connection, lobby);
			}
			return;
		} else {
			// Else: Was this packet send by a connected client?
			if (connections.containsKey(connection)) {
				Lobby lobby = connections.get(connection);
				lobby.handlePacket(connection, packet);
			}
		}
	}

}
