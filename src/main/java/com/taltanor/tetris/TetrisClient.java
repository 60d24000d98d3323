/*
 * Swing window that runs the whole client, and its constructor does not return while running,
 * calling update() and repaint() every 100 ms. A State value drives every step: key presses move
 * it between the menu, the lobby list, joining, failure and single or multiplayer play. Packets
 * from the KryoNet client arrive on that library's thread in handlePacket, where they set up
 * multiplayer games and apply board changes. During play, key events mostly set flags on the
 * IngameUpdater, whose update() runs each tick, and paint() hands drawing to the IngameRenderer
 * built for the current mode.
 */
package com.taltanor.tetris;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;
import com.taltanor.tetris.board.BoardData;
import com.taltanor.tetris.board.BoardDataMarkRowCompletePacket;
import com.taltanor.tetris.board.BoardDataPacket;
import com.taltanor.tetris.board.BoardDataReplayPacket;
import com.taltanor.tetris.board.BoardDataRowSpawnPacket;
import com.taltanor.tetris.net.ConnectFailedPacket;
import com.taltanor.tetris.net.ConnectPacket;
import com.taltanor.tetris.net.ConnectResponsePacket;
import com.taltanor.tetris.net.DisconnectPacket;
import com.taltanor.tetris.net.FinishGamePacket;
import com.taltanor.tetris.net.LobbyListPacket;
import com.taltanor.tetris.net.LobbyListResponsePacket;
import com.taltanor.tetris.net.Networking;
import com.taltanor.tetris.net.StartGamePacket;
import com.taltanor.tetris.update.IngameMultiRenderer;
import com.taltanor.tetris.update.IngameMultiUpdater;
import com.taltanor.tetris.update.IngameRenderer;
import com.taltanor.tetris.update.IngameSingleRenderer;
import com.taltanor.tetris.update.IngameUpdater;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class TetrisClient extends JFrame implements KeyListener{
	private static final long serialVersionUID = 0L;
	/**
	 * Cleared only when the main loop's sleep is interrupted, which ends the loop.
	 */
	private boolean running = true;
	// Set on the key and network threads and read by the main loop and paint(); volatile, so that a
	// thread that reads the new state also sees the updater, renderer and boards set before it.
	private volatile State state = State.MENU;
	private Client client;
	private String selfNetworkId;
	private volatile boolean lobbiesReceived;
	/**
	 * Counts 100 ms ticks while in LOBBIES; with a maximum of 40, the lobby list is requested
	 * again roughly every 4 seconds.
	 */
	private int lobbiesUpdateInterval = 0;
	private int lobbiesUpdateIntervalMax = 40;
	/**
	 * Player counts by lobby index from the last LobbyListResponsePacket; paint reads
	 * lobbiesMaxPlayers at the same index, so both arrays must have the same length.
	 */
	private int[] lobbiesPlayers;
	private int[] lobbiesMaxPlayers;
	private String failReason = "";
	private IngameUpdater ingameUpdater;
	private IngameRenderer ingameRenderer;
	
	/**
	 * Board this client controls; in multiplayer it is the entry in boards for the own side.
	 */
	private BoardData myBoard;
	private Side side;
	private Map<Side, BoardData> boards;
	/**
	 * Null until a FinishGamePacket arrives; it is reset for each new multiplayer game.
	 */
	private Side winnerSide;
	
	public static void main(String[] args) {
		new TetrisClient();
	}
	
	public TetrisClient() {
		super("Tetris");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(512, 512);
		setIgnoreRepaint(true);
		setResizable(false);
		setVisible(true);
		// createBufferStrategy needs a displayable frame, hence it follows setVisible.
		createBufferStrategy(2);
		addKeyListener(this);
		
		System.out.println("Running client!");
		// Runs on the thread that called main, so construction only finishes once running is
		// false.
		while (running) {
			try {
				Thread.sleep(100);
				update();
				repaint();
			} catch (InterruptedException e) {
				e.printStackTrace();
				running = false;
			}
		}
	}
	
	/**
	 * The checks are separate ifs rather than an else chain, so an object matching several types
	 * is handled by each matching branch.
	 */
	public void handlePacket(Connection connection, Object packet) {
		if (packet instanceof FrameworkMessage.KeepAlive) {
			return;
		}
		if (packet instanceof LobbyListResponsePacket) {
			LobbyListResponsePacket p = (LobbyListResponsePacket) packet;
			lobbiesPlayers = p.connectedPlayers;
			lobbiesMaxPlayers = p.maxPlayers;
			// Set last, since paint() reads the arrays once it sees the flag
			lobbiesReceived = true;
		}
		if (packet instanceof ConnectResponsePacket) {
			ConnectResponsePacket p = (ConnectResponsePacket) packet;
			selfNetworkId = p.clientId;
		}
		if (packet instanceof ConnectFailedPacket) {
			ConnectFailedPacket p = (ConnectFailedPacket) packet;
			state = State.FAILED;
			failReason = p.errorMessage;
		}
		if (packet instanceof StartGamePacket) {
			StartGamePacket p = (StartGamePacket) packet;
			side = p.side;
			// One empty board per side; the loop variable shadows the field, so after the loop
			// side is again the field just taken from the packet.
			boards = new HashMap<Side, BoardData>();
			for (Side side : Side.values()) {
				boards.put(side, new BoardData());
			}
			myBoard = boards.get(side);
			ingameUpdater = new IngameMultiUpdater(side, client, myBoard);
			ingameRenderer = new IngameMultiRenderer(this, side, boards);
			this.winnerSide = null;
			state = State.INGAME_MULTI;
		}
		if (packet instanceof FinishGamePacket) {
			FinishGamePacket p = (FinishGamePacket) packet;
			this.winnerSide = p.winner;
		}
		if (packet instanceof BoardDataPacket) {
			BoardDataPacket p = (BoardDataPacket) packet;
			// Needs boards from an earlier StartGamePacket; the packet's side picks which of the
			// two boards it changes.
			BoardData data = boards.get(p.getSide());
			p.updateData(data);
		}
		if (packet instanceof BoardDataMarkRowCompletePacket) {
			BoardDataMarkRowCompletePacket p = (BoardDataMarkRowCompletePacket) packet;
			// Two or more completed rows make this client build a spawn packet carrying the row
			// count, apply it to its own board, then send it; for example, 3 rows give a packet
			// with count 3 for the own side.
			if (p.completeRows.size() >= 2) {
				BoardDataRowSpawnPacket spawnPacket = new BoardDataRowSpawnPacket(side, p.completeRows.size());
				spawnPacket.updateData(myBoard);
				client.sendTCP(spawnPacket);
			}
		}
	}
	
	public void paint(Graphics graphics) {
		// Draws into the back buffer and shows it at the end, ignoring the Graphics passed in.
		Graphics2D g = (Graphics2D) getBufferStrategy().getDrawGraphics();
		g.clearRect(0, 0, getWidth(), getHeight());
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Once ConnectResponsePacket has supplied the id, it is drawn in every state.
		if (selfNetworkId != null) {
			g.setColor(Color.GRAY);
			g.drawString(selfNetworkId, 20, 60);
		}
		switch (state) {
			case MENU: {
				g.setFont(new Font("Courier New", Font.BOLD, 30));
				g.setColor(Color.GRAY);
				// The gray copy one pixel up and left of the orange one gives the title a shadow.
				g.drawString("Welcome to Tetris!", 99, 199);
				g.setColor(Color.ORANGE);
				g.drawString("Welcome to Tetris!", 100, 200);
				g.setFont(new Font("Courier New", Font.PLAIN, 20));
				g.setColor(Color.BLACK);
				g.drawString("[1] Singleplayer", 120, 250);
				g.drawString("[2] Multiplayer", 120, 280);
			} break;
			case LOBBIES: {
				g.setFont(new Font("Courier New", Font.BOLD, 30));
				g.setColor(Color.GRAY);
				g.drawString("Choose a lobby", 99, 199);
				g.setColor(Color.ORANGE);
				g.drawString("Choose a lobby", 100, 200);
				g.setFont(new Font("Courier New", Font.PLAIN, 20));
				if (lobbiesReceived) {
					for (int lobby = 0; lobby < lobbiesPlayers.length; lobby++) {
						int players = lobbiesPlayers[lobby];
						int maxPlayers = lobbiesMaxPlayers[lobby];
						// Empty lobbies are black, full ones red and partly filled ones blue; rows
						// start at y 250 and are 30 px apart, so lobby 2 is drawn at y 310.
						if (players == 0) {
							g.setColor(Color.BLACK);
						} else if (players == maxPlayers) {
							g.setColor(Color.RED);
						} else {
							g.setColor(Color.BLUE);
						}
						g.drawString("[" + lobby + "] Lobby " + lobby + ", " + lobbiesPlayers[lobby] + "/" + lobbiesMaxPlayers[lobby] + " players", 120, 250 + lobby * 30);
					}
				} else {
					g.setColor(Color.GRAY);
					g.drawString("Please wait ...", 120, 250);
				}
			} break;
			case JOIN: {
				g.setColor(Color.BLACK);
				g.drawString("Waiting for other players.", 200, 200);
			} break;
			case FAILED: {
				g.setColor(Color.RED);
				g.drawString("Failed to connect to server!", 150, 200);
				g.drawString(failReason, 150, 220);
			} break;
			case INGAME_SINGLE: case INGAME_MULTI: {
				ingameRenderer.paint(g);
				// A winnerSide equal to the own side shows the win text, and any other side shows
				// the loss text.
				if (state == State.INGAME_MULTI && winnerSide != null) {
					g.setColor(Color.BLACK);
					if (winnerSide == side) {
						g.drawString("Your opponent left. You win!", 100, 200);
					} else {
						g.drawString("You left the game, you lost!", 100, 200);
					}
				}
			} break;
		}
		g.dispose();
		getBufferStrategy().show();
	}
	
	public void update() {
		switch (state) {
			case LOBBIES: {
				lobbiesUpdateInterval++;
				if (lobbiesUpdateInterval >= lobbiesUpdateIntervalMax) {
					lobbiesUpdateInterval = 0;
					client.sendTCP(new LobbyListPacket());
				}
			} break;
			case INGAME_SINGLE: case INGAME_MULTI: {
				ingameUpdater.update();
			} break;
		}
	}

	public void keyPressed(KeyEvent event) {
		switch (state) {
			case MENU: {
				switch (event.getKeyCode()) {
					// Single player passes the side field as it stands, which stays null until a
					// multiplayer game has started.
					case KeyEvent.VK_1: {
						myBoard = new BoardData();
						ingameUpdater = new IngameUpdater(side, myBoard);
						ingameRenderer = new IngameSingleRenderer(this, myBoard);
						state = State.INGAME_SINGLE;
					} break;
					case KeyEvent.VK_2: {
						// Clearing the flag makes paint show the wait text until a fresh lobby
						// list arrives.
						lobbiesReceived = false;
						lobbiesUpdateInterval = 0;
						state = State.LOBBIES;
						try {
							// The client of an earlier multiplayer visit is no longer used
							if (client != null) {
								client.stop();
							}
							client = new Client();
							Networking.setupKryo(client.getKryo());
							client.start();
							// Waits up to 5000 ms; a failed connect throws IOException, which the
							// catch turns into FAILED with its message.
							client.connect(5000, Networking.HOST, Networking.PORT);
							// The listener is added before the first request, so the lobby list
							// reply reaches handlePacket.
							client.addListener(new Listener() {
								public void received(Connection connection, Object packet) {
									handlePacket(connection, packet);
								}
							});
							client.sendTCP(new LobbyListPacket());
						} catch (IOException e) {
							e.printStackTrace();
							state = State.FAILED;
							failReason = e.getMessage();
						}
					} break;
				}
			} break;
			case LOBBIES: {
				switch (event.getKeyCode()) {
					case KeyEvent.VK_ESCAPE: {
						state = State.MENU;
					} break;
					// The lobby index is the typed digit minus '0', so key 2 sends
					// ConnectPacket(2); JOIN lasts until a StartGamePacket switches to
					// INGAME_MULTI or a ConnectFailedPacket switches to FAILED.
					case KeyEvent.VK_0: case KeyEvent.VK_1: case KeyEvent.VK_2: {
						state = State.JOIN;
						client.sendTCP(new ConnectPacket(event.getKeyChar() - '0'));
					} break;
				}
			} break;
			case JOIN: case FAILED: {
				switch (event.getKeyCode()) {
					case KeyEvent.VK_ESCAPE: {
						client.sendTCP(new DisconnectPacket(side));
						state = State.MENU;
					} break;
				}
			} break;
			case INGAME_SINGLE: case INGAME_MULTI: {
				switch (event.getKeyCode()) {
					case KeyEvent.VK_CONTROL: {
						ingameUpdater.teleportDown = true;
					} break;
					case KeyEvent.VK_SHIFT: {
						ingameUpdater.fallDown = true;
					} break;
					case KeyEvent.VK_RIGHT: {
						// Setting one direction clears the other, so only the last pressed move is
						// pending; fallRight stays set until the key is released.
						ingameUpdater.nextRight = true;
						ingameUpdater.nextLeft = false;
						ingameUpdater.fallRight = true;
					} break;
					case KeyEvent.VK_LEFT: {
						ingameUpdater.nextLeft = true;
						ingameUpdater.nextRight = false;
						ingameUpdater.fallLeft = true;
					} break;
					// Down requests a right rotation and up a left one, each clearing the opposite
					// request.
					case KeyEvent.VK_DOWN: {
						ingameUpdater.rotateLeft = false;
						ingameUpdater.rotateRight = true;
					} break;
					case KeyEvent.VK_UP: {
						ingameUpdater.rotateLeft = true;
						ingameUpdater.rotateRight = false;
					} break;
					case KeyEvent.VK_ESCAPE: {
						// Only multiplayer has a server to tell about leaving.
						if (state == State.INGAME_MULTI) {
							client.sendTCP(new DisconnectPacket(side));
						}
						state = State.MENU;
					} break;
					case KeyEvent.VK_SPACE: {
						// Replay is offered only after game over: single player starts over
						// locally, while multiplayer applies a replay packet to its own board and
						// sends it.
						if (myBoard.isGameOver()) {
							if (state == State.INGAME_SINGLE) {
								myBoard = new BoardData();
								ingameUpdater = new IngameUpdater(side, myBoard);
								ingameRenderer = new IngameSingleRenderer(this, myBoard);
								state = State.INGAME_SINGLE;
							} else {
								BoardDataReplayPacket replayPacket = new BoardDataReplayPacket(side, true);
								replayPacket.updateData(myBoard);
								client.sendTCP(replayPacket);
							}
						}
					} break;
				}
			} break;
		}
	}

	/**
	 * Release clears only the held flags; teleport, move and rotate requests are not touched here.
	 */
	public void keyReleased(KeyEvent event) {
		switch (state) {
			case INGAME_SINGLE: case INGAME_MULTI: {
				switch (event.getKeyCode()) {
					case KeyEvent.VK_SHIFT: {
						ingameUpdater.fallDown = false;
					} break;
					case KeyEvent.VK_LEFT: {
						ingameUpdater.fallLeft = false;
					} break;
					case KeyEvent.VK_RIGHT: {
						ingameUpdater.fallRight = false;
					} break;
				}
			} break;
		}
	}

	/**
	 * Required by KeyListener; typed characters are not used.
	 */
	public void keyTyped(KeyEvent event) {}

	/**
	 * INGAME_SINGLE and INGAME_MULTI share the update and drawing paths.
	 */
	public enum State {
		MENU,
		LOBBIES,
		JOIN,
		FAILED,
		INGAME_SINGLE,
		INGAME_MULTI,
	}

}
