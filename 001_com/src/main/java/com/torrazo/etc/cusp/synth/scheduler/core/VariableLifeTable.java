package com.torrazo.etc.cusp.synth.scheduler.core;

import com.torrazo.etc.cusp.common.exceptions.CuspError;
import com.torrazo.etc.cusp.common.exceptions.CuspInternalError;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableSSAEntry;
import com.torrazo.etc.cusp.synth.scheduler.model.IVariableLife;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Table of rows (time slots) by columns (locations); each cell records the variable held at that
 * location in that slot and its remaining and total reads.
 */
public class VariableLifeTable implements IVariableLife
{
  private CuspLogger _log;  //!< Obligatory logger;
  private Cell[][] _VLT;
  /** key = FULocation, value = Integer (*col) */
  private Hashtable _locationToColumn;
  /** key = Integer (*col), value = FULocation */
  private Hashtable _columnToLocation;
  /** key = SymbolTableSSAEntry (var), value = FULocation */
  private Hashtable _varToLocation;
  private int _noRows, _noCols;

  private final boolean verbose = false;

  public VariableLifeTable(Set locationSet, int maxTimeSlots)
  {
    _log = CuspLogger.getLogger("com.torrazo.etc.cusp.synth");

    // one row more than maxTimeSlots: rows 0 .. maxTimeSlots
    _noRows = maxTimeSlots + 1;
    _noCols = 0;

    // Initialize the col-location mappings
    _locationToColumn = new Hashtable();
    _columnToLocation = new Hashtable();
    _varToLocation = new Hashtable();
    Iterator itr = locationSet.iterator();
    // Columns are numbered in the set's iteration order starting at 0.
    while (itr.hasNext())
    {
      Integer intr = new Integer(_noCols);
      FULocation fu = (FULocation) itr.next();
      _locationToColumn.put(fu, intr);
      _columnToLocation.put(intr, fu);
      _noCols++;
    }

    //Initializes the VLT.
    //fill each position with an empty cell
    _VLT = new Cell[_noRows][];
    for (int i = 0; i < _noRows; i++)
    {
      _VLT[i] = new Cell[_noCols];
      for (int j = 0; j < _noCols; j++)
        _VLT[i][j] = new Cell();
    }
  }

  private static class Cell
  {
    /** the variable being stored */
    public SymbolTableSSAEntry var;
    /** reads */
    public int readsLeft;
    /** TotalReads */
    public int totalReads;

    public Cell()
    {
      var = null;
      readsLeft = 0;
      totalReads = 0;

    }

    public Object clone()
    {
      Cell C = new Cell();

      C.var = var;
      C.readsLeft = readsLeft;
      C.totalReads = totalReads;

      return C;
    }
  }

  // locations are returned in column order
  public FULocation[] getLocations()
  {
    Enumeration e = _columnToLocation.keys();
    SortedSet ss = new TreeSet();
    while (e.hasMoreElements())
      ss.add(e.nextElement());
    LinkedList l = new LinkedList();
    Iterator itr = ss.iterator();
    while (itr.hasNext())
    {
      Integer intr = (Integer) itr.next();
      FULocation fu = (FULocation) _columnToLocation.get(intr);
      l.add(fu);
    }
    return (FULocation[]) l.toArray(new FULocation[l.size()]);
  }

  // returns the variables held at the given time slot
  //* including null values
  public SymbolTableSSAEntry[] getLiveVars(int timeStep)
  {

    // Only this getter tolerates a missing table; the others go straight to the slot check.
    if (_VLT == null)
    {
      // no table: return an empty array
      return new SymbolTableSSAEntry[0];
    }
    _checkForErrors(timeStep);

    Cell[] c = _VLT[timeStep];
    SymbolTableSSAEntry[] v = new SymbolTableSSAEntry[c.length];

    for (int i = 0; i < c.length; i++)
      v[i] = c[i].var;

    return v;
  }

  public int[] getReadsLeft(int timeStep)
  {
    _checkForErrors(timeStep);

    Cell[] c = _VLT[timeStep];
    int[] ints = new int[c.length];

    for (int i = 0; i < c.length; i++)
      ints[i] = c[i].readsLeft;

    return ints;
  }

  public int[] getTotalReads(int timeStep)
  {
    _checkForErrors(timeStep);

    Cell[] c = _VLT[timeStep];
    int[] ints = new int[c.length];

    for (int i = 0; i < c.length; i++)
      ints[i] = c[i].totalReads;

    return ints;
  }

