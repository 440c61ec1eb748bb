/*
 * Holds the settings of one LaTeX export configuration: its name and id, whether board moves are
 * referenced by drawn stones, and raw text placed before and after each diagram title. reset
 * clears the title texts and chooses the name and id from getDefaultValue, and the constructor
 * calls it so every new instance starts from those defaults. The graphic-reference flag is written
 * to and read from a SettingStorage before the superclass options, under the key
 * "graphics.usemoveref".
 */
package alromex.export.latex;

import alromex.export.ExportConfiguration;
import alromex.export.ExportGeneration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

public class LatexConfiguration extends ExportConfiguration {
	
	/**
	 * Always returns 1/0.72, about 1.389.
	 */
	static public float getPixelSize() {
		return 1.0f / 0.72f;
	}
	
    @Override public ExportGeneration getExportGeneration() {
    	return LatexGeneration.getLatexGeneration();
    }
    
    /**
     * Clears both title texts, then sets the name and id; for example a default value of 2 gives
     * the LATEX_CONF_CAP caption followed by "2" and the id "Latex 2".
     */
    public void reset() {
    	super.reset();
		diagramTitlePre = "";
		diagramTitlePost = "";
    	switch (getDefaultValue()) {
		// Value 0 is the only case with a fixed caption and the unnumbered id "Latex".
		case 0:
	    	setName(Utilities.getString("alromex/text/FormatText","LATEX_CONF_DEF_CAP"));
	    	setId("Latex");
	    	break;
		default:
	    	setName(Utilities.getString("alromex/text/FormatText","LATEX_CONF_CAP") + getDefaultValue());
	    	setId("Latex " + getDefaultValue());
	    	break;    	
    	}
    }
    
    /**
     * reset runs after the superclass constructor, so the name and id come from whatever
     * getDefaultValue returns once super(inx) has finished.
     */
    public LatexConfiguration(final int inx) {
    	super(inx);
    	reset();
    }
    
    
    /* --------------------------------------------------------------------- */
	/* ------------------------- Options Handling ------------------------- */
	/* --------------------------------------------------------------------- */
    
    public void saveOptions(SettingStorage prop) {
		prop.setBoolean("graphics.usemoveref", graphicReferences);
    	super.saveOptions(prop);
    }
    
    public void loadOptions(SettingStorage prop) {
		// The current field value is the fallback, so a storage without the key keeps the existing
		// setting.
		graphicReferences = prop.isBoolean("graphics.usemoveref", graphicReferences);
    	super.loadOptions(prop);
    }
    
    
	/**
	 * Builds a fresh configuration for the given index; reset has already run inside its
	 * constructor.
	 */
	public SavedSettings createInitial(final int inx) {    		
		return new LatexConfiguration(inx);
	}
    
    public String getDefaultExtension() {
    	return "tex";
    }
    
    /**
     * One instance of this configuration exists by default.
     */
    public int getDefaultCount() {
    	return 1;
    }
    
    /* --------------------------------------------------------------------- */
	/* --------------------------- Description ---------------------------- */
	/* --------------------------------------------------------------------- */
    
    /** Use graphic references instead of A, B, C references. */
	private boolean graphicReferences = false;
    /** Diagram title pre-text. */
    private String diagramTitlePre = "";
    /** Diagram title post-text. */
    private String diagramTitlePost = "";
    
    /* --------------------------------------------------------------------- */

    public boolean isGraphicReferences() {
        return graphicReferences;
    }
    
    public void setGraphicReferences(boolean gref) {
    	this.graphicReferences = gref;
    }
    
	public String getDiagramTitlePre() {
		return diagramTitlePre;
	}

	public void setDiagramTitlePre(String diagramTitlePre) {
		this.diagramTitlePre = diagramTitlePre;
	}

	public String getDiagramTitlePost() {
		return diagramTitlePost;
	}

	public void setDiagramTitlePost(String diagramTitlePost) {
		this.diagramTitlePost = diagramTitlePost;
	}

}
