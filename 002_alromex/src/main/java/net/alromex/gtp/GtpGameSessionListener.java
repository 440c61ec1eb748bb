package net.alromex.gtp;

import java.util.ArrayList;

import net.alromex.engine.EngineMoveResponseInfo;
import net.alromex.sgf.BoardPosition;

/**
 * Extended engine session listeners for handling of GTP specific listener events
 * 
 *
 */
public interface GtpGameSessionListener {
	
	/**
	 * Called when the session ends
	 * 
	 * @param code Exit code
	 */
	void computerSessionClosed(int code);
	
	/**
	 * Computer resigns the game
	 */
	void computerResign();

	/**
	 * Game score evaluated
	 */
	void computerScore(String score, ArrayList<BoardPosition> first, ArrayList<BoardPosition> second);
	
	/**
	 * Callback engine can generate at any time to signal a new move result
	 */
	void computerPlay(EngineMoveResponseInfo state);
	
	/**
	 * Callback for receiving other commands from engine not handled by above	  
	 */
	void computerOther(GtpChannel.Response gr);
}