  /**
   * Get the live var for a particular location and time slot
   */
  public SymbolTableSSAEntry getLiveVar(FULocation loc, int timeStep)
  {
    _checkForErrors(loc, timeStep);

    Integer cn = (Integer) _locationToColumn.get(loc);
    return _VLT[timeStep][cn.intValue()].var;
  }

  public int getReadsLeft(FULocation loc, int timeStep)
  {
    _checkForErrors(loc, timeStep);

    Integer cn = (Integer) _locationToColumn.get(loc);
    return _VLT[timeStep][cn.intValue()].readsLeft;
  }

  public int getTotalReads(FULocation loc, int timeStep)
  {
    _checkForErrors(loc, timeStep);

    Integer cn = (Integer) _locationToColumn.get(loc);
    return _VLT[timeStep][cn.intValue()].totalReads;
  }

  // insert the SSA variable var at location loc;

  public void writeVar(SymbolTableSSAEntry var, int totalReads, FULocation loc, int timeStep)
  {

    _checkForErrors(var);
    _checkForErrors(loc, timeStep);
    // The map is updated before the table, and a second write of the same variable is only logged
    // by the check above, so the variable's last written location wins.
    _varToLocation.put(var, loc);
    int cn = ((Integer) _locationToColumn.get(loc)).intValue();
    // variable currently held here; only cells still holding it are overwritten
    SymbolTableSSAEntry overWrittenVar = _VLT[timeStep][cn].var;

    // The write extends from timeStep to the last row, e.g. writing at slot 3 in a 6-row table
    // fills rows 3..5 unless a different variable is met first.
    for (int i = timeStep; i < _noRows; i++)
    {
      // Stops at the first cell holding a different variable, so a write only replaces the run of
      // cells that still held the same variable as the starting cell; later values are left
      // intact.
      if (_VLT[i][cn].var != overWrittenVar)
        return;

      else
      {
        _VLT[i][cn].var = var;
        _VLT[i][cn].totalReads = totalReads;
        _VLT[i][cn].readsLeft = totalReads;
      }
    }
  }

  /**
   * Simpler read for variable
   *
   * The variable is read starting at
   * time step timeStep + 1.
   *
   */
  public void readVar(SymbolTableSSAEntry var, int timeStep)
  {
    // Only this overload throws for an unknown variable; the location-taking overload depends on
    // the table contents instead.
    if (_varToLocation.get(var) == null)
    {
      String msg = "Variable " + var.getEntryName() + " does not exist in the variable life table";
      _log.upset(msg);
      throw new CuspError(msg);
    }

    FULocation l = (FULocation) _varToLocation.get(var);

    // just call the more sophisticated read statement
    readVar(var, l, timeStep);
  }

  /**
   * Version of reading variable that takes a location
   *
   * The variable is read starting at
   * time step timeStep + 1.
   *
   */
  public void readVar(SymbolTableSSAEntry var, FULocation loc, int timeStep)
  {
    // The checks only log a variable that is absent at timeStep; the decrement loop then stops at
    // the first row not holding it.
    _checkForErrors(var, loc, timeStep);

    int cn = ((Integer) _locationToColumn.get(loc)).intValue();

    // since we are inserting a load, keep decrementing readsLeft fields

    for (int i = timeStep + 1; i < _noRows; i++)
    {
      if (_VLT[i][cn].var != var)
      {
        // the variable being looked for does not exist 
        return;
      }
      else
        _VLT[i][cn].readsLeft--;
    }
  }

  // Checking for error functions
  //checking for errors in location

  private void _checkForErrors(FULocation aLoc, int aTimeSlot)
  {
    // check for null
    if (aLoc == null)
    {
      String msg = "Location is null";
      _log.upset(msg);
    }

    // check for validiy 
    if (_locationToColumn.get(aLoc) == null)
    {
      String msg = "Location does not exist in the usage table.";
      _log.upset(msg);
    }
    // before you leave check for time slot errors
    _checkForErrors(aTimeSlot);

  }

  /**
   * The only check that throws on its own; valid slots are 0 .. _noRows - 1.
   */
  private void _checkForErrors(int aTimeSlot)
  {
    // check for the existence of time slot
    if ((aTimeSlot >= _noRows) || (aTimeSlot < 0))
    {
      String msg =
        "Time slot " + aTimeSlot + " is out of 0 to " + (_noRows - 1) + " range.";
      _log.upset(msg);
      throw new CuspError(msg);
    }
  }

