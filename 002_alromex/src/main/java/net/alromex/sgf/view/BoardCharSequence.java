package net.alromex.sgf.view;

import java.util.HashMap;
import java.util.HashSet;

/**
 * label sequences for board markup
 * <p>
 * a label is a prefix followed by characters counted through the first,
 * middle and last character sets of the sequence
 * </p>
 *
 */
public class BoardCharSequence extends CharacterSequence {

	/**
	 * The counting part takes its first character from the first set, middle characters from the
	 * middle set and its last character from the last set.
	 */
	private String name;
	private String firstCharSequence;
	private int firstSeqLen;
	private String charSequence;
	private int seqLen;
	private String lastCharSequence;
	private int lastSeqLen;

	public static final int SEQ_UPPER_LETTER = 0;
	public static final int SEQ_LOWER_LETTER = 1;
	public static final int SEQ_HIRAKANA = 2;
	public static final int SEQ_SYMBOLS = 3;
	public static final int SEQ_MIXED_LETTER = 4;
	public static final int SEQ_COUNT = 4;

	/**
	 * singleton
	 */
	private static BoardCharSequence seqA;
	/**
	 * singleton
	 */
	private static BoardCharSequence seqa;
	/**
	 * singleton
	 */
	private static BoardCharSequence seq_hirakana_jp;
	/**
	 * singleton
	 */
	private static BoardCharSequence seqAa;
	/**
	 * singleton
	 */
	private static BoardCharSequence seqNro;
	/**
	 * singleton
	 */
	private static BoardCharSequence seqSym;

	private static String hirakana = "いろはにほへとちりぬるをわかよたれそつね"
			+ "ならむうゐのおくやまけふこえてあさきゆめみしゑひもせす";
	
	private static final String AZ = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String az = "abcdefghijklmnopqrstuvwxyz";
	private static final String nro09 = "0123456789";
	private static final String nro19 = "123456789";

	private static final String symbols = "△□\u25ef❌◇=-+";

	/**
	 * Labels not listed here give 0 from autoText2Symbol.
	 */
	private static final HashMap<String,Integer> labelToSymbol = new HashMap<String,Integer>();
	static {
		labelToSymbol.put("❌", Integer.valueOf(1));
		labelToSymbol.put("\u25ef", Integer.valueOf(2));
		labelToSymbol.put("△", Integer.valueOf(3));
		labelToSymbol.put("□", Integer.valueOf(4));
		labelToSymbol.put("◇", Integer.valueOf(7));
		labelToSymbol.put("=", Integer.valueOf(10));
		labelToSymbol.put("-", Integer.valueOf(9));
		labelToSymbol.put("+", Integer.valueOf(8));
	}
	private static final HashSet<String> autoSymbols = new HashSet<String>();
	static {
		// Must come after the block above, because static initializers run in text order and the
		// map has to be filled before its keys are copied.
		autoSymbols.addAll(labelToSymbol.keySet());
	}

	public static boolean isAutoSymbol( String txt ) {
		return (autoSymbols.contains(txt));
	}

	public static int autoText2Symbol( String txt ) {
		Integer inx = labelToSymbol.get(txt);
		if (inx!=null) return inx.intValue();
		return 0;
	}

	/**
	 * {@link BoardCharSequence} for decimal numbers
	 * @return  {@link BoardCharSequence} starting with 1..9 followed by 0..9 digits
	 */
	public static BoardCharSequence numberSequence() {
		if ( seqNro == null ) {
			// The leading digit is never 0, so each index prints as its own number: 9 is "9", 10
			// is "10", 123 is "123".
			seqNro = new BoardCharSequence( "Numbers", nro19, nro09, nro09 ); 
		}
		return seqNro;
	}

