package net.alromex.sgf.view;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;

/**
 * Transformation with offset and mirror is like x' = offsetX + mX * x. For a
 * mirrored coordinate offsetX is the largest zero-based coordinate of the
 * board and mX = -1. Otherwise only x' = mX * x, mX = +1 and offsetX = 0.
 * <p>
 * Transformation can be written in form {@code [offset,mirror]}
 * [10,-1] means that x range is 0-10 and transform is x'=10-x.
 * 
 * This class is immutable.
 */
public class BoardTransform {

	/**
	 * Type constants for simple predefined transformations
	 */
	public static final int TYPE_TRANS_MIRROR_X = 0;
	public static final int TYPE_TRANS_MIRROR_Y = 1;
	public static final int TYPE_TRANS_ROTATE_90 = 2;
	public static final int TYPE_TRANS_ROTATE_180 = 3;
	public static final int TYPE_TRANS_ROTATE_270 = 4;

	/**
	 * Indexed by the TYPE_TRANS_* constants; each entry is a mask of ROTATE_* bits. For example
	 * TYPE_TRANS_ROTATE_90 is index 2 and gives 6 = ROTATE_Y | ROTATE_XY, and
	 * TYPE_TRANS_ROTATE_180 gives 3 = ROTATE_X | ROTATE_Y.
	 */
	public static final int[] ROTATION_TYPES = { 1, 2, 6, 3, 5 };

	public static final int ROTATE_X = 1;
	public static final int ROTATE_Y = 2;
	public static final int ROTATE_XY = 4;
	public static final int ROTATE_COLOR = 8;

	/**
	 * Exclusive upper bounds for looping over masks: values below 4 combine only the two mirrors,
	 * below 8 add the x/y swap, and below 16 add color inversion.
	 */
	public static final int ROTATE_MIRRORXY_MAX = 4;
	public static final int ROTATE_AFFINE_MAX = 8;
	public static final int ROTATE_ALL_MAX = 16;

	/* members */
	public final byte mX;
	public final byte mY;

	public final byte offsetX;
	public final byte offsetY;

	public final boolean invertXY;
	public final boolean invertColor;

	/* static predefined */
	public static final BoardTransform TRANS_ROTATEXY = new BoardTransform(
			ROTATE_XY, null);

	/**
	 * Construct transformation only with offset values. mX=mY=1. invertXY=false.
	 * invertColor=false.
	 * 
	 * @param ox
	 *            horizontal offset
	 * @param oy
	 *            vertical offset
	 */
	public BoardTransform(int ox, int oy) {
		mX = 1;
		mY = 1;
		offsetX = (byte) ox;
		offsetY = (byte) oy;
		invertXY = false;
		invertColor = false;
	}

	/**
	 * Construct transformation only with mirror parameters (invertXY or mirror).
	 * 
	 * @param protateType mirror code
	 * @param size gameConf needed to resolve offset if x or y is mirrored
	 */
	public BoardTransform(int protateType, GameConf size) {
		// size is read only when ROTATE_X or ROTATE_Y is set, so a null GameConf works for masks
		// of ROTATE_XY and ROTATE_COLOR only, as in TRANS_ROTATEXY. On a board 19 wide, ROTATE_X
		// gives [18,-1], which maps x=0 to 18.
		if ((protateType & ROTATE_X) != 0) {
			offsetX = (byte) (size.getXSize() - 1);
			mX = -1;
		} else {
			offsetX = 0;
			mX = 1;
		}
		if ((protateType & ROTATE_Y) != 0) {
			offsetY = (byte) (size.getYSize() - 1);
			mY = -1;
		} else {
			offsetY = 0;
			mY = 1;
		}
		invertXY = ((protateType & ROTATE_XY) != 0);
		invertColor = ((protateType & ROTATE_COLOR) != 0);

	}

