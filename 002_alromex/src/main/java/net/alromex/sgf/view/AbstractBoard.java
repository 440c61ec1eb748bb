package net.alromex.sgf.view;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.concurrent.atomic.AtomicInteger;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueSetup;

/**
 A helper class for implementing the GameConf, viewing a board as a
 two dimensional grid of stone colors.
 
 <p>
 
 This implements the board conversion, hashing and printing routines, with
 getMoveColor to be defined in the implementing class.
 
 */

public	abstract class AbstractBoard implements GameConf {

/**
 In a masked board, only points whose mask active status is above this value can be selected.
 */

	public static final int SELECTED_TRESHOLD = 1;
	/**
	 * Set by subclasses. getActiveBounds, getAsGame and the print methods read these fields
	 * directly, so they must match getXSize and getYSize.
	 */
	protected	int	sizeX, sizeY;

	protected AbstractBoard () {}

/**
 Return a hash value for the board position. This method returns the hash truncated to the
 int value.
 
 @return	A hash value for the board position.
 
 */
	public int activeMoveHash () {
		// Keeps the low 32 bits of the 64-bit hash.
		return (int)activeMoveHashLong();
	}
	
/**
 This is an initializing value, and is used to make empty, but differing size boards different.
 @return The initial hash value used in hashing for generating board hashing.
 */
 	public long initHash () {
		// Mixing both sizes keeps empty boards of transposed shapes apart. For example, 19x13
		// gives (19+52*13)=695 times initHash, while 13x19 gives 1001 times initHash.
		// Multiplication and the later additions wrap in 64 bits.
		return (getXSize()+52* getYSize()) * initHash;
	}

/**
 The two colors have separate turn hash values, so the color to play changes the result.
 
 @param pColor The color to play.
 @return	The turn hash for a color above empty, otherwise zero.
 */
	public long  playTurnHash (int pColor) {
		if (pColor > EMPTY) {
			// Only color values 1 and 2 have a table entry; any larger value throws
			// ArrayIndexOutOfBoundsException.
			return colorTurnHash [pColor - 1];
		} else {
			return 0;
		}
	}

	protected static final  long initHash = 5032115930561686317L;
	protected static final  long colorTurnHash [] = { 394849575562911523L, -2714424213638478296L};
	protected	static final long bHashTable  [][] = BoardHashValues.bhash;
	protected	static final long wHashTable  [][] = BoardHashValues.whash;
	protected	static final long eHashTable  [][] = BoardHashValues.ehash;

/**
 Calculate a full 64 bit hash value for the current position, taking the active and move 
 value into account. This hash value also takes the board size into account, so empty
 boards of different size differ. Same position (including size) returns same hash.
 
 @return An hash value for the board, having 64 bit precision.
 */
 	public long activeMoveHashLong () {
		// Only active black and white stones add to the hash; active empty points add nothing.
		// Addition is commutative, so the scan order does not matter and a single move can be
		// undone with moveHashChange.
		long	h = initHash ();

		int	sx = getXSize (), sy = getYSize (), c, cx, cy;
		byte	m [] = new byte [sy], act [] = new byte [sy];

		for (cx = 0; cx < sx; cx++) {
			getActiveLine (act, true, cx, false, 0);
			getMoveLine   (m, true, cx, false, 0);
			for (cy = 0; cy < sy; cy++) {
				if (act [cy] > 0) {
					c = m [cy];
					if (c == BLACK)
						h += bHashTable [cx][cy];
					else if (c == WHITE)
						h += wHashTable [cx][cy];
				}
			}
		}
		return h;
	}

/**
  This method returns a hash value which takes the active values into account. Each active point
  adds its color hash (or the empty hash) multiplied by its active status.
  */
	public long activeMoveHashWeightedLong  () {
		// Unlike activeMoveHashLong, active empty points also contribute through eHashTable. Each
		// point's contribution is scaled by its active status, so status 2 adds its table value
		// twice.
		long	h = initHash ();
		int	sx = getXSize (), sy = getYSize (), cx, cy, c;
		byte	m [] = new byte [sy], act [] = new byte [sy];

		for (cx = 0; cx < sx; cx++) {
			getActiveLine (act, true, cx, false, 0);
			getMoveLine   (m, true, cx, false, 0);
			for (cy = 0; cy < sy; cy++) {
				if (act [cy] > 0) {
					c = m [cy];
					switch (c) {
					case BLACK:
						h +=	act [cy] * bHashTable [cx][cy];
						break;

					case WHITE:
						h +=	act [cy] * wHashTable [cx][cy];
						break;

					default:
						h +=	act [cy] * eHashTable [cx][cy];
						break;
					}
				}
			}
		}
		return h;
	}


