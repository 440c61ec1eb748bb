package net.alromex.sgf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.SGFInStream;
import net.alromex.sgf.parser.SGFOutStream;
import net.alromex.sgf.parser.SGFParser;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFReadWarning;
import net.alromex.sgf.parser.SGFTokenizer;
import net.alromex.sgf.parser.SGFWriter;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.view.DiagramFileCounters;

/**
 *  Container class for one or more <i>SGF Collections</i> as represented by {@link Game}s.
 *  A SGFFile normally only contains one Game but more are supported.
 */
@SuppressWarnings("serial")
public class SGFFile implements Serializable {
    public static final String MIMETYPE_SGF = "application/x-go-sgf";
    public static final int FORMAT_AUTO = -1;
    public static final int FORMAT_SGF = 0;
    public static final int FORMAT_UGI = 1;
    public static final int FORMAT_NGF = 2;
    public static final int FORMAT_GIB = 3;
    public static final String EXTENSIONS_LIST_ALL = "*.sgf,*.gw2,*.mfg,*.ugi,*.ngf,*.gib";
    public static final String EXTENSIONS_LIST_RW = "*.sgf,*.gw2,*.mfg";
    
    public static final Map<String,Integer> mimetypes;
    static {
    	Map<String,Integer> types = new HashMap<String,Integer>();
    	types.put(MIMETYPE_SGF, Integer.valueOf(FORMAT_SGF));
    	types.put("application/x-go-ugf", Integer.valueOf(FORMAT_UGI));
    	types.put("application/x-go-ngf", Integer.valueOf(FORMAT_NGF));
    	types.put("application/x-go-gib", Integer.valueOf(FORMAT_GIB));
    	mimetypes = Collections.unmodifiableMap(types);
    }
    
    public static Set<String> getMimetypes() {
    	return mimetypes.keySet();
    }

	/**
	 * Determine the (supported) file type for the File argument by the filename extension
	 * 
	 * @param f	the File to check
	 * @return One of the FORMAT_* constants, or FORMAT_AUTO if the file is null or the extension is unknown.
	 * Use {@link #getReadType(String)} to get a type for reading.
	 * 
	 * @see #getFileType(String) 
	 */
	public static int getFileType(File f) {
		if(f == null) return FORMAT_AUTO;
		return getFileType(f.getName());
	}
	
	/**
	 * Determine the (supported) file type for the given filename by its extension
	 * 
	 * @param name	the filename to test
	 * @return One of the FORMAT_* constants, or FORMAT_AUTO if the name is null or the extension is unknown.
	 * Use {@link #getReadType(String)} to get a type for reading.
	 */
	public static int getFileType(String name) {
		if(name == null) return FORMAT_AUTO;
		String ext = SGFUtil.getExtension(name);
		if(ext == null) return FORMAT_AUTO;
		return getExtensionType(ext);
	}
	
	/**
	 * Determine the (supported) file type for the given filename extension
	 * @param ext The <i>extension</i> (without leading 'dot') 
	 * @return One of the FORMAT_* constants, or FORMAT_AUTO if the extension is unknown.
	 */
	public static int getExtensionType(String ext) {
		// ext must be non-null; matching ignores case, so "SGF" gives FORMAT_SGF.
		ext = ext.toLowerCase();
		if(ext.equals("sgf") || ext.equals("gw2") || ext.equals("mfg")) return FORMAT_SGF;
		if(ext.equals("ugi")) return FORMAT_UGI;
		if(ext.equals("ngf")) return FORMAT_NGF;
		if(ext.equals("gib")) return FORMAT_GIB;
		return FORMAT_AUTO;
	}

	/**
	 * Determine the <b>file format type</b> to pass to the read methods for a filename.
	 * Only the NGF and GIB formats are given explicitly; for everything else FORMAT_AUTO
	 * is returned so that the parser determines the format itself.
	 * 
	 * @param name	the filename. Only the filename extension is used to make the determination
	 * @return FORMAT_NGF, FORMAT_GIB or FORMAT_AUTO
	 */
	public static int getReadType(String name) {
		int t = getFileType(name);
		if(t == FORMAT_NGF || t == FORMAT_GIB) return t;
		return FORMAT_AUTO;
	}
	

