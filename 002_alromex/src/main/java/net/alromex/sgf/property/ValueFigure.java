/*
 * Stores the diagram settings attached to a game tree node. These are whether a new figure starts
 * here, which board points or the whole board are shown, a restart move number, number display
 * flags, and capture and past-move options. The title and export name live in the inherited text
 * values. applyValue passes the move number, figure node, title and export name to a Diagram, and
 * applyBounds separately turns the visible area into print bounds. visibleArea is a cache built
 * from the view.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SettingStorage;
import net.alromex.sgf.board.BoardView;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramElements;

public class ValueFigure extends ValueTextBase {

    private boolean fieldStartFigure;
    private DiagramElements elements;
    
    /**
     * Each BoardView is used here only for its position; null means no point area was chosen.
     */
    private BoardObjectArray<BoardView> fieldView;
    private boolean fieldShowWholeBoard;
    /**
     * Cache derived from fieldView. It must be reset to null whenever fieldView changes or the
     * board is transformed.
     */
    private BoardArea visibleArea;
    
    /**
     * Null leaves move numbering alone; any value makes applyValue restart the diagram's numbering
     * at it.
     */
    private Integer fieldNewNumber;
    private boolean showNumbers;
    private boolean scaleNumbers;
    
    private boolean removeCaptured;
    
    /** Do not show any stone labeling. */
    public static final int SGF_PRINT_NUMBER_NONE=0;
    /** Show stone labeling without scaling the numbers. */
    public static final int SGF_PRINT_NUMBER_ASIS=1;
    /** Show stone labeling with scaled numbers. */
    public static final int SGF_PRINT_NUMBER_MOD=2;
    
    private boolean includePastToDiagram;
    private Integer includePastMoves;
    
    // These fields are "export settings"
    private final static String title_id="FGt";
    private final static String export_id="EXid";
    
    /**
     * These defaults count as empty in isEmpty: no start figure, no view, no new number, and
     * numbers shown and scaled, which is SGF_PRINT_NUMBER_MOD.
     */
    public ValueFigure() {
      super(false);
      
      fieldStartFigure=false;
      elements=null;
      
      fieldNewNumber=null;
      showNumbers=true;
      scaleNumbers=true;
      
      removeCaptured=false;
      
      fieldView=null;
      fieldShowWholeBoard=false;
      visibleArea=null;
      
      includePastToDiagram=false;
      includePastMoves=null;
    }

    public ValueFigure(boolean newFigure) {
        super(false);
        
        fieldStartFigure= false;
        elements= null;

        fieldNewNumber= null;
        showNumbers= true;
        scaleNumbers= true;

        removeCaptured= false;
        
        fieldView= null;
        fieldShowWholeBoard= false;
        visibleArea= null;

        includePastToDiagram= false;
        includePastMoves= null;
        
        // Called last so that a true flag also adds the empty title and export-name entries.
        setStartFigure(newFigure);
    }
    
    @Override
    public Object clone() {
      // super.clone copies fields shallowly, so the view and elements references are then replaced
      // with the results of cloneArray and clone instead of pointing at this object's.
      ValueFigure val=(ValueFigure)super.clone();

      val.fieldView=val.cloneArray(fieldView);

      if (elements!=null) val.elements=(DiagramElements)elements.clone();

      return val;
    }

    public boolean treeDataChanges() {
      return true;
    }

    public int getPrintNumbersSGF() {
      // Numbers off gives NONE whatever scaleNumbers holds; numbers on gives MOD with scaling and
      // ASIS without.
      if (!showNumbers) return SGF_PRINT_NUMBER_NONE;
      if (isScaleNumbers()) return SGF_PRINT_NUMBER_MOD;

      return SGF_PRINT_NUMBER_ASIS;
    }

    public boolean getShowWholeBoard() {
      return fieldShowWholeBoard;
    }

    public boolean isStartFigure() {
      return fieldStartFigure;
    }

    public BoardObjectArray<BoardView> getView() {
      return fieldView;
    }
    
    public BoardArea getVisibleArea() {
      // Built lazily from the position of each view element and kept until setView, merge or
      // transformExtra reset it; stays null while there is no view.
      if (visibleArea==null && fieldView!=null) {
          ArrayList<BoardPosition> pos=new ArrayList<BoardPosition>();
          
          BoardObjectArray<BoardView> arr=getView();
          if (arr!=null) {
            for(BoardView b: arr) {
                pos.add(b.getPosition());
            }
          }
          visibleArea=new ComplexArea(pos);
      }
      return visibleArea;
    }
    
    public void setVisibleArea(BoardArea area) {
        // Going through setViewedPoints and setView clears the cache, so the area is rebuilt from
        // the new points; a null area clears the view.
        setViewedPoints((area!=null ? area.getPointSet() : null));
        
    }

    public void setPrintNumbersSGF(int printNumbers) {
      // NONE only switches numbers off and leaves scaleNumbers as it was; ASIS turns scaling off
      // and any other value turns it on, e.g. 2 gives shown and scaled.
      if (printNumbers==SGF_PRINT_NUMBER_NONE) {
        showNumbers=false;
      } else {
        showNumbers=true;
        setScaleNumbers(printNumbers!=SGF_PRINT_NUMBER_ASIS);
      }
    }

    public void setShowWholeBoard(boolean showWholeBoard) {
      fieldShowWholeBoard=showWholeBoard;
    }

    public void setStartFigure(boolean startFigure) {
      fieldStartFigure=startFigure;
      
      // TODO These must be moved to SGF control
      if (startFigure) {
        // Entries already present are kept, so a title survives a repeated true; false deletes
        // both, after which getDiagramTitle and getExportName return null.
        if (!getTextValues().containsKey(title_id)) getTextValues().put(title_id,"");
        if (!getTextValues().containsKey(export_id)) getTextValues().put(export_id,"");
      } else {
        getTextValues().remove(title_id);
        getTextValues().remove(export_id);
      }
    }

    /** Sets the view for the node. */
    public void setView(BoardObjectArray<BoardView> view) {
      fieldView=replaceBoardObjectArray(fieldView,view);
      // The cached area was built from the old view.
      visibleArea=null;
    }

    @Override
    public FamilyDef getFamily() {
      return FamilyFigure.getFamilyFigure();
    }

    /**
     * removeCaptured, the past-move settings and elements are not part of this test, so a value
     * differing only in those still counts as empty.
     */
    @Override
    public boolean isEmpty() {
      // The flags, view and numbers are not text values, so they count as content too.
      return !fieldStartFigure && fieldView==null && !fieldShowWholeBoard && fieldNewNumber==null
          && getPrintNumbersSGF()==SGF_PRINT_NUMBER_MOD && super.isEmpty();
    }

    /**
     * This and the other accessors that go through getElements create default elements on first
     * call, even when only reading, and saveOptions then writes them.
     */
    public boolean isPrintTitle() {
      return getElements().isTitle();
    }

    public void setPrintTitle(boolean printTitle) {
      getElements().setTitle(printTitle);
    }
    
    public boolean isAddMoveRange() {
      return getElements().isAddMoveRange();
    }
    
    public void setAddMoveRange(boolean addRange) {
      getElements().setAddMoveRange(addRange);
    }    
    
    public boolean isPrintCoordinates() {
      return getElements().isCoordinates();
    }
    
    public void setPrintCoordinates(boolean printCoordinates) {
      getElements().setCoordinates(printCoordinates);
    }
    
    public boolean isRemoveCaptured() {
      return removeCaptured;
    }
    
    public void setRemoveCaptured(boolean remove) {
      removeCaptured=remove;
    }
    
    public boolean isIncludePastToDiagram() {
      return includePastToDiagram;
    }
    
    public void setIncludePastToDiagram(boolean inc) {
      includePastToDiagram=inc;
    }

    public Integer getIncludePastMoves() {
      return includePastMoves;
    }
    
    public void setIncludePastMoves(Integer inc) {
      includePastMoves=inc;
    }

    public String getDiagramTitle() {
      // Null means this node does not start a figure; an empty string means it does but has no
      // title.
      if (!isStartFigure()) return null;
      
      String val=getTextValues().get(title_id);
      if (val==null) return "";
      
      return val;
    }

    public void setDiagramTitle(String diagramTitle) {
      // Ignored unless this is a start figure, so setStartFigure(true) must come first or the
      // title is lost.
      if (!isStartFigure()) return;
      
      getTextValues().put(title_id,diagramTitle);
    }
    
    public String getExportName() {
      if (!isStartFigure()) return null;

      String val=getTextValues().get(export_id);
      if (val==null) return "";
      
      return val;
    }

    public void setExportName(String name) {
      // Like the title, ignored until setStartFigure(true) has run.
      if (!isStartFigure()) return;
      
      getTextValues().put(export_id,name);
    }

    public Integer getNewNumber() {
      return fieldNewNumber;
    }

    public void setNewNumber(Integer newNumber) {
      fieldNewNumber=newNumber;
    }

    public boolean isPrintExceptions() {
      return getElements().isExceptions();
    }
    
    public void setPrintExceptions(boolean printExceptions) {
      getElements().setExceptions(printExceptions);
    }

    public boolean isPrintHCPoints() {
      return getElements().isHcPoints();
    }
    
    public void setPrintHCPoints(boolean printHCPoints) {
      getElements().setHcPoints(printHCPoints);
    }

    public boolean isScaleNumbers() {
      return scaleNumbers;
    }

    public void setScaleNumbers(boolean scaleNumbers) {
      this.scaleNumbers=scaleNumbers;
    }

    public boolean isShowNumbers() {
      return showNumbers;
    }

    public void setShowNumbers(boolean show) {
      showNumbers=show;
    }

    public void setViewedPoints(Collection<BoardPosition> areas) {
      // One BoardView is created per position; a null collection clears the view.
      if (areas!=null) {
        BoardObjectArray<BoardView> v=new BoardObjectArray<BoardView>();
        
        for(BoardPosition pos: areas) {
          BoardView m=new BoardView();
          m.setPosition(pos);
          
          v.add(m);
        }

        setView(v);
      } else {
        setView(null);
      }
    }

    /** Returns the current diagram setting for this node.
     *
     * This will create the settings if they are not set.
     *
     * @return current diagram setting.
     */
    public DiagramElements getElements() {
      if (elements==null) {
        elements=new DiagramElements(1);
      }

      return elements;
    }

    public void setElements(DiagramElements e) {
      // Keeps a clone rather than e itself; e must not be null.
      elements=(DiagramElements)e.clone();
    }
    
  /** Save printing options to a settings storage.
   * 
   * 
   * @param prop settings storage.
   */
  public void saveOptions(SettingStorage prop) {    
    // Besides the elements, only the title, show-numbers flag, new number and capture flag are
    // saved. The title is null when this is not a start figure, and elements never created are
    // removed from storage instead.
    prop.setString("title",getDiagramTitle());
    prop.setBoolean("shownumber",showNumbers);
    prop.setInteger("adjustnumber",getNewNumber());
    prop.setBoolean("removecaptured",removeCaptured);

    if (elements!=null) elements.saveElements("elements",prop); else prop.removeAll("elements");
  }

  /** Load printing options from a settings storage.
   * 
   * @param prop settings storage.
   */
  public void loadOptions(SettingStorage prop) {
    // Current values act as defaults for missing keys. The title is dropped unless this is a start
    // figure, and elements are always replaced by a new object loaded from storage.
    setDiagramTitle(prop.getString("title",getDiagramTitle()));
    showNumbers=prop.isBoolean("shownumber",showNumbers);
    setNewNumber(prop.getInteger("adjustnumber",getNewNumber()));
    removeCaptured=prop.isBoolean("removecaptured",removeCaptured);

    elements=new DiagramElements(1);
    elements.loadElements("elements",prop);
  }
  
  @Override
  public void merge(FamilyValue val) {
      super.merge(val);
      
      ValueFigure fval= (ValueFigure) val;
      
      // Enabling flags are OR-ed while the capture and past-move flags are AND-ed, e.g.
      // removeCaptured true merged with false gives false.
      fieldStartFigure |= fval.fieldStartFigure;
      
      fieldShowWholeBoard |= fval.fieldShowWholeBoard;
      // A whole-board view discards any point view. Otherwise two views are combined by
      // mergeRetain, and when only the other value has a view, its array object is taken over and
      // shared.
      if (fieldShowWholeBoard) {
          fieldView= null;
      } else {
        if ((fieldView!=null) && (fval.fieldView!=null)) {
          mergeRetain(fieldView,fval.fieldView);
        } else
        if (fieldView==null) {
          fieldView= fval.fieldView;
        }
      }
      // The view may have changed above, so the cached area is dropped.
      visibleArea= null;
      
      showNumbers |= fval.showNumbers;
      scaleNumbers |= fval.scaleNumbers;

      removeCaptured &= fval.removeCaptured;

      includePastToDiagram &= fval.includePastToDiagram;
  }
  
  @Override
  public void applyValue(Game game, Node node, Diagram d) {
    // A null new number leaves the diagram's numbering untouched.
    if (getNewNumber()!=null) {
      int num=getNewNumber();
      d.setKeepMoveNumberParity(false);
      d.setNextMoveNumber(num);
    }
    
    // The generation's allow-hide setting decides whether the print area is applied for a figure
    // starting here.
    boolean buildView= d.getGeneration().isAllowHide();
    
    if (isStartFigure()) {
        d.setFigureNode(node);
        d.setPrintAreaApplied(buildView);
        
        d.setDiagramTitle(getDiagramTitle());
        d.setExportName(getExportName());
    }
  }
  
  public void applyBounds(Diagram d) {
      // Whole board takes priority and clears the print bounds; otherwise the visible area becomes
      // the bounds. With neither, bounds already on the diagram are applied again, and with none
      // nothing happens.
      BoardArea view= getVisibleArea();
      
      boolean buildView = d.getGeneration().isAllowHide();
      
      if ((view!=null) || getShowWholeBoard()) {
          if (getShowWholeBoard()) d.setPrintBounds(null); else
          if (view!=null) d.setPrintBounds(view);
          d.applyPrintBounds(buildView);
      } else
      if (d.getPrintBounds()!=null) {
          d.applyPrintBounds(buildView);
      }
      
  }

  /**
   * Left empty: this value undoes nothing on the diagram.
   */
  @Override
  public void clearValue(Game game, Node node, Diagram d) {
  }    
  
  @Override
  public void transformExtra(Game g, BoardTransform trans) {
      // Positions move under the transform, so the cached area is cleared before the inherited
      // transform runs and is rebuilt on next use.
      visibleArea=null;
      super.transformExtra(g, trans);
  }
  
  @Override
  public boolean isTransformExtra() {
      return true;
  }
}
