package net.alromex.sgf.search.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.SortedSet;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.GameDate;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

/**
 * The Class PackedGame.
 *
 * @param <R> the generic type
 */
public class PackedGame<R extends GameIdentity> implements FastBoardData {

	/**
	 * Gets the game nodemap.
	 *
	 * @param game the game
	 * @return the game nodemap
	 */
	public static HashMap<Integer, Node> getGameNodemap(Game game) {
		// A throwaway instance is packed only to fill nodeMap; its packed data is discarded.
		HashMap<Integer, Node> nodeMap = new HashMap<>();
		new PackedGame<>().packGame(game, nodeMap, null);
		return nodeMap;
	}

	/**
	 * Search game.
	 *
	 * @param game the game
	 * @param pos  the pos
	 * @return the node
	 */
	public static Node searchGame(Game game, int pos) {
		HashMap<Integer, Node> nodeMap = getGameNodemap(game);
		return nodeMap.get(pos);
	}

	/** The board size. */
	private byte sizeX, sizeY;

	/** The packed seq. */
	private byte packedSeq[];

	/** The sgf text. */
	private ArrayList<PackedSGFValue> sgfText;

	/** The info. */
	private PackedGameInfo info;

	/** The sgf type. */
	private SourceProp sgfType;

	/** The ref. */
	private R ref;

	/**
	 * Instantiates a new packed game.
	 */
	public PackedGame() {
	}

	/**
	 * Instantiates a new packed game.
	 *
	 * @param r the r
	 */
	public PackedGame(R r) {
		this.ref = r;
	}

	/**
	 * Instantiates a new packed game.
	 *
	 * @param pg the pg
	 * @param r  the r
	 */
	public PackedGame(PackedGame<?> pg, R r) {
		this.ref = r;
		// The packed bytes, text list and info are shared with pg, not copied, and sgfType is left
		// unset.
		this.sizeX = (byte) pg.getXSize();
		this.sizeY = (byte) pg.getYSize();
		this.packedSeq = pg.getPackedSequence();
		this.sgfText = pg.sgfText;
		this.info = pg.info;
	}

	/**
	 * Gets the ref.
	 *
	 * @return the ref
	 */
	public R getRef() {
		return ref;
	}

	/**
	 * Gets the game data.
	 *
	 * @return the game data
	 */
	public GameData getGameData() {
		return ref.getGameData();
	}

	/** The game info properties included in the text. */
	static HashSet<String> textGameInfo = new HashSet<>(Arrays.asList("PB", "PW", "EV"));

	/**
	 * Packed gameinfo text.
	 *
	 * @param game the game
	 * @return the string
	 */
	public String packedGameinfoText(Game game) {
		StringBuilder allTxt = new StringBuilder();
		ValueInfo val = game.getFirstGameinfo();
		if (val != null) {
			Map<String, String> v = val.getTextValues();
			// Values follow the map's iteration order, and each one is preceded by a space.
			for (Map.Entry<String, String> ent : v.entrySet()) {
				if (textGameInfo.contains(ent.getKey()))
					allTxt.append(" ").append(ent.getValue());
			}
		}
		return allTxt.toString();
	}

	/**
	 * Packed game text.
	 *
	 * @param game the game
	 * @return the string
	 */
	public String packedGameText(Game game) {
		StringBuilder allTxt = new StringBuilder();
		Variation root = game.getRoot();
		// Only nodes of the root variation are read; comments in sub-variations are not included.
		for (int ct = 0; ct < root.getChildCount(); ct++) {
			Node c = root.getNodeAt(ct);
			if (c.getComment() != null)
				allTxt.append(" ").append(c.getComment());
			if (c.getNodeName() != null)
				allTxt.append(" ").append(c.getNodeName());
		}
		return allTxt.toString();
	}

	/**
	 * Pack game.
	 *
	 * @param game    the game
	 * @param nodeMap the node map
	 * @param board   the board
	 * @return true, if successful
	 */
	public boolean packGame(Game game, HashMap<Integer, Node> nodeMap, PackBoard board) {
		// A supplied board is reused and reset by setSize; a size it rejects makes packing fail
		// without touching this object.
		if (board == null)
			board = new PackBoard();
		// Reset board
		if (!board.setSize(game.getXSize(), game.getYSize()))
			return false;
		return packGameData(game, nodeMap, board);
	}