	/**
	 Calculate a full 64 bit hash value for the current position, of all move values

	 @return An hash value for the board, having 64 bit precision.
	 */
	public long moveHashLong () {
		// Active status is ignored here, so inactive stones count too. This is the base for all
		// rotated and turn hashes.
		long h = initHash ();

		int sx = getXSize (), sy = getYSize (), c, cx, cy;
		byte m [] = new byte [sy];

		for (cx = 0; cx < sx; cx++) {
			getMoveLine   (m, true, cx, false, 0);
			for (cy = 0; cy < sy; cy++) {
				c = m [cy];
				if (c == BLACK) {
					h += bHashTable [cx][cy];
				} else if (c == WHITE) {
					h += wHashTable [cx][cy];
				}
			}
		}
		return h;
	}

	/**
	 Return the hash bit to be added or to be subtracted as a move is made. Since the hash addition
	 is commutative, a move hash change can be subtracted to revert it.
	 A pass has zero hash.

	 @param pCol A color BLACK, WHITE or EMPTY color value.
	 @param pPos non-null move position object with non illegal values.
	 @return The added value to hash. Returns zero on a pass or a color other than black or white.
	 */

    public static long moveHashChange (int pCol, BoardPosition pPos) {
        // Matches moveHashLong, which adds nothing for empty points, so EMPTY and passes change
        // nothing.
        if (pPos.isPass ()) {
            return 0;
        }
        if (pCol == BLACK) {
            return bHashTable[pPos.getX ()][pPos.getY ()];
        } else if (pCol == WHITE) {
            return wHashTable[pPos.getX ()][pPos.getY ()];
        }
        return  0;
    }


	/**
	 This method returns a transform for rotation of board: the inverse of the
	 board transform for the given rotation index.

	 @param r	Rotation index.
	 @return A transform for the rotation.
	 */

	public BoardTransform rotationTransform (int r) {
		// The inverse is used so that the resulting board reads each of its points from the source
		// point it came from.
		return new BoardTransform (r, this).inverse ();
	}

	/**
	 Calculate the move hashvalue for rotation.

	 @param r	Rotation index. 0 does no rotation.

	 @see	#rotationTransform
	 @see 	#rotatedBoard
	 @return    A hash value of the board if rotated.
	 */

	public long moveHashRotated (int r) {
		if (r == 0) {
			return moveHashLong ();
		} else {
			return rotatedBoard (rotationTransform (r)).moveHashLong ();
		}
	}

	/**
	 A new bitset marking the rotations of the board whose move hash equals the given hash.
	 */
	public BitSet moveHashRotationsTo (long hash) {
		BitSet rot = new BitSet (BoardTransform.ROTATE_ALL_MAX);

		// Every index from 0 to 15 is tried, including 0, which is the unrotated board.
		for (int ct = 0; ct < BoardTransform.ROTATE_ALL_MAX; ct++) {
			if (moveHashRotated (ct) == hash)
				rot.set (ct);
		}
		return rot;
	}

	/**
	 Return one hash value for all rotations of the board, choosing the largest of the
	 rotated move hashes.

	 @param rotation Optional atomic integer for returning the rotation used, or null.
	 @return  An hash for the chosen representation in rotation and flipping.
	 */

	public long moveHashRotatedMin (AtomicInteger rotation) {
		long hash = moveHashLong (), h;
		if (rotation  != null)
			rotation.set (0);
		for (int ct = 1; ct < BoardTransform.ROTATE_ALL_MAX; ct++) {
			h = moveHashRotated (ct);
			// Despite the name, this keeps the largest rotated hash. The comparison is strict, so
			// on a tie the lowest rotation index stays in the result.
			if (hash < h) {
				hash = h;
				if (rotation != null)
					rotation.set (ct);
			}
		}
		return hash;
	}
	/**
	 Return the hash value for current board chosen over its rotations. This does not rotate
	 the board itself.

	 @return The rotational hash for move values.
	 */

	public long moveHashRotatedMin () {
		return moveHashRotatedMin (null);
	}

/**
 Return the turn and move hash value binding the move colors and the hash value together.
 @param	pColor	The color to play.
 @return A 64bit turn hash for the color to play, and the current move values.
 */
 	public long getTurnHash (int pColor) {
		return (moveHashLong() + playTurnHash (pColor));
	}

	/**
	 Return the turn hash for the board rotated by the given rotation.

	 @param pColor	The color to play
	 @param rotate	Rotation index; zero does no rotation.
	 @see	#getTurnHashRotatedMin
	 @return A long value for the turn and the stone positions after rotation.
	 */
	public long getTurnHashRotated (int pColor, int rotate) {
		return  (moveHashRotated (rotate) + playTurnHash (pColor));
	}

/**
 Return the rotational move hash combined with the turn hash of the color to play.
 
 @param	pColor	the board color value WHITE or BLACK.
 @return	the rotational hash including the turn hash.
 */
 	public long getTurnHashRotatedMin (int pColor) {
		return (moveHashRotatedMin() + playTurnHash(pColor));
	}

