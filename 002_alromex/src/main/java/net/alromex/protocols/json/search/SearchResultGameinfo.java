/*
 * Represents one game hit in a search result as sent to the client: the game's URI, game number,
 * matched move position and first deviation position. It also keeps a small map of game-info
 * values keyed by SGF property names (PW, PB, WR, BR, RE, DT). The SearchMatchPosition constructor
 * fills these fields from the match. The setters keep the map free of empty values, so absent data
 * simply has no key.
 */
package net.alromex.protocols.json.search;

import java.util.HashMap;
import java.util.List;

import net.alromex.sgf.search.MatchDeviation;
import net.alromex.sgf.search.RemoteGameIdentity;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.search.engine.PackedGameInfo;
import net.alromex.sgf.util.GameData;

public class SearchResultGameinfo {
	// Short field names are the serialized message keys
	private String h;
	private String m;
	private int n;
	private int p;
	private int dp;
	/**
	 * Holds only non-empty values; see setGi.
	 */
	private HashMap<String,String> gi = new HashMap<>(4);

	public SearchResultGameinfo() {
	}

	public SearchResultGameinfo(SearchMatchPosition pos) {
		GameData gd = pos.getGameData();
		h = gd.getUriString();
		n = gd.getGameNro();
		p = pos.getPos();
		List<MatchDeviation> dev = pos.getDeviation();
		// Only the first deviation is used. With no deviations dp stays 0, which
		// SearchResultRowMsg.getResultRow treats as no position.
		if (dev != null && dev.size() > 0) {
			dp = dev.get(0).getPos();
		}

		PackedGameInfo info = pos.getGameinfo();
		if (info != null) {
			setBlack(info.getBlack());
			setBlackRank(info.getBlackRank());
			setWhite(info.getWhite());
			setWhiteRank(info.getWhiteRank());
			// A missing result is passed as an empty string, and setGi turns that into removing
			// RE.
			setResult(info.getResult()!=null?info.getResult().getSgfString():"");
			setDate(info.getStartDate());
		}
	}

	public String getUri() {
		return h;
	}

	public void setUri(String pH) {
		this.h = pH;
	}

	public String getMimetype() {
		return m;
	}

	public void setMimetype(String pM) {
		this.m = pM;
	}

	public int getGamePosition() {
		return p;
	}

	public void setGamePosition(int gp) {
		this.p = gp;
	}

	public int getGameDeviationPosition() {
		return dp;
	}

	public void setGameDeviationPosition(int gp) {
		this.dp = gp;
	}

	public int getGameNro() {
		return n;
	}

	public void setGameNro(int gn) {
		this.n = gn;
	}

	/**
	 * Null or empty removes the key instead of storing it. For example, setWhite("") after a
	 * non-empty setWhite leaves getWhite() returning null.
	 */
	private void setGi(String key, String val) {
		if (val != null && val.length() != 0) {
			gi.put(key, val);
		} else {
			gi.remove(key);
		}
	}

	public String getWhite() {
		return gi.get("PW");
	}

	public void setWhite(String white) {
		setGi("PW", white);
	}

	public String getBlack() {
		return gi.get("PB");
	}

	public void setBlack(String black) {
		setGi("PB", black);
	}

	public String getWhiteRank() {
		return gi.get("WR");
	}

	public void setWhiteRank(String rank) {
		setGi("WR", rank);
	}

	public String getBlackRank() {
		return gi.get("BR");
	}

	public void setBlackRank(String rank) {
		setGi("BR", rank);
	}

	public String getResult() {
		return gi.get("RE");
	}

	public void setResult(String result) {
		setGi("RE", result);
	}

	public String getDate() {
		return gi.get("DT");
	}

	public void setDate(String date) {
		setGi("DT", date);
	}

	/**
	 * Identifies the game by URI and game number only; positions and game info are not part of the
	 * identity.
	 */
	public RemoteGameIdentity getGameIdentity() {
		return new RemoteGameIdentity(h, n);
	}
}
