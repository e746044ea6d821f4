/*
 * Process-wide record, keyed by source line and column, of where if-conversion succeeded and of
 * the error message for each place it failed. Callers obtain the single instance, created lazily
 * on first request, and share both maps through it.
 */
package com.torrazo.etc.cusp.analysis.controlflow;

import java.util.HashSet;
import java.util.TreeMap;

public class IfConversionInfo{

  private static IfConversionInfo _instance = null;
  private TreeMap<Integer,TreeMap<Integer,String>> _locToErrorMsg;
  private TreeMap<Integer, HashSet<Integer>> _successRecord;

  private IfConversionInfo(){
    _locToErrorMsg = new TreeMap<Integer,TreeMap<Integer,String>>();
    _successRecord = new TreeMap<Integer,HashSet<Integer>>();
  }

  public static IfConversionInfo instance(){
    if(null == _instance){
      _instance = new IfConversionInfo();
    }
    return _instance;
  }

  /**
   * Adds the column to the line's set, creating the set on first use; repeated columns collapse in
   * the set.
   */
  public void recordSuccess(int lineNo, int columnNo){
    HashSet<Integer> columnNums = _successRecord.get(lineNo);
    if(columnNums == null){
      columnNums = new HashSet<Integer>();
    }
    columnNums.add(columnNo);
    _successRecord.put(lineNo, columnNums);
  }

  public void recordFailure(int lineNo, int columnNo, String errorMsg){
    TreeMap<Integer,String> colToMsg;
    if(_locToErrorMsg.get(lineNo) == null){
      colToMsg = new TreeMap<Integer, String>();
      _locToErrorMsg.put(lineNo, colToMsg);
    }else{
      colToMsg = _locToErrorMsg.get(lineNo);
    }
    colToMsg.put(columnNo, errorMsg);
  }

  /**
   * Returns failure messages sorted by column, or null if the line has none.
   */
  public TreeMap<Integer, String> getErrorMsgs(int line){
      return _locToErrorMsg.get(line);
  }

  /**
   * The column is not consulted: any recorded success on the line gives true.
   */
  public boolean isIfConverted(int line, int column){
    if(_successRecord.get(line) != null){
      return true;
    }else{
      return false;
    }
  }

}