	/**
	 Get hash and rotation for the move. This can be used to store information on position and also to recall
	 the rotation.
	 @param pColor	The color to play
	 @param rotation Ignored when null, otherwise used to output the rotation for hash.
	 @return A long value for the turn and the stone positions.
	 @see #getTurnHashRotated
	 */
	public long getTurnHashRotatedMin (int pColor, AtomicInteger rotation) {
		return (moveHashRotatedMin(rotation) + playTurnHash (pColor));
	}


/**
 Return the hash value for single entry at move position.
 @param	pColor	BLACK or WHITE; other values use the empty hash.
 @param	x	Column index.
 @param	y	Row index.
 @return The hash value for that color at x, y
 */
 	public long getMoveHashValue (int pColor, int x, int y) {
		if (pColor == BLACK)
			return bHashTable [x][y];
		else if (pColor == WHITE){
			return wHashTable [x][y];
		} else {
			return eHashTable [x][y];
		}
	}

	/**
	 Return the hash value for single entry at move position.

	 @param	pColor		BLACK or WHITE color value to be used to lookup the value
	 @param	pPos		The position to look up; a pass returns zero.
	 @return	A hash value for position.
	 @exception	NullPointerException on null position.
	 */

	public long getMoveHashValue (int pColor, BoardPosition pPos) {
		if (pPos.isPass ()) {
			return 0;
		} else {
			return getMoveHashValue (pColor, pPos.getX (), pPos.getY ());
		}
	}

	public boolean activeMovesEqual (Object object) {
		if (object == this) {
			return true;
		} else if (!(object instanceof AbstractBoard)) {
			// A non-board object falls back to Object equality, which is identity, so the result
			// is false here.
			return super.equals (object);
		} else {
			AbstractBoard   b = (AbstractBoard)object;
			int	sx = getXSize (), sy = getYSize (), cx, cy;
				
			if (b.getXSize () != sx || b.getYSize () != sy)
				return false;

			int lowx = 0;
			int lowy = 0;
			int hix  = sx;
			int hiy  = sy;
			// restrict the comparison to the active bounds
			BoardArea a1 = getActiveBounds ();

			// Bounds narrow the scan only when both boards report them. Once they differ, the
			// boards cannot be equal. If either has no active point, the full board is compared.
			if (a1 != null) {
				BoardArea a2 = b.getActiveBounds ();
				if (a2 != null) {
					if (!a1.equals (a2))
						return false;
					lowx = a1.getLowX ();
					lowy = a1.getLowY ();
					hix=  a1.getHighX() + 1;
					hiy = a1.getHighY () + 1;
				}
			}

			// Both boards have the same size at this point, so sizeY-long column buffers fit both.
			byte	m1[] = new byte [sizeY], m2 [] = new byte [b.sizeY];
			byte	act1 [] = new byte [sizeY], act2 [] = new byte [b.sizeY];
			boolean	act;
				
			for (cx = lowx; cx < hix; cx++) {
				getActiveLine (act1, true, cx, false, 0);
				b.getActiveLine (act2, true, cx, false, 0);
				getMoveLine (m1, true, cx, false, 0);
				b.getMoveLine (m2, true, cx, false, 0);

				for (cy = lowy; cy < hiy; cy++) {
					act = act1 [cy] > 0;
					if (act != act2 [cy] > 0) {
						return false;
					}
					// colors are compared only on active points
					if (act && m1 [cy] != m2 [cy])
						return false;
				}
			}
			return true;
		}
	}

	public	BoardArea
	getActiveBounds () {
		// The low values start at the size and the high values at zero. If no point is active, lx
		// stays above hx and null is returned. High coordinates are inclusive.
		int	lx = sizeX, ly = sizeY, hx = 0, hy = 0, cx, cy;
		byte	act []= new byte [sizeY];;

		for (cx = 0; cx < sizeX; cx++) {
			getActiveLine (act, true, cx, false, 0);
			for (cy = 0; cy < sizeY; cy++) {
				if (act [cy] > 0) {
					if (lx > cx)
						lx = cx;
					if (ly > cy)
						ly = cy;
					if (hx < cx)
						hx = cx;
					if (hy < cy)
						hy = cy;
				}
			}
		}
		if (lx > hx) {
			return null;
		}
		assert (Math.min (lx, hx) >= 0 && Math.min (ly, hy) >= 0
			&& Math.max (lx, hx) < sizeX && Math.max (ly, hy) < sizeY);
		return BoardArea.getArea (lx, ly, hx, hy);
	}

