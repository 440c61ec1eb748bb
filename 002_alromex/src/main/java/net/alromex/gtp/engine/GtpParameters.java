package net.alromex.gtp.engine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.InputMismatchException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.board.BoardSetup;

/**
 * Used to read parameters from a GTP command with a set 
 * of <tt>nextXXX</tt> methods.  
 */
public class GtpParameters {
	private String all;
	private Scanner scan;
	
	public GtpParameters(String par) {
		all = par;
		scan = new Scanner(par);
	}
	
	public boolean hasNext() {
		return scan.hasNext();
	}
	
	public String nextString() { 
		try {
			return scan.next();
		} catch (InputMismatchException e) {
			throw new GtpParameterError("Missing string");
		} catch (NoSuchElementException e) {
			throw new GtpParameterError("Missing data");
		}
	}
	
	public boolean nextBoolean() throws IOException {
		try {
			return scan.nextBoolean();
		} catch (InputMismatchException e) {
			throw new GtpParameterError("Missing boolean");
		} catch (NoSuchElementException e) {
			throw new GtpParameterError("Missing data");
		}
	}

	public int nextInt() {
		try {
			return scan.nextInt();
		} catch (InputMismatchException e) {
			throw new GtpParameterError("Missing Integer");
		} catch (NoSuchElementException e) {
			throw new GtpParameterError("Missing data");
		}
	}

	public double nextDouble() {
		try {
			return scan.nextDouble();
		} catch (InputMismatchException e) {
			throw new GtpParameterError("Missing double");
		} catch (NoSuchElementException e) {
			throw new GtpParameterError("Missing data");
		}
	}
	
	/**
	 * Parse a color: b or black, w or white (any case). Other colors 
	 * are not allowed. 
	 * 
	 * @return
	 *   color, 1 for black or 2 for white.
	 */
	public int nextColor() {
		String c = nextString().toLowerCase();
		if (c.equals("b") || c.equals("black")) return GameConf.BLACK;
		if (c.equals("w") || c.equals("white")) return GameConf.WHITE;
		throw new GtpParameterError("Missing color");
	}
	
	/**
	 * Return the next GTP position, such as "a2". The position 
	 * is lower-cased before parsing.
	 * 
	 * @param conf
	 *   game configuration for which positions are to be parsed.   
	 * @return
	 *   the parsed GTP position. 
	 */
	public BoardPosition nextPosition(GameConf conf) {
		String pos = nextString().toLowerCase();
		BoardPosition p = BoardPosition.getGtpPosition(conf, pos);
		if (p == null || (p.isPass() ? !pos.equals("pass") : !p.isBoard(conf))) throw new GtpParameterError("invalid vertex");
		return p;
	}
	
	public BoardSetup nextMove(GameConf conf) {
		int c = nextColor();
		BoardPosition pos = nextPosition(conf);
		return new BoardSetup(c, pos);
	}

	/**
	 * Return all remaining GTP positions, see nextPosition. 
	 * 
	 * @param conf
	 *   game configuration for which positions are to be parsed.   
	 * @return
	 *   a list of GTP positions. The list may be empty.
	 */
	public List<BoardPosition> nextPositionList(GameConf conf) {
		ArrayList<BoardPosition> res = new ArrayList<BoardPosition>();
		
		while (hasNext()) res.add(nextPosition(conf));
		
		return res;
	}
	
	@Override
	public String toString() {
		return "GtpParameters[" + all + "]";
	}
	
}