	/**
	 * factory method for the predefined sequences
	 * @param seq
	 * @return the sequence, or null for an unknown sequence number
	 * @see #characterSequenceFirst(int)
	 */
	public static BoardCharSequence characterSequenceFactory( int seq ) {

		switch (  seq ) {
			case BoardCharSequence.SEQ_LOWER_LETTER: {
				if ( seqa == null ) {
					// Single labels run a to z, then aa follows; first and middle positions may
					// also use uppercase.
					seqa = new BoardCharSequence( "Lowercase labels", az+AZ, az );
				}
				return seqa;
			}
			case BoardCharSequence.SEQ_UPPER_LETTER: {
				if ( seqA == null ) {
					// Single labels run A to Z, then AA follows; first and middle positions may
					// also use lowercase.
					seqA = new BoardCharSequence( "Uppercase labels", AZ+az, AZ );
				}
				return seqA;
			}
			case BoardCharSequence.SEQ_HIRAKANA: {
				if ( seq_hirakana_jp == null ) {
					seq_hirakana_jp = new BoardCharSequence( "いろは", hirakana  ); 
				}
				return seq_hirakana_jp;
			}
			case BoardCharSequence.SEQ_SYMBOLS: {
				if ( seqSym == null ) {
					// Single labels run through the symbols and then the lowercase letters; longer
					// labels start with a lowercase letter.
					seqSym = new BoardCharSequence( "Symbols", az, symbols+az ); 
				}
				return seqSym;
			}
			case BoardCharSequence.SEQ_MIXED_LETTER: {
				if ( seqAa == null ) {
					seqAa = new BoardCharSequence( "Mixed labels", AZ+az, AZ+az );
				}
				return seqAa;
			}
		} // switch
		return null;
	}

	/**
	 * get the character sequence that this label belong in
	 * @param lbl the check label
	 * @return character sequence belonging to label null if no sequence avaible
	 */
	public static BoardCharSequence characterSequence( String lbl ) {
		// Letters are checked before kana and digits, so a label ending in a letter always maps to
		// a letter sequence; symbol and mixed sequences are never returned here.
		if ( lbl==null || lbl.length()==0 ) return null;
		char ch = lbl.charAt(lbl.length()-1);
		if ( ch>='A' && ch <= 'Z' ) {
			return characterSequenceFactory(SEQ_UPPER_LETTER);
		}
		if ( ch>='a' && ch <= 'z' ) {
			return characterSequenceFactory(SEQ_LOWER_LETTER);
		}
		if ( hirakana.indexOf(ch) >= 0 ) {
			return characterSequenceFactory(SEQ_HIRAKANA);
		}
		if ( ch>='0' && ch <= '9' ) {
			return numberSequence(); // main number sequence
		}
		return null;
	}

	/**
	 * get first label for a label sequence
	 * @param seq label sequence n
	 * @return first label
	 * @see BoardCharSequence#characterSequenceFirst(String)
	 */
	public static String characterSequenceFirst( int seq ) {
		switch ( seq ) {
			case BoardCharSequence.SEQ_LOWER_LETTER: {
				return "a";
			}
			case BoardCharSequence.SEQ_UPPER_LETTER: {
				return "A";
			}
			case BoardCharSequence.SEQ_HIRAKANA: {
				return hirakana.substring(0,1);
			}
		} // switch
		// Sequences with no fixed start here return an empty string.
		return "";
	}
	/**
	 * get first label of label sequence
	 * @param lbl the dummy label
	 * @return first label of label sequence or null on error
	 * @see BoardCharSequence#characterSequenceFirst(int)
	 */
	public static String characterSequenceFirst( String lbl ) {
		BoardCharSequence seq = characterSequence(lbl);
		if (seq==null) return null;
		return seq.getStart(lbl);
	}

	/**
	 * next character label in character sequence
	 * @param lbl
	 * @return the next label in character sequence
	 */
	public static String characterSequenceNext( String lbl ) {
		BoardCharSequence seq = characterSequence(lbl);
		if (seq==null) return null;
		return seq.getNext(lbl);
	}

	/**
	 * previous character label in character sequence
	 * @param lbl
	 * @return the previous label in character sequence
	 */
	public static String characterSequencePrevious( String lbl ) {
		BoardCharSequence seq = characterSequence(lbl);
		if (seq==null) return null;
		return seq.getPrevious(lbl);
	}

	protected BoardCharSequence() {
		super();
	}

	@Override
	public String getName() {
		return name;
	}

	protected BoardCharSequence( String seqName, String txt  ) {
		name = seqName;
		firstCharSequence = txt;
		firstSeqLen = txt.length();		
		charSequence = txt;		
		seqLen = txt.length();		
		lastCharSequence = txt;		
		lastSeqLen = txt.length();		
	}

	protected BoardCharSequence( String seqName, String txt, String lastTxt  ) {
		name = seqName;
		firstCharSequence = txt;
		firstSeqLen = txt.length();		
		charSequence = txt;		
		seqLen = txt.length();		
		lastCharSequence = lastTxt;		
		lastSeqLen = lastTxt.length();		
	}

	protected BoardCharSequence(String seqName, String firstTxt, String txt, String lastTxt ) {
		name = seqName;
		firstCharSequence = firstTxt;
		firstSeqLen = firstTxt.length();		
		charSequence = txt;		
		seqLen = txt.length();		
		lastCharSequence = lastTxt;		
		lastSeqLen = lastTxt.length();		
	}