	public	AbstractBoard
	rotatedBoard (BoardTransform r) {
		return new RotatedBoard (r);
	}

	public	AbstractBoard
	rotatedMaskedBoard (AbstractBoard m, BoardTransform r) {
		return new RotatedBoard (m, r);
	}

/**
 Return the size of the board for x axis.
 @return	size of board x dimension.
 */
 	public int getXSize ()  {
		return sizeX;
	}
	
/**
 Return size of board for y axis.
 @return size of board y dimension.
 */
  	public int getYSize () {
		return sizeY;
	}

	public	static	int
	getAlterColor (int pColor) {
		if (pColor == BLACK)
			return WHITE;
		if (pColor == WHITE)
			return BLACK;
		return EMPTY;
	}

/**
 Return the stone color status of the object.
 
 @return this objects stone color.
 @param	x	Column index on the game board.
 @param	y	Row index on the game board.
 
 @exception	IndexOutOfBoundsException When object does not contain value for given index.
 
 */
 	public	abstract int	getMoveColor (int x, int y);

/**
 Return the board stone color from given position.
 
 @param	pPos	Board position coordinate for the stone color status.
 
 @return this objects stone color.
 
 @exception	NullPointerException when called with null pointer token.
 @exception	IndexOutOfBoundsException When object is not defined for given position.
 */
	public	int	getMoveColor (BoardPosition pPos) {
		return getMoveColor (pPos.getX (), pPos.getY ());
	}
	
/**
 Return the status of whether move is active at given position.
 *
 @param	x	Target coordinate in XSize.
 @param	y	Target coordinate in Ysize.
 
 @return	an integer value describing the status of the move; zero means inactive.
 			This implementation returns 1 for every point.
 
 */
	public	int	getActiveStatus (int x, int y) {
		return 1;
	}

	/**
	 Return value that indicates if stone is selected. The meaning is game
	 specific, such as a point has been selected.

	 @return	true if the point has been 'selected'

	 */
	public boolean isSelected (int x, int y) {
		return false;
	}

	/**
	 *
	  Return a line of game data, without using second dimensional arrays.
	
	  @param	res		The array of size where the game data is stored.
	  @param	xLine	When true, line is parallel to axis Y. False line is parallel to axis X.
	  @param	lineNro	Line number, meaning x-coordinate, when xLine is true.
	  @param	invert	When true, elements stored to res are put in opposite order.
	  @param	pos		Start column from which data is read. Points outside the board are stored as 0.
	 */
	public void
	getMoveLine (byte res [], boolean xLine, int lineNro, boolean invert, int pos) {
		int   ct;
		int	step = (invert) ? -1 : 1;
		if (xLine) {
			for (ct = 0; ct < res.length; ) {
				// Only res.length entries are written. Positions off the board, or a line number
				// outside it, yield 0 and do not throw.
				if ((pos >= 0 && pos < sizeY && (lineNro >= 0 && lineNro < sizeX))) {
					res [ct] = (byte)getMoveColor (lineNro, pos);
				} else {
					res [ct] = 0;
				}
				ct++;
				pos += step;
			}
		} else {
			for (ct = 0; ct < res.length; ) {
				if ((pos >= 0 && pos < sizeX
				&& (lineNro >= 0 && lineNro < sizeY))) {
					res [ct] = (byte)getMoveColor (pos, lineNro);
				} else {
					res [ct] = 0;
				}
				ct++;
				pos += step;
			}
		}
	}
	
	public	void
	getActiveLine (byte res [], boolean xLine, int lineNro, boolean invert, int pos) {
		int	ct;
		int	step = (invert) ? -1 : 1;
		if (xLine) {
			for (ct = 0; ct < res.length; ct++) {
				// Only pos is bounds-checked here; lineNro goes straight to getActiveStatus, so
				// callers keep it inside the board.
				if (pos >= 0 && pos < sizeY)
					res [ct] = (byte)getActiveStatus (lineNro, pos);
				else
					res [ct] = 0;
				pos += step;
			}
		} else {
			for (ct = 0; ct < res.length; ct++) {
				if (pos >= 0 && pos < sizeX)
					res [ct] = (byte)getActiveStatus (pos, lineNro);
				else
					res [ct] = 0;
				pos += step;
			}
		}
	}

	/**
	 Return the board selected line array. On xLine, x axis is fixed to a line value.
	 */

