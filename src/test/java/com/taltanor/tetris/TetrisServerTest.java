/*
 * Runs multiplayer tests against a live TetrisServer through real KryoNet clients. Each Player
 * connects as it is built and queues every packet it receives except keep-alives. A test sends
 * packets, then takes the reply it expects with next(), which passes over other packets and fails
 * after five seconds. startGame() and leave() put two players into a game in one lobby and take
 * them out again. Every Player is kept in players so that stopPlayers() can stop its client after
 * each test.
 */
package com.taltanor.tetris;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;
import com.taltanor.tetris.board.BoardData;
import com.taltanor.tetris.board.BoardDataFallingUpdatePacket;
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
import com.taltanor.tetris.update.IngameMultiUpdater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Multiplayer against a real server on this machine (the build sets tetris.host to localhost).
 * The server has no stop, so it runs once for all tests, and each test leaves its lobby empty.
 */
public class TetrisServerTest {

	/**
	 * Every Player a test creates, including ones that never join a lobby, so that each client is
	 * stopped after the test even if an assertion fails partway.
	 */
	private final List<Player> players = new ArrayList<>();

	@BeforeAll
	public static void startServer() {
		// The instance is not kept; tests reach the server only through Networking.HOST and
		// Networking.PORT.
		new TetrisServer();
	}

	@AfterEach
	public void stopPlayers() {
		for (Player player : players) {
			// This only stops the clients; any game still running must be ended in the test
			// itself, for example with leave().
			player.client.stop();
		}
	}

	@Test
	public void lobbyListHoldsThreeLobbiesWithTheirPlayers() throws Exception {
		Player[] game = startGame(2);
		LobbyListResponsePacket list = player().lobbies();
		// Expecting { 0, 0, 2 } holds only because every other test leaves lobbies 0 and 1 empty
		// on the shared server.
		assertArrayEquals(new int[] { 0, 0, 2 }, list.connectedPlayers);
		assertArrayEquals(new int[] { 2, 2, 2 }, list.maxPlayers);
		leave(game[0], game[1]);
	}

	@Test
	public void twoPlayersStartAGameAndAThirdFindsTheLobbyFull() throws Exception {
		Player a = join(0);
		assertEquals("left", a.next(ConnectResponsePacket.class).clientId);
		Player b = join(0);
		assertEquals("right", b.next(ConnectResponsePacket.class).clientId);
		assertEquals(Side.LEFT, a.next(StartGamePacket.class).side);
		assertEquals(Side.RIGHT, b.next(StartGamePacket.class).side);

		// The third connection is refused, so it never enters the lobby and needs no leave.
		assertEquals("Lobby full", join(0).next(ConnectFailedPacket.class).errorMessage);
		leave(a, b);
	}

	@Test
	public void aFallingBlockSentByOnePlayerReachesTheOther() throws Exception {
		Player[] game = startGame(1);
		BoardData board = new BoardData();
		// The packet game[1] receives is compared field by field with what this update leaves on
		// the local board.
		IngameMultiUpdater updater = new IngameMultiUpdater(Side.LEFT, game[0].client, board);
		updater.fallDown = true;
		updater.update();

		BoardDataFallingUpdatePacket p = game[1].next(BoardDataFallingUpdatePacket.class);
		assertEquals(Side.LEFT, p.side);
		assertEquals(board.getFallingBlock(), p.type);
		assertEquals(board.getFallingBlockCenterX(), p.centerX);
		assertEquals(board.getFallingBlockCenterY(), p.centerY);
		Location[] sent = board.getFallingBlockLocations();
		assertEquals(sent.length, p.locations.length);
		// Locations are compared by coordinates, so Location equality is never relied on.
		for (int i = 0; i < sent.length; i++) {
			assertEquals(sent[i].getX(), p.locations[i].getX());
			assertEquals(sent[i].getY(), p.locations[i].getY());
		}
		leave(game[0], game[1]);
	}