	/**
	 * split a position label in two parts, prefix, and the counting
	 * character sequence
	 * @param lbl the position label
	 * @return String[2] prefix, and character sequence
	 */
	protected String[] split(String lbl) {
		String[] parts = new String[2];
		if (lbl==null) {
			parts[0] = "";
			parts[1] = "";
			return parts;
		} 
        int pos = lbl.length()-1;
        if (pos<0) {
			parts[0] = "";
			parts[1] = "";
			return parts;
        } 
        final char ch = lbl.charAt(pos);
        // Walks back over middle-set characters, then forward to a character in the first set,
        // never past the last one, so the counting part is at least one character; e.g. with
        // numbers, "Q12" splits into "Q" and "12", and "Q0" into "Q" and "0".
        if ( lastCharSequence.indexOf(ch)>=0 )  {
        	while(charSequence.indexOf(lbl.charAt(pos))>=0 && pos>0) pos--;
        	while(firstCharSequence.indexOf(lbl.charAt(pos))<0 && pos<lbl.length()-1) pos++;
	        parts[0] = lbl.substring(0,pos);
            parts[1] = lbl.substring(pos);
        } else { // pure prefix string
        	parts[0] = lbl;
        	parts[1] = "";
        }
        return parts;
	}

	/**
	 * get the index of the last letter part seqence in a label
	 * @param lbl the character sequence
	 * @return the index index returns -1 is char is not found
	 */
	protected int getLabelIndex( String lbl ) {
		if (lbl==null || lbl.length()<1) return -1;
		int inx = 0;
		// The leading character counts from 1, so it never acts as a leading zero.
		if ( lbl.length()>1 ) {
			int pos = firstCharSequence.indexOf(lbl.charAt(0));
			if (pos<0) return -1;
			inx = pos+1;
		}
		for ( int ct=1; ct<(lbl.length()-1); ct++ ) {
			int pos = charSequence.indexOf(lbl.charAt(ct));
			if (pos<0) return -1;
			inx = inx * seqLen + pos;
		}
		int finx = lastCharSequence.indexOf(lbl.charAt(lbl.length()-1));
		if (finx<0) return -1;
		// E.g. with numbers, "123": the leading 1 gives 1, the middle 2 gives 1*10+2=12, and the
		// last 3 gives 10*12+3=123.
		return lastSeqLen*inx + finx;
	}

	@Override
	public String getPresentation(int inx) {
		if ( inx < lastSeqLen ) {
			return Character.toString(lastCharSequence.charAt(inx));
		}
		final StringBuilder res = new StringBuilder(Character.toString(lastCharSequence.charAt(inx%lastSeqLen)));
		inx = inx / lastSeqLen;
		// Takes middle characters until the rest fits one leading character; e.g. with uppercase,
		// index 26 gives "A" plus leading "A", so "AA".
		while (inx-1>=firstSeqLen) {
			res.insert(0, charSequence.charAt(inx%seqLen));
			inx /= seqLen;
		}
		res.insert(0, firstCharSequence.charAt(inx-1));
		return res.toString();
	}

	public int getIndex(String lbl) {
        String[] parts = split(lbl);
		return getLabelIndex(parts[1]);
	}

	/**
	 * get the next label in the character sequence
	 * @param lbl the original label
	 * @return the modified label
	 */
	public String getNext(String lbl) {
        String[] parts = split(lbl);
		// A label whose counting part is not in the sequence gives -1 here, so the next label is
		// the prefix plus the first label, e.g. "Q" becomes "Q0" with numbers.
		int inx = getLabelIndex(parts[1])+1;
		return parts[0]+getPresentation(inx);
	}

	public String getPrevious(String lbl) {
        String[] parts = split(lbl);
		int inx = getLabelIndex(parts[1])-1;
		// Going back from the first label returns the first label again.
		if (inx<0) inx = 0;
		return parts[0]+getPresentation(inx);
	}

	/**
	 * get first label in label sequence
	 * @param lbl a dummy label
	 * @return the starting label
	 */
	public String getStart(String lbl) {
        String[] parts = split(lbl);
		return parts[0]+getPresentation(0); 
	}

	/**
	 * get label prefix
	 * @param lbl the label
	 * @return label prefix
	 */
	public String getPrefix(String lbl) {
        String[] parts = split(lbl);
		return parts[0];
	}
}