	public	void
	getSelectedLine (boolean res [], boolean xLine, int lineNro, boolean invert, int pos) {
		int	ct;
		int	step = (invert) ? -1 : 1;
		if (xLine) {
			for (ct = 0; ct < res.length; ct++) {
				if (pos >= 0 && pos < sizeY)
					res [ct] =  isSelected (lineNro, pos);
				else
					res [ct] = false;
				pos += step;
			}
		} else {
			for (ct = 0; ct < res.length; ct++) {
				if (pos >= 0 && pos < sizeX)
					res [ct] = isSelected (pos, lineNro);
				else
					res [ct] = false;
				pos += step;
			}
		}
	}

/**
 Return diagram representation of the  board. A method to produce Diagram from a more
 generic board object. This sets the print bounds according to board active region,
 and marks active points as print area.
 */
 	public	void
	getAsDiagram (Diagram diag) {
		// The content is cleared first so stones from an earlier board do not remain. The loops
		// use the diagram's size, so the diagram must not be larger than this board.
		diag.setGameConf (this);
		diag.clearContent ();
		BoardItem	item [][] = diag.getBoard ();
		int	sx = diag.getXSize (), sy = diag.getYSize ();
		int	cx, cy, c;
		BoardSetup stone;

		for (cx = 0; cx < sx; cx++) {
			for (cy = 0; cy < sy; cy++) {
				c = getMoveColor (cx, cy);
				if (c > EMPTY) {
					stone = new BoardSetup ();
					stone.setColor (c);
					item [cx][cy].setStone (stone);
				}
				// Attribute 2 marks the point as part of the print area; 0 leaves it out.
				if (getActiveStatus (cx, cy) > 0) 
					item [cx] [cy].setAttributes ((short)2);
				else
					item [cx] [cy].setAttributes ((short)0);
					
			}
			
		}
		diag.setPrintBounds (getActiveBounds ());
		diag.setPrintAreaApplied (true);
	}

	public	BoardArea getActiveArea () {
		ArrayList<BoardPosition>	s = null;

		for (int cx = 0; cx < getXSize (); cx++) {
			for (int cy = 0; cy < getYSize (); cy++) {
				if (getActiveStatus (cx, cy) != 0) {
					if (s == null)
						s = new ArrayList<BoardPosition> ();
					s.add (BoardPosition.getPosition (cx, cy));
				}
			}
		}
		// An empty ComplexArea is returned when nothing is active, whereas calculateDiff returns
		// null when nothing differs.
		if (s ==  null) {
			return new ComplexArea ();
		} else {
			return new ComplexArea (s);
		}
	}

	public	BoardArea getSelectedArea () {
		ArrayList<BoardPosition>	s = null;

		for (int cx = 0; cx < getXSize (); cx++) {
			for (int cy = 0; cy < getYSize (); cy++) {
				if (isSelected (cx, cy)) {
					if (s == null)
						s = new ArrayList<BoardPosition> ();
					s.add (BoardPosition.getPosition (cx, cy));
				}
			}
		}
		if (s ==  null) {
			return new ComplexArea ();
		} else {
			return new ComplexArea (s);
		}
	}

	/**
	 * Only selected points are compared. Where d is null or smaller than this board, the other
	 * color is taken as 0.
	 */
	public	BoardArea calculateDiff (AbstractBoard d) {
		ArrayList<BoardPosition>	s = null;

		for (int cx = 0; cx < getXSize (); cx++) {
			for (int cy = 0; cy < getYSize (); cy++) {
				if (isSelected (cx, cy)) {
					int	c = getMoveColor (cx, cy);
					int	cd = 0;
					if (d != null && cx < d.getXSize () && cy < d.getYSize ())
						cd = d.getMoveColor (cx, cy);
					if (c != cd) {
						if (s == null)
							s = new ArrayList<BoardPosition> ();
						s.add (BoardPosition.getPosition (cx, cy));
					}
				}
			}
		}
		if (s ==  null) {
			return null;
		} else {
			return new ComplexArea (s);
		}
	}
	
/**
 Return game representation of the board, with the stones set up in the root node.
 
 @param info Property value to set in the root node, or null for none.
 */
 	public	Game	getAsGame (ValueInfo info) {
		Game	g = new Game (sizeX, sizeY);
		GameEditor	edit = g.getBackgroundEditor ();
		try {
			int c, cx, cy;
			Node	n = g.getRootNode ();
			if (info != null)
				edit.editProperty (n, info);
			
			BoardObjectArray<BoardSetup>	moves = new BoardObjectArray<BoardSetup>();
			BoardSetup	stone;
			for (cx = 0; cx < sizeX; cx++) {
				for (cy = 0; cy < sizeY; cy++) {
					c = getMoveColor (cx, cy);
					if (c > EMPTY) {
						stone = new BoardSetup (c, BoardPosition.getPosition (cx, cy));
						moves.add (stone);
					}
				}
			}
			// A setup property is added only when there is at least one stone, so an empty board
			// leaves the root node without one.
			if (!moves.isEmpty ()) {
				ValueSetup vs = new ValueSetup ();
				vs.setMove (moves);
				edit.editPropertyChange (n, vs);
			}
		} finally {
			edit.commit ();
		}
		return	g;
	}
	
/**
 Return game representation of the board, without an extra root property.
 
 @see		#getAsGame(ValueInfo)
 */
 	public	Game	getAsGame () {
		return	getAsGame (null);
	}