	/**
	 * Construct transformation composed from two others.
	 * 
	 * @param t1
	 *            first transform
	 * @param t2
	 *            second transform
	 */
	public BoardTransform(BoardTransform t1, BoardTransform t2) {
		// Without a swap in t1, t2 is applied first and t1 after it. For example [18,-1] composed
		// with [18,-1] gives mX=1 and offsetX=18+(-1)*18=0, the identity on x. The flags combine
		// by XOR, so two swaps or two color inversions cancel.
		if (t1.invertXY) {
			/* not commutative */
			mX = (byte) (t1.mX * t2.mY);
			mY = (byte) (t1.mY * t2.mX);
			offsetX = (byte) (t1.offsetX + t1.mX * t2.offsetY);
			offsetY = (byte) (t1.offsetY + t1.mY * t2.offsetX);
		} else {
			mX = (byte) (t1.mX * t2.mX);
			mY = (byte) (t1.mY * t2.mY);
			offsetX = (byte) (t1.offsetX + t1.mX * t2.offsetX);
			offsetY = (byte) (t1.offsetY + t1.mY * t2.offsetY);
		}
		invertXY = (t1.invertXY ^ t2.invertXY);
		invertColor = (t1.invertColor ^ t2.invertColor);
	}

	/**
	 * Construct transform as inverse of another.
	 * 
	 * @param t another tansformation
	 */
	private BoardTransform(BoardTransform t) {
		invertXY = t.invertXY;
		if (t.invertXY) {
			/* x and y parameters swap places */
			mX = t.mY;
			mY = t.mX;
			offsetX = (byte) (-t.mY * t.offsetY);
			offsetY = (byte) (-t.mX * t.offsetX);
		} else {
			// mX and mY are always +1 or -1, so each is its own inverse: x'=o+m*x is undone by
			// x=m*x'-m*o. A mirror such as [18,-1] is therefore its own inverse.
			mX = t.mX;
			mY = t.mY;
			offsetX = (byte) (-t.mX * t.offsetX);
			offsetY = (byte) (-t.mY * t.offsetY);
		}
		invertColor = t.invertColor;
	}

	/**
	 * Check parameters for total identity.
	 * 
	 * @return {@code true} if there is no parameter create difference
	 */
	public boolean isIdentity() {
		return (mX == 1 && mY == 1 && offsetX == 0 && offsetY == 0 && !invertXY && !invertColor);
		/* no xy mirroring or alters either */
	}

	/**
	 * Create reverse transform.
	 * 
	 * @return reverse transformation
	 */
	public BoardTransform inverse() {
		return new BoardTransform(this);
	}

	/**
	 * This method transforms input coordinates.
	 * 
	 * @param c position having {x,y,color}
	 */
	public void rotate(byte[] c) {
		// Mirror and offset act on the incoming axes, and the swap comes after them. The results
		// are cast to byte and are not checked against any bounds.
		c[0] = (byte) (mX * c[0] + offsetX);
		c[1] = (byte) (mY * c[1] + offsetY);
		if (invertXY) {
			byte tmp = c[0];
			c[0] = c[1];
			c[1] = tmp;
		}
		// A two-element array carries no color, and rotate(float[][]) relies on this.
		if (invertColor && c.length > 2) {
			c[2] = (byte) AbstractBoard.getAlterColor(c[2]);
		}
	}

	/**
	 * Get transformed position without board size limit. For board use, {@link #rotate(BoardPosition, GameConf) }
	 * is more appropriate.
	 * 
	 * @param pos
	 *            original position as a BoardPosition element
	 * @return transformed position without limitation in board size
	 */
	public BoardPosition rotateNolimit(BoardPosition pos) {
		if (pos.isPass())
			return pos;

		// There is no bounds check here: [18,-1] maps x=20 to -2.
		byte c0 = (byte) (mX * pos.getX() + offsetX);
		byte c1 = (byte) (mY * pos.getY() + offsetY);
		if (invertXY) {
			byte tmp = c0;
			c0 = c1;
			c1 = tmp;
		}
		return BoardPosition.getPosition(c0, c1);
	}

	/**
	 * Get transformd position without board size limit. For board use, {@link #rotate(BoardPosition, GameConf)}
	 * is more appropriate.
	 * 
	 * @param x
	 *            X coordinate normal, non-transformed;
	 * @param y
	 *            Y coordinate non-transformed
	 * @return transformed position without limits of board size
	 */
	public BoardPosition rotateNolimit(int x, int y) {
		return rotateNolimit(BoardPosition.getPosition(x, y));
	}