	@Test
	public void leavingBeforeTheGameFreesThePlaceAndInItMakesTheOtherSideWin() throws Exception {
		Player a = join(1);
		a.next(ConnectResponsePacket.class);
		a.client.sendTCP(new DisconnectPacket());
		// The list request goes out on the same connection after the disconnect packet, so the
		// count reflects the leave.
		assertEquals(0, a.lobbies().connectedPlayers[1]);

		// A dropped connection sends no disconnect packet; the server sees the drop on its own thread
		Player b = join(1);
		b.next(ConnectResponsePacket.class);
		b.client.close();
		// Starts at 1 so the loop runs at least once, then polls every 100 ms for up to 50 rounds,
		// about five seconds.
		int waiting = 1;
		for (int i = 0; i < 50 && waiting != 0; i++) {
			Thread.sleep(100);
			waiting = a.lobbies().connectedPlayers[1];
		}
		assertEquals(0, waiting);

		Player[] game = startGame(1);
		// The right player leaves mid-game, the mirror of leave(), and this also ends the game in
		// lobby 1.
		game[1].client.sendTCP(new DisconnectPacket(Side.RIGHT));
		assertEquals(Side.LEFT, game[0].next(FinishGamePacket.class).winner);
	}

	@Test
	public void bothPlayersAskingForReplayStartANewGame() throws Exception {
		Player[] game = startGame(2);
		game[0].client.sendTCP(new BoardDataReplayPacket(Side.LEFT, true));
		game[1].client.sendTCP(new BoardDataReplayPacket(Side.RIGHT, true));
		// Once both sides have asked for a replay, each player gets a new StartGamePacket with its
		// old side.
		assertEquals(Side.LEFT, game[0].next(StartGamePacket.class).side);
		assertEquals(Side.RIGHT, game[1].next(StartGamePacket.class).side);
		leave(game[0], game[1]);
	}

	private Player[] startGame(int lobby) throws Exception {
		Player a = join(lobby);
		Player b = join(lobby);
		// next() passes over the ConnectResponsePacket that arrives before the StartGamePacket.
		a.next(StartGamePacket.class);
		b.next(StartGamePacket.class);
		return new Player[] { a, b };
	}

	// The left player leaves, which ends the game and empties the lobby
	private void leave(Player left, Player right) throws Exception {
		left.client.sendTCP(new DisconnectPacket(Side.LEFT));
		assertEquals(Side.RIGHT, right.next(FinishGamePacket.class).winner);
	}

	private Player join(int lobby) throws IOException {
		Player player = player();
		// This only sends the request; the caller reads the reply with next().
		player.client.sendTCP(new ConnectPacket(lobby));
		return player;
	}

	private Player player() throws IOException {
		Player player = new Player();
		players.add(player);
		return player;
	}

	/**
	 * A KryoNet client set up as TetrisClient sets up its own, which keeps what it receives.
	 */
	private static class Player {

		private final Client client = new Client();
		/**
		 * The listener fills this queue on the client's network thread while the test thread
		 * drains it, so it is a blocking queue.
		 */
		private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

		private Player() throws IOException {
			// Packet classes are registered before connecting, so the client can decode what the
			// server sends.
			Networking.setupKryo(client.getKryo());
			client.start();
			client.connect(5000, Networking.HOST, Networking.PORT);
			client.addListener(new Listener() {
				public void received(Connection connection, Object packet) {
					// Keep-alives are dropped so they never end up in the queue.
					if (!(packet instanceof FrameworkMessage.KeepAlive)) {
						received.add(packet);
					}
				}
			});
		}

		private LobbyListResponsePacket lobbies() throws InterruptedException {
			client.sendTCP(new LobbyListPacket());
			return next(LobbyListResponsePacket.class);
		}

		// Waits up to 5 seconds for the next packet of this type, passing over others
		private <T> T next(Class<T> type) throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			Object packet;
			// The timeout is worked out again from one fixed deadline on each pass, so skipped
			// packets do not extend the five seconds; poll returns null once the deadline passes.
			while ((packet = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
				if (type.isInstance(packet)) {
					return type.cast(packet);
				}
			}
			// Only reached when packet is null, so the assertion always fails here with the
			// message; the return only satisfies the compiler.
			assertNotNull(packet, "no " + type.getSimpleName() + " within 5 seconds");
			return null;
		}
	}
}