	protected	String	verticalLine (int width) {
		StringBuilder	sb = new StringBuilder ();
		char    ch;

		for (int cx = 0; cx < sizeX; cx++) {
			ch = (char)('a' + cx);
			// Only letters after 'i' are shifted. Column 8 prints 'i' and column 9 prints 'k', so
			// 'j' never appears.
			if (ch > 'i')
				ch++;
			// A width above 2 adds a leading dash, so each column takes three characters instead
			// of two.
			if (width > 2)
				sb.append ("-");
			sb.append (ch);
			sb.append ("-");
		}
		
		return sb.toString ();
	}

/**
 Print the board string used for debugging purposes
 */

	public	void	printBoard (PrintStream ps) {
		printBoard (ps, false);
	}
	
	public	void	printBoard (PrintStream ps, boolean printAct) {
		int cx, cy;
		int s, a;

		ps.println ("board:" + sizeX + " " + sizeY + " " + getClass ().getName());
		String	vertLine = verticalLine (2);
		// The three extra dashes line up with the %3d status printed before each point.
		if (printAct)
			vertLine = "---" + vertLine;
		ps.println (vertLine);

		for (cy = 0; cy < sizeY; cy++) {
			for (cx = 0; cx < sizeX; cx++) {
				s = getMoveColor (cx, cy);
				a = getActiveStatus (cx, cy);
				if (printAct)
					ps.format ("%3d", a);
				// Active points print in upper case, with ',' for empty; inactive points print in
				// lower case, with '.' for empty. A trailing '!' marks a selected point.
				if (a > 0) {
					switch (s) {
					case EMPTY:
						ps.print (",");
						break;
					case BLACK:
						ps.print ("X");
						break;
					case WHITE:
						ps.print ("O");
						break;
					default:
						ps.print ("?");
						break;
					}
				} else {
					switch (s) {
					case EMPTY:
						ps.print (".");
						break;
					case BLACK:
						ps.print ("x");
						break;
					case WHITE:
						ps.print ("o");
						break;
					default:
						ps.print ("?");
						break;
					}
				}
				if (isSelected (cx, cy))
					ps.print ("!");
				else
					ps.print (" ");
			}
			ps.println ("*");
		}
		ps.println (vertLine);
	}
		
	public	void
	printBoard (PrintStream ps, BoardPosition pos) {
		printBoard (ps, pos.getX (), pos.getY ());
	}

/**
 Print Board with certain point printed larger
 */
	public	void	printBoard (PrintStream ps, int x, int y) {
		int cx, cy;
		int	s;

		ps.println ("board:" + sizeX + " " + sizeY + " " + getClass ().getName());
		String	vertLine = verticalLine (2);
		ps.println (vertLine);

		for (cy = 0; cy < sizeY; cy++) {
			for (cx = 0; cx < sizeX; cx++) {
				s = getMoveColor (cx, cy);
				// Only the given point uses the upper-case symbol; active status is not shown
				// here.
				if (cx == x && cy == y) {
					switch (s) {
					case EMPTY:
						ps.print (", ");
						break;
					case BLACK:
						ps.print ("X ");
						break;
					case WHITE:
						ps.print ("O ");
						break;
					default:
						ps.print ("? ");
						break;
					}
				} else {
					switch (s) {
					case EMPTY:
						ps.print (". ");
						break;
					case BLACK:
						ps.print ("x ");
						break;
					case WHITE:
						ps.print ("o ");
						break;
					default:
						ps.print ("? ");
						break;
					}
				}
			}
			// Rows are labelled from sizeY at the top down to 1 at the bottom.
			ps.println (" " + (sizeY - cy ));
		}
		ps.println (vertLine);
	}

	/**
	 * Inner class: it reads stones and status from the enclosing board through AbstractBoard.this
	 * and never copies them. Its own sizeX and sizeY are swapped when the transform exchanges the
	 * axes.
	 */
	class RotatedBoard extends AbstractBoard {
		
		private BoardTransform rot;
		private AbstractBoard	mask;
		private	byte	moveline [], maskActiveline [], maskline [];
		
		RotatedBoard (BoardTransform r)  {
			this (null, r);
		}
		