  /**
   * A variable already in the table is logged, not rejected; the write goes ahead.
   */
  private void _checkForErrors(SymbolTableSSAEntry var)
  {
    // check if variable is already in there
    FULocation fuLocation = (FULocation) _varToLocation.get(var);
    if (fuLocation != null)
    {
      SymbolTableFUEntry boundFu = var.getVar().getBoundFU();
      String bindingSite;

      if(boundFu != null) {
        bindingSite = boundFu.getEntryName();
      } else {
        bindingSite = fuLocation.getFU().getTypeName();
      }

      String msg = "Variable " + var.getEntryName() +
              " bound to " + bindingSite + "  already exists in the variable life table" +
              " (" + var.getVar().getQualifiedName() + ")";
      _log.upset(msg, var.getLocation());
    }
  }

  private void _checkForErrors(SymbolTableSSAEntry var, FULocation aLoc, int timeStep)
  {
    //checking first the location and the time slot
    _checkForErrors(aLoc, timeStep);

    int cn = ((Integer) _locationToColumn.get(aLoc)).intValue();
    //if variable does not exist for write operation (timeStep)
    if (_VLT[timeStep][cn].var != var)
    {
      StringBuffer errMsg = new StringBuffer("Variable ");
      errMsg.append(var.getEntryName());
      errMsg.append(" does not exist in location ");
      errMsg.append(aLoc.getId());
      errMsg.append(" at time ");
      errMsg.append(timeStep);
      errMsg.append(": Location contains variable ");
      if (_VLT[timeStep][cn].var == null)
      {
        errMsg.append("null");
      }
      else
      {
        errMsg.append(_VLT[timeStep][cn].var.getEntryName());
      }
      errMsg.append(" instead");
      _log.upset(errMsg.toString());
    }

    if (_VLT[timeStep][cn].readsLeft == 0)
    {
    }
  }

  private void _printVltForLocation(int timeStep, int cn)
  {
    // Prints rows 0 through timeStep inclusive for one column.
    for (int i = 0; i <= timeStep; i++)
    {
      StringBuffer s = new StringBuffer("Time step: ");
      s.append(i);
      s.append(" ");
      if (_VLT[i][cn].var == null)
      {
        s.append("null");
      }
      else
      {
        s.append(_VLT[i][cn].var.getEntryName());
      }
      s.append("/");
      s.append(_VLT[i][cn].readsLeft);
      s.append(")");
      _log.fine(s.toString());
    }
  }

  public int getNumberOfTimeSteps()
  {
    return _noRows;
  }

  public IVariableLife copyTimeSlots(int tFrom, int tTo)
  {
    // Built with no locations and zero slots, then every field is replaced, so the constructor's
    // table is discarded.
    VariableLifeTable vlt = new VariableLifeTable(new HashSet(), 0);
    vlt._locationToColumn = (Hashtable) _locationToColumn.clone();
    vlt._columnToLocation = (Hashtable) _columnToLocation.clone();
    vlt._varToLocation = (Hashtable) _varToLocation.clone();

    // The copy keeps the full row count of this table, not tTo - tFrom + 1.
    vlt._noRows = _noRows;
    vlt._noCols = _noCols;
    vlt._VLT = new VariableLifeTable.Cell[_noRows][];

    for (int i = 0; i < _noRows; i++)
    {
      // Row i of the copy takes source row i + tFrom; rows past tTo - tFrom or outside the source
      // become empty cells, e.g. tFrom=2, tTo=4 copies rows 2..4 into rows 0..2.
      int t = i + tFrom;
      vlt._VLT[i] = new VariableLifeTable.Cell[_noCols];

      if ((i < 0) ||
              (i > (tTo - tFrom)) ||
              (t < 0) ||
              (t >= _VLT.length))
      {
        for (int j = 0; j < _noCols; j++)
        {
          vlt._VLT[i][j] = new Cell();
        }
      }
      else
      {
        for (int j = 0; j < _noCols; j++)
        {
          // Cells are cloned so the copy's read counts change independently; the variable entries
          // themselves are shared.
          vlt._VLT[i][j] = (Cell) _VLT[t][j].clone();
        }
      }
    }

    return vlt;
  }

  /**
   * Resize variable life table to a new size.
   *
   * If the table is being expanded, then add
   * new rows of empty cells.
   *
   * If table is being shrunk remove rows.
   */
  public void setTimeSlots(int size)
  {
    // A size smaller than _noRows drops the trailing rows.
    Cell newVLT[][] = new Cell[size][];

    for (int t = 0; t < size; t++)
    {

      if (t < _noRows)
      {
        // if row exists then copy
        newVLT[t] = _VLT[t];

      }
      else
      {
        // need to expand the table
        newVLT[t] = new Cell[_noCols];
        for (int c = 0; c < _noCols; c++)
          newVLT[t][c] = new Cell();
      }

    } // for

    _VLT = newVLT;
    _noRows = size;

  }