	/**
	 * Determine if a file type is writable
	 * 
	 * @param type	the SGFFile.FORMAT_* type to test
	 * @return true if the type can be written (only FORMAT_SGF)
	 */
	public static boolean canWrite(int type) {
		return type == SGFFile.FORMAT_SGF;
	}
	
	/**
	 * Mimetype for the given file type
	 * @param type	one of the known SGFFile.FORMAT_* types
	 * @return the mimetype; unknown types give the SGF mimetype
	 */
	@SuppressWarnings("incomplete-switch")
	public static String getMimetypeFromType(int type) {
		switch(type) {
			case FORMAT_UGI:
				return "application/x-go-ugf";
			case FORMAT_NGF:
				return "application/x-go-ngf";
			case FORMAT_GIB:
				return "application/x-go-gib";
		}
		return SGFFile.MIMETYPE_SGF;
	}
	
	/**
	 * Get the SGF file format type for a Mimetype string
	 * 
	 * @return The file type or FORMAT_AUTO (-1) if unknown
	 */
	public static int getTypeFromMimetype(String mime) {
		// Prefix matching accepts parameters after the type, for example "; charset=UTF-8". mime
		// must be non-null.
		mime = mime.toLowerCase().trim();
		if(mime.startsWith(MIMETYPE_SGF)) {
			return FORMAT_SGF;
		}
		if(mime.startsWith("application/x-go-ugf")) {
			return FORMAT_UGI;
		}
		if(mime.startsWith("application/x-go-ngf")) {
			return FORMAT_NGF;
		}
		if(mime.startsWith("application/x-go-gib")) {
			return FORMAT_GIB;
		}
		return FORMAT_AUTO;
	}
	

	/**
	 * Get the mimetype for a filename by its extension
	 * 
	 * @param name	the filename to test including filename extension
	 * @return  the mimetype of the file type; unknown extensions give the SGF mimetype
	 * 
	 * @see #getMimetypeFromType(int)
	 */
	public static String getMimetype(String name) {
		return getMimetypeFromType(getFileType(name));
	}
	
	/**
	 * Wrap an input stream into a Reader used for parsing.
	 * 
	 * @param format	The format type, if known. Or FORMAT_AUTO. Currently not used.
	 * @param cs		A charset name or null. Currently not used.
	 * @param in		the stream to read from
	 * 
	 * @return A {@link SGFInStream} reading from the given stream
	 * 
	 * @throws IOException	on I/O problems
	 *  
	 * @see  SGFInStream
	 */
	public static Reader findReader(int format, String cs, InputStream in) throws IOException {
		// format and cs are not used; every stream is wrapped the same way.
		return new SGFInStream(in);
	}
	
	private URI uri;
	private File file = null;
	private boolean modified = false;
	private CancelStatus cancelRead;
	private Game[] games;
	private DiagramFileCounters[] counters;
	private final HashMap<Game, Integer> gameInxMap = new HashMap<Game,Integer>();
	private ArrayList<SGFReadError> errors;
	
	public static final String PROPERTY_FILE = "file";
	public static final String PROPERTY_GAME = "game";
	public static final String PROPERTY_MODIFIED = "modified";
	