		RotatedBoard (AbstractBoard m, BoardTransform r)  {
			mask = m;
			rot = r;
			if (rot.invertXY) {
				sizeX = AbstractBoard.this.getYSize();
				sizeY = AbstractBoard.this.getXSize();
			} else {
				sizeX = AbstractBoard.this.getXSize();
				sizeY = AbstractBoard.this.getYSize();
			}
			// Line buffers are needed only by the masked getSelectedLine. Each is sized to the
			// longest dimension of this board or the mask, so one buffer serves both rows and
			// columns.
			if (mask != null) {
				moveline = new byte [Math.max (sizeX, sizeY)];
				maskActiveline = new byte [Math.max (moveline.length, Math.max (mask.getYSize (), mask.getXSize ()))];
				maskline = new byte [maskActiveline.length]; 
			}
		}

		/**
		 * Both hashCode and equals look only at active points and their colors, so boards that are
		 * equal get the same hash.
		 */
		public	int hashCode () {
			return activeMoveHash ();
		}

		public boolean equals (Object object) {
			return activeMovesEqual (object);
		}
		
		public boolean isValid(int x, int y) {
			x = x * rot.mX + rot.offsetX;
			y = y * rot.mY + rot.offsetY;
			return (x >= 0 && y >= 0 && x < sizeX && y < sizeY);
		}

/**
 Return the stone color depending on given rotation.
 */

		public		int	getMoveColor (int x, int y) {
			int	c;
			x = x * rot.mX + rot.offsetX;
			y = y * rot.mY + rot.offsetY;
			if (x < 0 || y < 0 || x >= sizeX || y >= sizeY)
				return EMPTY;
			if (rot.invertXY)
				c = AbstractBoard.this.getMoveColor (y, x);
			else
				c =	AbstractBoard.this.getMoveColor (x, y);
			// Only BLACK and WHITE swap; getAlterColor maps any other value to EMPTY.
			if (rot.invertColor)
				return getAlterColor (c);
			else
				return c;
		}
		
/**
 Return the hash value from rotated position . 
 */

		public long getMoveHashValue (int pColor, int x, int y) {
			x = x * rot.mX + rot.offsetX;
			y = y * rot.mY + rot.offsetY;
			if (x < 0 || y < 0 || x >= sizeX || y >= sizeY)
				return 0;
			// The color is swapped before the lookup so the hash agrees with the color
			// getMoveColor reports for this view.
			if (rot.invertColor) {
				pColor = getAlterColor (pColor);
			}
			if (rot.invertXY)
				return AbstractBoard.this.getMoveHashValue (pColor, y, x);
			else
				return AbstractBoard.this.getMoveHashValue (pColor, x, y);
		}

		/**
		 * With a mask, a point is selected when its mask active status is above
		 * SELECTED_TRESHOLD and its color differs from the mask's color there, as in
		 * getSelectedLine. The mask is read in this board's own coordinates, without the
		 * transform.
		 */
		public boolean isSelected (int x, int y) {
			if (mask != null) {
				if (getActiveStatus (x, y) <= SELECTED_TRESHOLD)
					return false;
				else
					return (getMoveColor (x, y) != mask.getMoveColor (x, y));
			} else {
				x = x * rot.mX + rot.offsetX;
				y = y * rot.mY + rot.offsetY;
				if (x < 0 || y < 0 || x >= sizeX || y >= sizeY)
					return false;
				if (rot.invertXY)
					return AbstractBoard.this.isSelected (y, x);
				else
					return AbstractBoard.this.isSelected (x, y);
			}
		}
		
		public int getActiveStatus (int x, int y) {
			// The mask already lies in the rotated frame, so its status is used unmapped. Points
			// outside either board are inactive.
			if (mask != null) {
				if (x >= getXSize () || y >= getYSize ()
				|| x >= mask.getXSize () || y >= mask.getYSize ()) {
					return 0;
				} else {
					return mask.getActiveStatus (x, y);
				}
			} else {
				x = x * rot.mX + rot.offsetX;
				y = y * rot.mY + rot.offsetY;
				if (x < 0 || y < 0 || x >= sizeX || y >= sizeY)
					return 0;

				if (rot.invertXY)
					return AbstractBoard.this.getActiveStatus (y, x);
				else
					return AbstractBoard.this.getActiveStatus (x, y);
			}
		}
		