  /**
   * add a new location to the table and add
   * a column to all rows
   */
  public void addLocation(FULocation res)
  {
    int n = _noCols;
    // New column index is the old column count, keeping columns contiguous from 0 to _noCols - 1.
    _noCols++;

    Integer col = new Integer(n);
    _locationToColumn.put(res, col);
    _columnToLocation.put(col, res);

    for (int row = 0; row < _noRows; row++)
    {
      // recreate the row with the correct number of columns
      Cell[] cells = new Cell[_noCols];

      // Every row is rebuilt one column wider; existing cells keep their column positions.
      for (int c = 0; c < _noCols; c++)
      {
        if (c < n)
        {
          cells[c] = _VLT[row][c];
        }
        else
        {
          cells[c] = new Cell();
        }
      }

      _VLT[row] = cells;
    }
  }

  /**
   * Method add information from another
   * Variable Lifetime Table to this
   * table.
   */
  public void mergeWith(IVariableLife res)
  {
    for (int t = 0; t < res.getNumberOfTimeSteps(); t++)
    {
      SymbolTableSSAEntry[] vars = res.getLiveVars(t);
      int[] readsLeft = res.getReadsLeft(t);
      int[] totalReads = res.getTotalReads(t);

      for (int v = 0; v < vars.length; v++)
      {

        if (vars[v] != null)
        {

          // Columns are keyed by the variable's own location, so a location unknown here is added
          // as a new column before the lookup.
          if (_locationToColumn.get(vars[v].getFULocation()) == null)
            addLocation(vars[v].getFULocation());

          Integer col = (Integer) _locationToColumn.get(vars[v].getFULocation());
          _varToLocation.put(vars[v], vars[v].getFULocation());

          // check for correct number of rows
          if (t >= _noRows)
            setTimeSlots(t + 1);

          // if empty for this time and value record variable
          if (_VLT[t][col.intValue()] == null ||
                  _VLT[t][col.intValue()].readsLeft == 0)
          {
            _VLT[t][col.intValue()] = new Cell();
            _VLT[t][col.intValue()].readsLeft = readsLeft[v];
            _VLT[t][col.intValue()].totalReads = totalReads[v];
            _VLT[t][col.intValue()].var = vars[v];
          }

          // can't insert a variable that is not complete
          if (readsLeft[v] != 0 &&
                  _VLT[t][col.intValue()].var != vars[v] &&
                  _VLT[t][col.intValue()].readsLeft != 0)
          {
            throw new CuspInternalError("Variable Lifetimes collide while " +
              "trying to merge Variable Lifetime tables " +
              "(var " + vars[v].getEntryName() + ", reads " + _VLT[t][col.intValue()].readsLeft + "/" + readsLeft[v] + ")");
          }
        }
      }

    } // for

  }

  public boolean clashesWith(IVariableLife res, Collection excludeVars)
  {
    int steps = res.getNumberOfTimeSteps();

    if (getNumberOfTimeSteps() > steps)
      steps = getNumberOfTimeSteps();

    for (int s = 0; s < steps; s++)
    {
      SymbolTableSSAEntry[] a_live = new SymbolTableSSAEntry[0];
      int[] a_reads = new int[0];

      if (s < res.getNumberOfTimeSteps())
      {
        a_live = res.getLiveVars(s);
        a_reads = res.getReadsLeft(s);
      }

      SymbolTableSSAEntry[] b_live = new SymbolTableSSAEntry[0];
      int[] b_reads = new int[0];

      if (s < getNumberOfTimeSteps())
      {
        b_live = getLiveVars(s);
        b_reads = getReadsLeft(s);
      }

      for (int a = 0; a < a_live.length; a++)
      {
        // Only entries with reads still pending count, so a variable with readsLeft 0 never
        // clashes.
        if (a_reads[a] > 0)
        {
          for (int b = 0; b < b_live.length; b++)
          {
            if (b_reads[b] > 0)
            {
              // A clash is the same variable entry live with pending reads in both tables at one
              // slot, found in any pair of columns.
              if (a_live[a] == b_live[b])
              {
                // Variables in excludeVars may be live in both tables without being reported.
                if (excludeVars.contains(a_live[a]))
                {
                }
                else
                {
                  return true;
                }
              }
            }
          }
        }
      }
    }

    return false;
  }

}
