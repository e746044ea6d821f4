/*
 * Generates the initial memory contents for the memory function units of each module. A visitor
 * first collects the constant initial values of scalars and arrays from init ops. Each memory's
 * bound variables with a non-zero value are then flattened into a word array at their FU offsets.
 * That array is stored on the FU and, when an output factory is present, written as an Intel HEX
 * file whose name replaces the INIT_FILE parameter.
 */
package com.torrazo.etc.cusp.synth.rf;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.cdfg.core.CdfgVariable;
import com.torrazo.etc.cusp.cdfg.io.DefaultCdfgVisitor;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdge;
import com.torrazo.etc.cusp.cdfg.model.ICdfgEdgeKind;
import com.torrazo.etc.cusp.cdfg.model.ICdfgModule;
import com.torrazo.etc.cusp.cdfg.model.ICdfgOp;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.functionunit.FULocation;
import com.torrazo.etc.cusp.functionunit.FunctionUnit;
import com.torrazo.etc.cusp.language.symboltable.BasicType;
import com.torrazo.etc.cusp.language.symboltable.CdfgArrayType;
import com.torrazo.etc.cusp.language.symboltable.CdfgType;
import com.torrazo.etc.util.NameDecorator;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class CreateHexFile extends ErrorCollectedPass { 

  public void createHex(ICdfg cdfg, OutputStreamFactory osf, String outputName) {
    log.fine("Creating Hex files to Initialise Memories");
    NameDecorator dec = new NameDecorator(true);
    for (ICdfgModule M : cdfg.getModules()) {
      // A fresh visitor per module, so initial values from one module are never looked up for
      // another.
      InitVisitor iv = new InitVisitor();
      iv.visitCdfgModule(M);

      for (FunctionUnit FU : M.getFUs()) {
        if (FU.isMem()) {
          String initFile = FU.findParameter("INIT_FILE").getString();
          // True only when no external file is named; any other INIT_FILE value means that values
          // found below clash with that file.
          boolean createFile = "UNUSED".equals(initFile);

          int DW = FU.findParameter("DATA_WIDTH").getValue();
          int DEPTH = FU.findParameter("DEPTH").getValue();

          // Invalid sizes skip this memory; a negative DEPTH would otherwise throw when W is
          // sized.
          if (DW <= 0) {
            log.warning(
              "RF " + FU.getExtName() + " has an invalid data width of " + DW + ". Is it used to store anything?",
              FU.getLocation());
            continue;
          }
          if (DEPTH <= 0) {
            log.warning(
              "RF " + FU.getExtName() + " has an invalid depth of " + DEPTH + ". Is it used to store anything?",
              FU.getLocation());
            continue;
          }
          // One slot per memory word; slots that no variable writes stay null and are emitted as
          // zero by _writeHexFile.
          BigInteger[] W = new BigInteger[DEPTH];

          // Calculate all value writes to the FU, then fill in the memory locations
          boolean valuesWritten = false;
          for (CdfgVariable var : FU.getBoundVars()) {
            VariantNumber value = iv.initValues.get(var);
            if (value != null) {
              // check that the value isn't just a ton of 0s
              LinkedList<VariantNumber> numbersToCheck = new LinkedList<VariantNumber>();
              numbersToCheck.add(value);
              boolean allZero = true;
              while (allZero && !numbersToCheck.isEmpty()) {
                VariantNumber numberToCheck = numbersToCheck.removeFirst();
                if (numberToCheck == null)
                  allZero = false;
                else if (numberToCheck.isArray())
                  for (VariantNumber element : numberToCheck.getArray())
                    numbersToCheck.add(element);
                else if (!numberToCheck.isZero())
                  allZero = false;
              }
              if (allZero)
                value = null;
            }
            if (value != null) {
              // The clash is reported, but the value is still written, and a successful write
              // below replaces the external file name.
              if (!createFile)
                log.severe("Variable " + var.getEntryName() + " has an initialised value, but the register file " +
                          FU.getEntryName() + " has an external initialised file specified", var.getLocation());
              valuesWritten = true;
              _writeValue(W, var, value, DW);
            }
          }
          if (valuesWritten) {
            FU.setContents(W);
            if (osf != null) {
              String fileName = dec.decorate(outputName + "_" + FU.getEntryName() + "_contents.hex");
              try {
                PrintWriter pw = new PrintWriter(osf.getHdlWriter(fileName, FileType.HEX));
                _writeHexFile(pw, W, DW);
                pw.flush();
                // PrintWriter swallows IOExceptions, so checkError is the only failure signal. It
                // is turned into an exception so that one catch logs both cases, and INIT_FILE
                // keeps its old value.
                boolean failed = pw.checkError();
                pw.close();
                if (failed)
                  throw new IOException("Error writing " + fileName);
                // INIT_FILE is pointed at the generated name only once the file has been written.
                FU.findParameter("INIT_FILE").setString(fileName);
              }
              catch (IOException e) {
                log.severe("Memory contents file " + fileName + " for " + FU.getEntryName() +
                           " could not be written: " + e.getMessage(), FU.getLocation());
              }
            }
            else {
              // The contents are still set on the FU; only the disk file is skipped.
              warning(
                "Memory " + FU.getEntryName() + " has initialised contents, but the working directory can't be found so the memory contents are not being written to disk",
                FU.getLocation());
            }
          }
        }
      }
    }
  }

  /**
   * Variables with no FU location or a negative offset are skipped, since there is no word to put
   * them in.
   */
  private void _writeValue(BigInteger[] mem, CdfgVariable var, VariantNumber value, int dataWidth) {
    FULocation location = var.getFULocation();
    int offset = location != null ? location.getOffset() : -1;
    if (offset < 0) {
      log.fine("Variable " + var.getEntryName() + " has a constant value, but has no place in the register file. Maybe it is never used?",
               var.getLocation());
      return;
    }
    _writeValue(mem, offset, value, var.getType(), dataWidth);
  }

  /**
   * Writes val into consecutive words from offset and returns the next free offset. Arrays are
   * flattened in element order, recursing into nested arrays, and every leaf is converted with the
   * innermost non-array type. For example, a 2x3 array at offset 4 fills words 4 to 9 and returns
   * 10. Null elements are written as -1.
   */
  private int _writeValue(BigInteger[] mem, int offset, VariantNumber val, CdfgType type, int dataWidth) {
    if (!val.isArray()) {
      mem[offset] = val.getBits((BasicType)type, dataWidth);
      return offset + 1;
    }
    else {
      CdfgType componentType;
      for(componentType = type; componentType instanceof CdfgArrayType; ) 
        componentType =((CdfgArrayType)componentType).getComponent();
      
      VariantNumber[] entries = val.getArray();
      for (int i = 0; i < entries.length; i++) {
        offset = _writeValue(mem, offset, entries[i] != null ? entries[i] : VariantNumber.fromLong(-1), componentType, dataWidth);
      }
      return offset;
    }
  }

  private String _asHex(long value, int digits) {
    // Zero-pads, then keeps the last digits characters; for example, value 5 with 4 digits gives
    // 0005, and higher digits are cut off.
    String res = "00000000000000000000000000000000000000000000000000"+ Long.toHexString(value);
    return res.substring(res.length()-digits, res.length());
  }

  /**
   * Emits digits uppercase hex nibbles, most significant first, from the low digits*4 bits; for
   * example, 0x1A3 with 4 digits gives 01A3.
   */
  private String _asHex(BigInteger value, int digits) {
    StringBuffer buf = new StringBuffer();
    for(int i=0; i<digits; i++) {
      BigInteger digitBI = value.shiftRight((digits-1-i)*4).and(BigInteger.valueOf(15));
      int digit = digitBI.intValue();
      if (digit < 10) buf.append((char)((int)'0' + digit));
      else buf.append((char)((int)'A' + digit - 10));
    }
    return buf.toString();
  }
  
  /**
   * Intel HEX checksum: sums the bytes given as hex pairs and returns the two's complement of the
   * low byte. For example, 0100000012 sums to 0x13 and gives 0xED.
   */
  private int checkSum(String S) {
    if ((S.length() & 1) != 0) log.upset("String is not an even length");
    int checkSum = 0;
    for (int i = 0; i < S.length(); i+=2) {
      String digits = S.substring(i, i+2);
      checkSum += Integer.valueOf(digits, 16).intValue();      
    }

    return ((~checkSum+1) & 0xff);
  }

  private void _writeHexFile(PrintWriter out, BigInteger[] mem, int width) {
    // Bytes per word, rounded up; for example, width 12 gives 2 bytes, which is 4 hex digits of
    // data per record.
    int byteWidth = (width + 7)/8;
    String byteWidthS = _asHex(byteWidth,2);
    for(int i=0; i<mem.length; i++) {
      BigInteger val = BigInteger.ZERO;
      if (mem[i] != null) val = mem[i];
      
      // Record layout: byte count, the word index as a 4-digit address, type 00 for data, then the
      // word.
      String dataLine = byteWidthS +_asHex(i,4) + "00" + _asHex(val, byteWidth * 2);
      String checkSum = _asHex(checkSum(dataLine),2);

      out.println(":" + dataLine + checkSum);
    }
    // Intel HEX end-of-file record.
    out.println(":00000001ff");
  }

  /**
   * Collects the initial values for all variables.
   */ 
  private static final class InitVisitor extends DefaultCdfgVisitor {
    private final Map<CdfgVariable, VariantNumber> initValues = new HashMap();

    private InitVisitor() {
      super(false);
    }

    @Override
    public Object visitCdfgOp(ICdfgOp op) {
      switch (op.getClangOp()) {
        case SCALAR_INIT : {
          // The first in-edge carries the initial constant; a null constant is ignored.
          VariantNumber value = op.getInEdgesIterable().iterator().next().getConstantValue();
          if (value != null) {
            // map it to the target of the init statement and its original variable
            initValues.put(op.getTargets()[0], value);
            initValues.put(op.getTargets()[0].getOriginalVar(), value);
          }
          break;
        }

        case ARRAY_INIT : {
          // get the assigned array variable for an initialisation statement
          CdfgVariable array = null;
          for (ICdfgEdge inEdge : op.getInEdgesIterable()) {
            // The MEM edge names the array. Values are keyed by its original variable, as the
            // scalar case also stores.
            if (inEdge.getKind() == ICdfgEdgeKind.MEM) {
              array = inEdge.getVariable().getOriginalVar();
              break;
            }
          }
          // calculate the flat index to write from the index edges, then take the value
          CdfgType type = array.getType(); 
          int index = 0;
          int size = 1;
          VariantNumber value = null;

          // TDATA edges are read in order: one index per array dimension, combined row-major, and
          // then the next TDATA edge is the value. For a[3][4] with indices 2 and 1, index becomes
          // 2 and then 2*4+1 = 9, and size becomes 12.
          for (ICdfgEdge inEdge : op.getInEdgesIterable()) {
            if (inEdge.getKind() != ICdfgEdgeKind.TDATA) continue;
            if (!(type instanceof CdfgArrayType)) {
              value = inEdge.getConstantValue();
              break;
            }
            CdfgArrayType arrayType = (CdfgArrayType)type;
            index = index * arrayType.getCount() + (int)inEdge.getConstantValue().longValue();
            size = size * arrayType.getCount();
            type = arrayType.getComponent();
          }
          VariantNumber arrayValues = initValues.get(array);
          // The flat array is created on the first init of this variable and sized from its
          // dimensions; elements that are never initialised stay null.
          if (arrayValues == null) {
            arrayValues = VariantNumber.fromArray(new VariantNumber[size]);
            initValues.put(array, arrayValues);
          }
          arrayValues.getArray()[index] = value;
        }
      }

      return null;
    }
  }
}