		public	BoardArea	getActiveBounds () {
			if (mask != null) {
				BoardArea	aa = mask.getActiveBounds ();
				if (aa != null)
					return aa.intersection (BoardArea.getArea (this));
				else
					return null;
			} else {
				BoardArea   a = AbstractBoard.this.getActiveBounds ();
				if (a == null)
					return null;
				int x1 = a.getLowX () *  rot.mX + rot.offsetX;
				int y1 = a.getLowY () *  rot.mY + rot.offsetY;
				int x2 = a.getHighX () *  rot.mX + rot.offsetX;
				int y2 = a.getHighY () *  rot.mY + rot.offsetY;
				// When the axes are exchanged, the mapped corners swap their coordinates so the
				// area lies in this board's x and y.
				if (rot.invertXY) {
					int	tmp = x1;
					x1 = y1;
					y1 = tmp;
					tmp = x2;
					x2 = y2;
					y2 = tmp;
				}
				return BoardArea.getArea (x1, y1, x2, y2);
			}
		}
		public	void
		getMoveLine (byte res[], boolean xLine, int lineNro, boolean invert, int startCol) {
			if  (xLine) {
				// A column of this view becomes a row of the source when the axes are swapped. A
				// negative multiplier reverses the reading direction, which is why invert is XORed
				// with its sign.
				AbstractBoard.this.getMoveLine   (res, xLine ^ rot.invertXY,
				lineNro* rot.mX + rot.offsetX, invert ^ (rot.mY < 0),
				startCol * rot.mY + rot.offsetY);
			} else {
				AbstractBoard.this.getMoveLine   (res, xLine ^ rot.invertXY,
				lineNro * rot.mY + rot.offsetY, invert ^ (rot.mX < 0),
				startCol * rot.mX + rot.offsetX);
			}
			// Zero padding from off-board positions stays zero, because only values above EMPTY
			// are swapped.
			if (rot.invertColor) {
				for (int ct  = 0; ct < res.length; ct++) {
					int c = res [ct];
					if (c > EMPTY)
						res [ct] = (byte)getAlterColor (c);
				}
			}
		}
		
		public	void getActiveLine (byte res [], boolean xLine, int lineNro, boolean invert, int startCol) {
			if (mask != null) {
				// When the sizes match, the mask's line is used as is. Otherwise positions beyond
				// this board are cleared, so the mask cannot mark points this board does not have.
				if (sizeX == mask.getXSize () && sizeY == mask.getYSize ()) {
					mask.getActiveLine (res, xLine, lineNro, invert, startCol);
				} else if (lineNro >= (xLine ? sizeX : sizeY)) {
					Arrays.fill (res, (byte)0); // invalid line
				} else {
					mask.getActiveLine (res, xLine, lineNro, invert, startCol);
					// clear positions outside this board
					int	step = (invert) ? -1 : 1;
					int	limit = (xLine ? sizeY : sizeX);
					for (int ct= 0, pos = startCol; ct < res.length; ct++, pos = pos + step) {
						if  (pos < 0 || pos >= limit)
							res [ct] = 0;
					}
				}
			} else {
				if (xLine) {
					 AbstractBoard.this.getActiveLine (res, xLine ^ rot.invertXY,
					lineNro* rot.mX + rot.offsetX, invert ^ (rot.mY < 0),
					startCol * rot.mY + rot.offsetY);
				} else {
					 AbstractBoard.this.getActiveLine (res, xLine ^ rot.invertXY,
					lineNro * rot.mY + rot.offsetY, invert ^ (rot.mX < 0),
					startCol * rot.mX + rot.offsetX);
				} 
			}
		}

		/**
		 * Synchronized because the masked branch fills the shared moveline, maskline and
		 * maskActiveline buffers, and concurrent calls would overwrite each other's data before
		 * the comparison loop reads it.
		 */
		public		synchronized void getSelectedLine (boolean [] res, boolean xLine,
							int lineNro, boolean invert, int startCol) {
			if (mask != null) {
				getMoveLine (moveline, xLine, lineNro, invert, startCol);
				mask.getMoveLine (maskline, xLine, lineNro, invert, startCol);
				mask.getActiveLine (maskActiveline, xLine, lineNro, invert, startCol);

				for (int ct = 0; ct < res.length; ct++) {
					// Strictly above SELECTED_TRESHOLD: a mask active status of 2 can be selected,
					// but 1 cannot, even though getActiveStatus treats 1 as active.
					res [ct] = ct < maskline.length && maskActiveline [ct] > SELECTED_TRESHOLD
					&&  moveline [ct] != maskline [ct];
				}
			} else {
				if (xLine) {
					AbstractBoard.this.getSelectedLine (res, xLine ^ rot.invertXY,
					lineNro* rot.mX + rot.offsetX, invert ^ (rot.mY < 0),
					startCol * rot.mY + rot.offsetY);
				} else {
					 AbstractBoard.this.getSelectedLine (res, xLine ^ rot.invertXY,
					lineNro * rot.mY + rot.offsetY, invert ^ (rot.mX < 0),
					startCol * rot.mX + rot.offsetX);
				}
			}
		}
	}
}