	/**
	 * Pack gameinfo.
	 *
	 * @param game the game
	 * @param n    the n
	 * @return the packed game info
	 */
	private PackedGameInfo packGameinfo(Game game, Node n) {
		PackedGameInfo in = new PackedGameInfo();
		Map<String, String> values = new HashMap<>();
		ValueInfo val = (ValueInfo) n.getFamilyValue(FamilyInfo.getFamilyInfo());
		if (val != null) {
			GameDate gd = val.getDate();
			if ((gd != null) && (gd.getSgfDateFirst() != null))
				in.setStartDate(gd.getSgfDateFirst().toString());
			in.setResult(val.getResult());
			Map<String, String> v = val.getTextValues();
			for (Map.Entry<String, String> ent : v.entrySet()) {
				String sgfid = ent.getKey();
				String sgfval = ValueInfo.combineSGFString(ent.getValue());
				// DT and RE are skipped because the date and result were already taken from their
				// parsed forms above. Unlisted properties are kept only when non-empty.
				switch (sgfid) {
					case "DT":
					case "RE":
						break;
					case "PB":
						in.setBlack(sgfval);
						break;
					case "PW":
						in.setWhite(sgfval);
						break;
					case "BR":
						in.setBlackRank(sgfval);
						in.setBlackRankInt(in.encodeRank(sgfval));
						break;
					case "WR":
						in.setWhiteRank(sgfval);
						in.setWhiteRankInt(in.encodeRank(sgfval));
						break;
					case "KM":
						in.setKomi(sgfval);
						break;
					case "HA":
						in.setHandicap(sgfval);
						break;
					case "TM":
						in.setTime(sgfval);
						break;
					case "EV":
						in.setEvent(sgfval);
						break;
					case "SO":
						in.setSource(sgfval);
						break;
					default:
						if (sgfval.length() > 0)
							values.put(sgfid, sgfval);
						break;
				}
			}
		}
		if (values.size() > 0)
			in.setMisc(values);
		// The handicap is inferred either from 2 to 9 black setup stones in the root, or, without
		// root setup, from the leading black moves of the root variation.
		if (in.getHandicap() == null) {
			// Unknown handicap, calculate it
			HashSet<BoardPosition> bPos = new HashSet<>(1);
			Node rootNode = game.getRootNode();
			ValueSetup setup = rootNode.getValueSetup();
			if (setup != null) {
				BoardObjectArray<BoardSetup> moves = setup.getMove();
				if ((moves != null) && (moves.size() > 1) && (moves.size() < 10)) {
					for (BoardSetup bs : moves) {
						if (bs.getColor() != GameConf.BLACK) {
							// Handicap stones may be black only
							bPos = null;
							break;
						} else
							bPos.add(bs.getPosition());
					}
				}
			} else {
				Variation rootVar = game.getRoot();
				for (int ct = 0; ct < rootVar.getChildCount(); ct++) {
					Node nn = rootVar.getNodeAt(ct);
					ValueMove vm = nn.getValueMove();
					if (vm == null) {
						// Only the first node may lack a move, and only if it has no setup; any
						// later moveless node ends the scan.
						if ((ct > 0) || (nn.getValueSetup() != null))
							break;
					} else {
						if ((vm.getMove() == null) || (vm.getMove().getColor() != GameConf.BLACK))
							break;
						bPos.add(vm.getMove().getPosition());
					}
				}
			}
			// A handicap is recorded only for at least two stones, all lying on positions from
			// Game.handicapPositions.
			if ((bPos != null) && (bPos.size() > 1))
				if (Game.handicapPositions(game, 9, 9).containsAll(bPos))
					// Got empty handicap with known positions, remember it
					in.setHandicap(Integer.valueOf(bPos.size()));
		}
		return in;
	}

	/**
	 * Sets the int.
	 *
	 * @param b   the b
	 * @param val the val
	 * @param pos the pos
	 */
	private void setInt(byte b[], int val, int pos) {
		// Little-endian: 0x01020304 is stored as bytes 04 03 02 01.
		b[pos] = (byte) (val & 0xff);
		b[pos + 1] = (byte) ((val >> 8) & 0xff);
		b[pos + 2] = (byte) ((val >> 16) & 0xff);
		b[pos + 3] = (byte) ((val >> 24) & 0xff);
	}

	/**
	 * Sets the short.
	 *
	 * @param b   the b
	 * @param val the val
	 * @param pos the pos
	 */
	private void setShort(byte b[], int val, int pos) {
		// Only the low 16 bits are stored, low byte first.
		b[pos] = (byte) (val & 0xff);
		b[pos + 1] = (byte) ((val >> 8) & 0xff);
	}