	/**
	 * Transform position according to rotateType. Check board boundaries.
	 * 
	 * @param pos
	 *            original coordinates, not transformed
	 * @param gameSize
	 *            { @code GameConf} of board
	 * @return transformed position within board, or {@code null} if outside
	 */
	public BoardPosition rotate(BoardPosition pos, GameConf gameSize) {
		if (pos.isPass())
			return pos;
		/* no transormation */

		byte c0 = (byte) (mX * pos.getX() + offsetX);
		byte c1 = (byte) (mY * pos.getY() + offsetY);
		if (invertXY) {
			byte tmp = c0;
			c0 = c1;
			c1 = tmp;
		}
		// The check runs after the swap, so on a non-square board the swapped x is tested against
		// the x size of gameSize.
		if (c0 >= 0 && c0 < gameSize.getXSize() && c1 >= 0
				&& c1 < gameSize.getYSize())
			return BoardPosition.getPosition(c0, c1);

		return null;
	}

	/**
	 * Get transformed stone color. If inverted is true, return opposite value,
	 * otherwise return source value.
	 * 
	 * @param c
	 *            color value (e.g. {@code AbstractBoard.BOARD_STATUS_BLACK})
	 * 
	 * @return transformed color value to be used in board
	 */
	public int rotateColor(int c) {
		if (invertColor)
			return AbstractBoard.getAlterColor(c);

		return c;
	}

	/**
	 * Check if position can be represented in a board of size {code gameSize}. Special case: 
	 * for pass position always return {@code false}.
	 * 
	 * @param pos
	 *            position coordinate
	 * @param gameSize size of board
	 * @return {@code true} if coordinate is non-pass and falls to board, otherwise {@code false}
	 */
	public boolean canRotate(BoardPosition pos, GameConf gameSize) {
		// This guard is needed because rotate returns a pass position unchanged rather than null,
		// so a pass would otherwise count as rotatable.
		if (pos.isPass())
			return false; /* unknown */

		return (rotate(pos, gameSize) != null);
		/* for normal position check rotation border */
	}

	/**
	 * Rotate matrix.
	 * 
	 * @param source
	 *            Mandatory parameter. Two dimensional rectangular array.
	 * @return new data array containing input values transformed
	 */
	public float[][] rotate(float source[][]) {
		float[][] result;
		/* new array to store result */

		int sy, sx;
		sy = source.length;
		sx = source[0].length;
		if (invertXY) {
			/* x,y interchange */
			result = new float[sx][sy];
		} else {
			result = new float[sy][sx];
		}
		byte[] pmap = new byte[2];
		for (int cy = 0; cy < sy; cy++) {
			float[] row = source[cy];
			/* pick row at once, optimization */
			for (int cx = 0; cx < sx; cx++) {
				pmap[0] = (byte) cx;
				pmap[1] = (byte) cy;
				rotate(pmap);
				result[pmap[1]][pmap[0]] = row[cx];
			}
		}

		return result;
	}

	public String toString() {
		return "BoardTransform:" + "mX=" + mX + ",mY=" + mY + ",offsetX=" + offsetX
				+ ",offsetY=" + offsetY + ",invertXY=" + invertXY + ",invertColor=" + invertColor;
	}

	public boolean equals(Object object) {
		if (!(object instanceof BoardTransform))
			return false;
		BoardTransform t = (BoardTransform) object;

		return (t.mX == mX && t.mY == mY && t.offsetX == offsetX
				&& t.offsetY == offsetY && t.invertColor == invertColor && t.invertXY == invertXY);
	}

	/**
	 * generate hashcode
	 */
	public int hashCode() {
		/* mX,mY are 1 or -1 */
		int c = 4 * (mX + 2 * (mY + 64 * (offsetX + 64 * offsetY)));
		// The factor 4 keeps the two low bits free for the flags. The hash uses the same fields
		// that equals compares, so equal transforms hash alike.
		if (invertColor)
			c++;
		if (invertXY)
			c += 2;
		return c;
	}

}