	private final transient ChangeListener changeListener = new ChangeListener();
	private final transient modEventHandler modhandler = new modEventHandler();
	class modEventHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			// Only the modified property of a game is followed; other game property events are
			// ignored.
			if(evt.getPropertyName().equals(PROPERTY_MODIFIED)) {
				gameModifiedStatusUpdate();
			}
		}
	}
	
	class ChangeListener implements GameChangeListener {
		public void gameModified(GameChangeEvent event) {
			gameChanged(event.getGame());
		}		
	}
	
	public void setReadStatus(CancelStatus c) {
		cancelRead = c;
	}
	
	/**
	 * Create empty SGFFile with a single Game of size 19x19
	 */
	public SGFFile() {
		setGame(new Game[]{new Game(19,19)});
	}
	
	public SGFFile(byte [] inb) throws IOException, SGFReadError {
		readFile(new ByteArrayInputStream(inb));
	}

	public SGFFile(byte [] inb, String cs) throws IOException, SGFReadError {
		readFile(new ByteArrayInputStream(inb), cs);
	}

	public SGFFile(File file) throws IOException, SGFReadError {
		readFile(file);
	}
	
	public SGFFile(Game g) {
		setGame(new Game[] {g.clone()});
	}
	
	public SGFFile(List<Game> g) {
		Game[] gg = new Game[g.size()];
		for(int ct = 0; ct < g.size(); ct++) {
			gg[ct] = g.get(ct).clone();
		}
		setGame(gg);
	}
	
	public SGFFile(String sgf) throws IOException, SGFReadError {
		readFile(sgf); 
	}
	
	public SGFFile(InputStream inStream) throws IOException, SGFReadError {
		readFile(inStream);
	}
	
	public SGFFile(InputStream inStream, String cs) throws IOException, SGFReadError {
		readFile(inStream, cs);
	}
	
	public ArrayList<SGFReadError> getErrors() {
		return errors;
	}
	
	public void addError(SGFReadError err) {
		if(errors == null) errors = new ArrayList<SGFReadError>();
		errors.add(err);
	}
	
	public void clearErrors() {
		errors = null;
	}
	
	/**
	 * Check if any error messages should be presented to the user. 
	 * 
	 * @return true if one or more {@link SGFReadError} messages should be presented to the user.
	 * 
	 * @see SGFReadError#isMandatoryMessage()
	 */
	public boolean showErrors() {
		// Messages that are not mandatory, such as plain warnings, do not count.
		if(errors == null || errors.isEmpty()) return false;
		
		for(int ct = 0; ct < errors.size(); ct++) {
			SGFReadError err = errors.get(ct);
			if(err.isMandatoryMessage()) return true;
		}
		
		return false;
	}

	/**
	 * Adds a PropertyChangeListener to the listener list. The listener is
	 * registered for all properties.
	 * 
	 * @param listener  the PropertyChangeListener to be added
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChange().addPropertyChangeListener(listener);
	}
	
	/**
	 * Adds a PropertyChangeListener for a specific property. The listener
	 * will be invoked only when a call on firePropertyChange specifies the
	 * given property.
	 * 
	 * @param propertyName  the name of the property to listen on
	 * @param listener  the PropertyChangeListener to be added
	 */
	public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getPropertyChange().addPropertyChangeListener(propertyName, listener);
	}
	
	
	/**
	 * Fire an existing PropertyChangeEvent to any registered listeners.
	 * 
	 * @param evt  the PropertyChangeEvent object.
	 */
	public void firePropertyChange(PropertyChangeEvent evt) {
		getPropertyChange().firePropertyChange(evt);
	}
	
	/**
	 * Report a bound property update to any registered listeners.
	 * No event is fired if old and new are equal and non-null.
	 * 
	 * @param propertyName  the programmatic name of the property that was changed
	 * @param oldValue  the old value of the property
	 * @param newValue  the new value of the property
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
	}

	void gameModifiedStatusUpdate() {
		// This only ever raises the flag; clearing it is left to setModified(false). Returning
		// early avoids a repeat event once the file is already modified.
		if(isModified()) return;
		for(int ct = 0; ct < getGameCount(); ct++) {
			Game g = getGame(ct);
			if(g.isModified()) {
				setModified(true);
				return;
			}
		}
	}
	
	public URI getUri() {
		return uri;
	}

	public String getUriString() {
		return uri != null ? uri.toString() : null;
	}
	public File getFile() { return file; }
	/**
	 * Returns a copy of the array, so reordering it does not change this file; use setGame for
	 * that.
	 */
	public Game[] getGame() { return games.clone(); }
	public Game getGame(int index) {
		return games[index];
	}
	
	public int getGameCount() {
		return games.length;
	}
	
	public int getGameIndex(Game g) {
		// g must be a game of this file; a game missing from the map fails on unboxing.
		return gameInxMap.get(g).intValue();
	}
	
	/**
	 * Returns the <code>PropertyChangeSupport</code> for this component.
	 * 
	 * @return the <code>PropertyChangeSupport</code> for this component
	 */
	protected PropertyChangeSupport getPropertyChange() {
		// Created lazily because the field is transient and is null after deserialization.
		if (propertyChange == null) {
			propertyChange = new PropertyChangeSupport(this);
		}
		return propertyChange;
	}
	
	public boolean isModified() {
		return modified;
	}
	
	private void checkCancel() throws SGFReadError {
		if(cancelRead != null && cancelRead.isCancelled()) throw new SGFReadError(null, SGFReadError.ERROR_CANCELLED);
	}

	/**
     * Read the games of this file by parsing data from a Reader or an InputStream.
	 * 
     * @param rdr      The Reader to parse, used if no InputStream is given.
	 * @param inStream An InputStream to read from; if given, it is wrapped with {@link #findReader(int, String, InputStream)}
	 * and closed after reading.
	 * @param cs	Character set name for non-unicode files, or null.
	 * @param useType  The file type if known, or FORMAT_AUTO.
	 * @param maxNodes	If greater than zero, passed to the parser as the maximum number of nodes to read.
	 * @return The file type that was used for parsing the file.
	 * @throws IOException Any IO problem will give you this Exception type.
	 * @throws SGFReadError For problems while parsing, including cancellation. Use {@link #showErrors()} to check
	 * if mandatory messages should be presented to the user.
	 */
	public int readFile(Reader rdr, InputStream inStream, String cs, int useType, int maxNodes) throws IOException, SGFReadError {		
		Reader sgfRdr = null;

		try {
			// Each read replaces the list, so the errors of an earlier read are discarded.
			errors = new ArrayList<SGFReadError>();

			int format = FORMAT_AUTO;
			
			ArrayList<Game> g = new ArrayList<Game>();
			
			if(inStream != null) {
				sgfRdr = SGFFile.findReader(useType, cs, inStream);
			}
			// If both a Reader and a stream are given, the stream is used and rdr is ignored.
			SGFTokenizer token = new SGFTokenizer(sgfRdr != null ? sgfRdr : rdr);
			
			checkCancel();
			
			try {
	            /*
	             * Look for and handle SGF collection data
	             */
	            SGFParser parser = new SGFParser(token, cancelRead);
	            // The returned format is the one the parser reports, not useType.
	            format = parser.parseFile(useType, cs, maxNodes);

	            while(parser.hasNext()) {
	    			checkCancel();
	            	
					NodeDataContainer r = parser.next();
					// A null container from the parser produces no Game.
					if(r != null) {
						Game gm = Game.readGame(r, cs);
						g.add(gm);
						if(gm.getErrors() != null) {
							for(SGFReadError err : gm.getErrors()) {
								// The limit drops only SGFReadWarning entries; other errors are
								// always kept, so the list can grow past it. With 200 entries
								// collected, a further warning is skipped but a further error
								// becomes entry 201.
								if(errors.size() >= WARNING_COLLECT_LIMIT && err instanceof SGFReadWarning) continue;
								errors.add(err);
							}
						}
					}
	            }
			}
			finally {
				/*
				 * Make sure we always collect warnings even if a fatal error occurs.
				 */
				if(token.getWarnings() != null) {
					for(SGFReadError err : token.getWarnings()) {
						// Game errors are added before the tokenizer warnings, so they use up the
						// warning limit first.
						if(errors.size() >= WARNING_COLLECT_LIMIT && err instanceof SGFReadWarning) continue;
						errors.add(err);
					}
				}
	
				if(sgfRdr != null) {
					/*
					 * Close the reader created here from the input stream.
					 */
					sgfRdr.close();
				}
			}
			
			// Any exception before setGame leaves the current games unchanged, including a
			// cancellation after parsing.
			checkCancel();
			
			// An empty parse gives an empty array, which setGame keeps as zero games; only null is
			// replaced by a default game.
			setGame(g.toArray(new Game[g.size()]));
						
			return format;
		}
		catch(NullPointerException e) {
			// Runtime failures inside the parser are rethrown as SGFReadError, so callers handle a
			// single parse failure type.
			throw new SGFReadError(e, "NullPointerException");
		}
		catch(ArrayIndexOutOfBoundsException e) {
			throw new SGFReadError(e, "ArrayIndexOutOfBoundsException");
		}
		finally {
			// A CancelStatus applies to one read only; setReadStatus must be called again before
			// the next read.
			cancelRead = null;
		}
	}
	
	/**
	 * Delegate to {@link #readFile(Reader, InputStream, String, int, int)} with all optional arguments being null or invalid.
	 */
	public void readFile(Reader rdr) throws IOException, SGFReadError {
		readFile(rdr, (InputStream) null, null, FORMAT_AUTO, 0);
	}
	
	/**
	 * Delegate to {@link #readFile(Reader, InputStream, String, int, int)} with all optional arguments being null or invalid.
	 */
	public void readFile(InputStream inStream) throws IOException, SGFReadError {
		readFile((Reader) null, inStream, null, FORMAT_AUTO, 0);
	}

	/**
	 * Delegate to {@link #readFile(Reader, InputStream, String, int, int)} with all optional arguments being null or invalid.
	 */
	public void readFile(InputStream inStream, String cs) throws IOException, SGFReadError {
		readFile((Reader) null, inStream, cs, FORMAT_AUTO, 0);
	}

	/**
	 * Delegate to {@link #readFile(Reader, InputStream, String, int, int)} with all optional arguments being null or invalid.
	 */
	public void readFile(InputStream inStream, int format) throws IOException, SGFReadError {
		readFile((Reader) null, inStream, null, format, 0);
	}

	/**
	 * Delegate to {@link #readFile(Reader, InputStream, String, int, int)} with all optional arguments being null or invalid.
	 */
	public void readFile(InputStream inStream, int format, int maxNodes) throws IOException, SGFReadError {
		readFile((Reader) null, inStream, null, format, maxNodes);
	}
	
	/**
	 * Delegate to {@link #readFile(InputStream)}.
	 */
	public void readFile(byte[] in) throws IOException, SGFReadError {
		readFile(new ByteArrayInputStream(in));
	}
    
	/**
	 * Read the given file. The file is remembered as the location of this SGFFile if it was
	 * read as SGF without errors to show.
	 */
	public void readFile(File f, String cs, int maxNodes) throws FileNotFoundException, IOException, SGFReadError {
		InputStream inStream = null;
		FileInputStream fis = null;
		// The extension only forces NGF or GIB; any other name is parsed with format detection.
		int extType = getReadType(f.getName());

		try {
			fis = new FileInputStream(f);

            /*
             * Optimize file access by adding a buffer to an unbuffered file reader.
             */
            inStream = new BufferedInputStream(fis, 1024);
            
            int format = readFile((Reader) null, inStream, cs, extType, maxNodes);
            // showErrors counts only mandatory messages, so warnings alone do not stop the file
            // from being remembered. For other formats the location is left as it was.
            if(!showErrors()) {
    			/*
    			 * Only an SGF file read without errors keeps its file location.
    			 */
    			if(format == SGFFile.FORMAT_SGF) setFile(f);
            }
		}
		finally {
			if(inStream != null) {
				inStream.close();
			}
			// Closed separately so the file handle is released even if wrapping it failed; a
			// second close of the stream has no effect.
			if(fis != null) {
				fis.close();
			} 
		}
	}

	/**
	 * Delegate to {@link #readFile(File, String, int)} with all optional arguments being null or invalid.
	 */
	public void readFile(File f) throws FileNotFoundException, IOException, SGFReadError {
		readFile(f, null);
	}

	/**
	 * Delegate to {@link #readFile(File, String, int)} with no node limit.
	 */
	public void readFile(File f, String cs) throws FileNotFoundException, IOException, SGFReadError {
		readFile(f, cs, 0);
	}

	/**
	 * Delegate to {@link #readFile(Reader)} reading from the given characters.
	 */
	public void readFile(CharSequence seq) throws IOException, SGFReadError {
        readFile(new StringReader(seq.toString()));
    }	
	
    public void setUri(String u) {
        try {
        	setUri(new URI(u));
		} catch (URISyntaxException e) {
			// An unparseable string clears both the File and the URI instead of throwing.
			setUri((URI) null);
		}
    }

    public void setUri(URI u) {
    	File f = null;
    	
        // Only file: URIs yield a File; for other schemes getFile() returns null.
        if(u != null && "file".equals(u.getScheme())) {
        	f = new File(u.getPath());
        }
    	setLocation(f, u);
    }

    public void setFile(File f) {
    	// Setting a File clears any stored URI.
    	setLocation(f, null);
    }
    
    private void setLocation(File f, URI u) {
    	File oldValue = file;
    	file = f;
    	uri = u;
    	// The event carries only the File, so a URI change that keeps the same non-null File fires
    	// nothing.
    	firePropertyChange(PROPERTY_FILE, oldValue, file);    	
    }
    
    public void setGame(Game[] game) {
    	// The previous games are detached first, so they stop reporting into this file. Games
    	// passed again are detached here and attached again below.
    	if(this.games != null) {
    		for(Game g : games) {
    			g.removePropertyChangeListener(modhandler);
    			g.removeGameChangeListener(changeListener);
    			g.setSGFFile(null);
    		}
    	}
    	
		Game[] oldValue = this.games;
    	this.games = game;
    	if(this.games == null) {
    		// Null means a default single 19x19 game.
    		this.games = new Game[] {new Game(19,19)};
    	}
    	gameInxMap.clear();
    	
    	// All cached counters are dropped because game indices may have shifted.
    	counters = new DiagramFileCounters[this.games.length];
		for(int ct = 0; ct < this.games.length; ct++) {
			Game g = this.games[ct];
			// Elements must be non-null; the assert only runs with assertions enabled.
			assert(g != null);

			gameInxMap.put(g, ct);
			
			g.setSGFFile(this);
			g.addPropertyChangeListener(modhandler);
			g.addGameChangeListener(changeListener);
		}

		// A newly set modified game marks the file modified; the flag is never cleared here.
		gameModifiedStatusUpdate();
    	
    	// The new value is the argument as given, so it is null when the default game was created.
    	firePropertyChange(PROPERTY_GAME, oldValue, game);
    }

    /*
     * Drop the cached diagram counters from the changed game onward, since they build on each other.
     */
    void gameChanged(Game g) {
    	int inx = getGameIndex(g);
		if(inx < 0) return;
    	// Counters always form a contiguous prefix, see getDiagramCounter, so stopping at the
    	// first null clears every existing counter from inx onward.
    	for(; inx < counters.length && counters[inx] != null; inx++) {
    		counters[inx] = null;
    	}
    }

    /**
     * Returns the diagram counters for a game, creating any missing counters of the preceding games first.
     */
    public DiagramFileCounters getDiagramCounter(int inx) {
		// Each counter is chained to the one before it. Asking for index 3 when only 0 exists
		// creates 1, 2 and 3 in that order.
		if(counters[inx] == null) {
			DiagramFileCounters last = null;
			for(int ct = 0; ct <= inx; ct++) {
				DiagramFileCounters c = counters[ct];
				if(c == null) {
					c = new DiagramFileCounters(last, getGame(ct));
					counters[ct] = c;
				}
				
				last = c;
			}
		}
		return counters[inx];
    }

    /**
     * Inserts a list of games into the current list of games.
     * 
     * @param startPos	Insert games into this position in the list
     * @param source	The games to be inserted
     */
    public void editInsertGames(int startPos, Game[] source) {
    	Game[] g = games;
    	Game[] gg = new Game[g.length + source.length];
    	// startPos must be within 0..length. With 3 games, startPos 1 and 2 source games, the
    	// result is g0, s0, s1, g1, g2.
    	System.arraycopy(g, 0, gg, 0, startPos);
    	System.arraycopy(source, 0, gg, startPos, source.length);
    	System.arraycopy(g, startPos, gg, startPos + source.length, g.length - startPos);
    	
    	// The flag is set before setGame, so its status update returns early.
    	setModified(true);
    	setGame(gg);
    }
    
    public void editDeleteGames(int[] index) {
    	boolean[] del = new boolean[getGameCount()];
    	
    	for(int ct = 0; ct < index.length; ct++) {
    		// Indices past the end are ignored and duplicates are harmless; a negative index
    		// throws.
    		if(index[ct] < del.length) del[index[ct]] = true;
    	}
    	
    	// With 4 games and index {1, 3, 7}, games 0 and 2 remain.
    	int iPos = 0, newCount = 0;
    	
    	for(int ct = 0; ct < del.length; ct++) {
    		if(!del[ct]) newCount++;
    	}
    	
    	Game[] gg = new Game[newCount];
    	iPos = 0;
    	for(int ct = 0; ct < getGameCount(); ct++) {
    		if(!del[ct]) gg[iPos++] = getGame(ct);
    	}
    	
    	setModified(true);
    	setGame(gg);
    }
    
    public void editReorderGames(int[] index) {
    	Game[] gg = new Game[getGameCount()];
    	for(int ct = 0; ct < gg.length; ct++) {
    		// index[ct] is the new position of game ct and must be a permutation of 0..n-1. With
    		// index {2, 0, 1}, game 0 moves to 2, game 1 to 0 and game 2 to 1.
    		gg[index[ct]] = getGame(ct);
    	}
    	
    	setModified(true);
    	setGame(gg);
    }
    
    /**
     *  Update the modification state of the file to the newModifyState.
     *  If the new state is unmodified (false) the state of all contained games is cleared as well;
     *  setting it to true leaves the games' state unchanged.
     * 
     * @param newModifyState
     * 
     * @see Game#setModified(boolean)
     * @see Game#isModified()
     */
    public void setModified(boolean newModifyState) {
    	boolean oldValue = modified;
    	this.modified = newModifyState;
    	
    	// Clearing also clears every game, but setting true leaves the games' state as is.
    	if(!newModifyState) {
	    	for(int ct = 0; ct < getGameCount(); ct++) {
	    		Game g = getGame(ct);
	    		g.setModified(false);
	    	}
    	}

		// Equal Boolean values fire no event, so setting an unchanged state is silent.
		firePropertyChange(PROPERTY_MODIFIED, Boolean.valueOf(oldValue), Boolean.valueOf(modified)); 
    }
	
	/**
	 * Commit pending changes of all contained games.
	 */
	public void commitChanges() {
		for(int ct = 0; ct < getGameCount(); ct++) {
			Game g = getGame(ct);
			g.commitChanges();
		}
	}
	
	/**
	 * Create a String representation of the <i>Collection</i> that makes up this file, with the
	 * SGF of the games separated by newlines.
	 * 
	 * @return A String representation of the SGF Collection
	 * 
	 * @see #write(OutputStream)
	 */
	public String getSGF() {
		StringBuilder sb = new StringBuilder();
		
		for(int ct = 0; ct < getGameCount(); ct++) {
			// Newlines go only between games; zero games give an empty string.
			if(ct > 0) sb.append("\n");
			Game g = getGame(ct);
			sb.append(g.getSGF());
		}
		return sb.toString();
	}
	
	/**
	 * Write all games in SGF format to the given stream. The stream is flushed but not closed.
	 * 
	 * @param out An <b>open</b> OutputStream.
	 * @param conf	optional I/O configuration; if null, the configuration of each game is used.
	 * 
	 * @throws IOException  Used to indicate that an I/O error has occurred.
	 * 
	 * @see #getSGF()
	 */
	public void write(OutputStream out, GameIOConfig conf) throws IOException {
		Writer wrt = null;
		
		try {
			wrt = new SGFOutStream(out);
			
			SGFWriter writer = new SGFWriter();

			for(int ct = 0; ct < getGameCount(); ct++) {
				Game g = getGame(ct);
				// A given conf overrides the configuration of every game written.
				writer.writeGame(wrt, g.writeGame(), conf != null ? conf : g.getConfig());
			}
		}
		finally {
			// Flushed, not closed; the caller owns out, and the flush pushes buffered characters
			// into it.
			if(wrt != null) wrt.flush();
		}
	}
	
	/**
	 * 
	 * Delegate to {@link #write(OutputStream, GameIOConfig)} with no config
	 */
	public void write(OutputStream out) throws IOException {
		write(out, null);
	}
	
	/**
	 * Write the contents to a byte array
	 * @return the written SGF data
	 * @throws IOException
	 * 
	 * @see #write(OutputStream, GameIOConfig)
	 */
	public byte[] write() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, null);
		out.flush();
		return out.toByteArray();
	}
	
	/**
	 * Write the SGF file to the given File.
	 * 
	 * @param f	The file to write to.
	 * @param newName	flags if we should treat this as a new file (Save As). If so, the file is stored as the
	 * location and the modified state is cleared after a successful write.
	 * @param conf	optional configuration for I/O that override settings on the contained games written.
	 * 
	 * @throws IOException
	 */
	public void writeFile(File f, boolean newName, GameIOConfig conf) throws IOException {
		try (OutputStream outStream = new BufferedOutputStream(new FileOutputStream(f), 1024)) {
			write(outStream, conf);
			outStream.flush();
			// A plain save (newName false) leaves the modified state and the location untouched.
			if(newName) {
				/*
				 * Now the game is safely on disk so it can be considered unmodified.
				 */
				setModified(false);
				setFile(f);
			}
		}
	}
	
	/**
	 * 
	 * Delegate to {@link #writeFile(File, boolean, GameIOConfig)} with no config
	 */
	public void writeFile(File f, boolean newName) throws IOException {
		writeFile(f, newName, null);
	}
	
	/**
	 * attempt to write to the current filename. If this succeeds, just return true. If there is no filename don't do anything and
	 * return false. If it fails propagate the exception.
	 * 
	 * @return true if we were able to write it to the file specified by the file property (see {@link #getFile()}
	 * 
	 * @throws IOException If it fails at this point the exception is forwarded to the caller.
	 * 
	 * @see #writeFile(File, boolean, GameIOConfig)
	 * @see #getFile()
	 * 
	 */
	public boolean writeFile() throws IOException {
		File f = getFile();
		if(f == null) return false;
		
		writeFile(f, false);
		// The data is now on disk at its own location, so it is unmodified.
		setModified(false);
		return true;
	}
	
	/**
	 * Removes a PropertyChangeListener from the listener list. This removes a
	 * PropertyChangeListener that was registered for all properties.
	 * 
	 * @param listener  the PropertyChangeListener to be removed
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChange().removePropertyChangeListener(listener);
	}
	
	/**
	 * Removes a PropertyChangeListener for a specific property.
	 * 
	 * @param propertyName  the name of the property the listener is removed for
	 * @param listener  the PropertyChangeListener to be removed
	 */
	public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getPropertyChange().removePropertyChangeListener(propertyName, listener);
	}
	
	/**
	 * The limit counts all collected entries, not only warnings.
	 */
	public static final int WARNING_COLLECT_LIMIT = 200;
	protected transient PropertyChangeSupport propertyChange;
	
}