	/**
	 * Pack game data.
	 *
	 * @param game    the game
	 * @param nodeMap the node map
	 * @param board   the board
	 * @return true, if successful
	 */
	private boolean packGameData(Game game, HashMap<Integer, Node> nodeMap, PackBoard board) {
		// Move packedsequence information and positions from the board to more
		// compact
		// object.
		setSize(game.getXSize(), game.getYSize());
		sgfText = new ArrayList<>();
		board.packVariation(game.getRoot(), nodeMap, sgfText);
		int varCount = board.startPos.size();
		// Layout: a 4-byte header holding the table length in bytes, then two shorts per
		// variation, then the move bytes. For example, 3 variations and 50 move bytes give 66
		// bytes with a header of 12.
		byte packed[] = new byte[4 + 4 * varCount + board.move.size()];
		setInt(packed, 4 * varCount, 0);
		for (int ct = 0; ct < varCount; ct++) {
			int m[] = board.startPos.get(ct);
			setShort(packed, m[0], 4 + 4 * ct);
			setShort(packed, m[1], 4 + 4 * ct + 2);
		}
		board.move.copyTo(packed, 4 + 4 * varCount);
		this.packedSeq = packed;
		SortedSet<Node> infoNodes = game.getGameinfoNodes();
		// Info comes from the first game-info node in set order; with none, info stays null.
		if (infoNodes.size() > 0) {
			Node n = infoNodes.first();
			if (n != null)
				info = packGameinfo(game, n);
		}
		return true;
	}

	/**
	 * Returns <code>true</code> if SGF comments and node names are available.
	 *
	 * @return true, if is sGF comments
	 */
	public boolean isSGFComments() {
		return (sgfText != null) && (sgfText.size() > 0);
	}

	/**
	 * Gets the size x.
	 *
	 * @return the x size
	 */
	@Override
	public int getXSize() {
		return sizeX;
	}

	/**
	 * Gets the size y.
	 *
	 * @return the y size
	 */
	@Override
	public int getYSize() {
		return sizeY;
	}

	/**
	 * Sets the size.
	 *
	 * @param sizeX the x size
	 * @param sizeY the y size
	 */
	public void setSize(int sizeX, int sizeY) {
		// Stored as bytes, so sizes above 127 read back negative.
		this.sizeX = (byte) sizeX;
		this.sizeY = (byte) sizeY;
	}

	/**
	 * Gets the packed sequence.
	 *
	 * @return the packed sequence
	 */
	@Override
	public byte[] getPackedSequence() {
		return packedSeq;
	}

	/**
	 * Sets the packed sequence.
	 *
	 * @param s the new packed sequence
	 */
	public void setPackedSequence(byte s[]) {
		this.packedSeq = s;
	}

	/**
	 * Gets the info.
	 *
	 * @return the info
	 */
	public PackedGameInfo getInfo() {
		return info;
	}

	/**
	 * Sets the info.
	 *
	 * @param info the new info
	 */
	public void setInfo(PackedGameInfo info) {
		this.info = info;
	}

	/**
	 * Gets the sgf type.
	 *
	 * @return the sgf type
	 */
	public SourceProp getSgfType() {
		return sgfType;
	}

	/**
	 * Sets the sgf type.
	 *
	 * @param type the new sgf type
	 */
	public void setSgfType(SourceProp type) {
		this.sgfType = type;
	}

	/**
	 * Checks if two packed games have identical move sequence.
	 *
	 * @param g the other packed game
	 * @return true, if the sequences are identical
	 */
	public boolean movesEqual(PackedGame<?> g) {
		// Only board size and packed bytes are compared; text and game info are ignored.
		if ((sizeX != g.sizeX) || (sizeY != g.sizeY))
			return false;
		return Arrays.equals(packedSeq, g.packedSeq);
	}

	/**
	 * Returns a hash of the board size and the packed move sequence.
	 *
	 * @return hash of packed sequence
	 */
	public int movesHash() {
		// A 19x19 board contributes 19019 + 1919019 before the array hash; overflow wraps. Games
		// equal under movesEqual always get the same value.
		int h = 1001 * sizeX;
		h += 101001 * sizeY;
		h += Arrays.hashCode(packedSeq);
		return h;
	}

}
