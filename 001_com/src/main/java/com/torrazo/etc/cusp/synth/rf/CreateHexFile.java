/*
 * Builds initial-contents files for memory function units. For each memory unit in the root scope,
 * it collects the constant values of the variables stored there into a word array indexed by each
 * variable's FU location offset. If any word was set, it writes the array as Intel Hex records to
 * "<unit>_contents.hex" in the working directory and points the unit's INIT_FILE parameter at that
 * file. Units with a non-positive width or depth, or with no initialised variables, get no file.
 */
package com.torrazo.etc.cusp.synth.rf;

import com.torrazo.etc.cusp.analysis.consteval.VariantNumber;
import com.torrazo.etc.cusp.cdfg.model.ICdfg;
import com.torrazo.etc.cusp.common.ErrorCollectedPass;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableFUEntry;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableScope;
import com.torrazo.etc.cusp.language.symboltable.SymbolTableVarEntry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;

public class CreateHexFile extends ErrorCollectedPass {
  public CreateHexFile() {
    super("com.torrazo.etc.cusp.synth");
  }
  
  
  /**
   * Keep an internal representation of the memory the whole time, and write it all out at the end
   */
  public void createHex(ICdfg cdfg, File workingDir) {
    log.fine("Creating Hex files to Initialise Memories");
    resetCounters();
    
    SymbolTableScope rootScope = cdfg.getSymbolTable().getRootScope();
    SymbolTableFUEntry[] fus = rootScope.findAllFus();
    for (int f=0; f<fus.length; f++) {
      SymbolTableFUEntry fu = fus[f];
      
      if (fu.getFU().isMem()) {
        String initFile = fu.getFU().findParameter("INIT_FILE").getString();
        // createFile is true only when INIT_FILE holds the quoted literal "UNUSED", meaning no
        // external file is configured; the quotes are part of the parameter string, as with the
        // quoted name set below.
        boolean createFile = "\"UNUSED\"".equals(initFile);
        int dataWidth = fu.getFU().findParameter("DATA_WIDTH").getValue();
        int depth = fu.getFU().findParameter("DEPTH").getValue();
        
        // A non-positive width or depth only raises a warning, and the unit is skipped without
        // writing a file.
        if (dataWidth <= 0) {
          warning("RF " + fu.getEntryName() +" has an invalid data width of " + dataWidth + ". Is it used to store anything?", fu.getLocation());
        }
        else if (depth <= 0) {
          warning("RF " + fu.getEntryName() +" has an invalid depth of " + depth + ". Is it used to store anything?", fu.getLocation());
        }
        else {
          // Words with no initial value stay null and are written out as zero by _writeHexFile.
          BigInteger mem[] = new BigInteger[depth];
          
          boolean valuesWritten = false;
          SymbolTableVarEntry[] vars = rootScope.findAllFUVars(fu);
          for (int v=0; v<vars.length; v++) {
            SymbolTableVarEntry var = vars[v];
            // A variable with a value is an error when the unit already names an external init
            // file.
            if (var.getValue() != null && !createFile) {
              severe("Variable " + var.getEntryName()+" has an initialised value, but the register file " + fu.getEntryName() + " has an external initialised file specified", var.getLocation());
            }
            if (var.getValue() != null) {
              valuesWritten = true;
              _writeValue(mem, var);
            }
          }
          
          // A file is produced only when at least one variable supplied a value; otherwise
          // INIT_FILE is left as it was.
          if (valuesWritten) {
            if (workingDir != null) {
              String fileName = fu.getEntryName() + "_contents.hex";
              
              try {
                PrintWriter pw = new PrintWriter(new FileWriter(new File(workingDir, fileName)));
                _writeHexFile(pw, mem, dataWidth);
                pw.flush();
                pw.close();
              } catch(IOException e) {
                severe("IO Error while writing to file " + fileName + " - " + e, null);
              }
              // INIT_FILE is replaced with the generated name wrapped in quotes, matching the
              // quoted form tested above.
              fu.getFU().findParameter("INIT_FILE").setString("\"" + fileName + "\"");
            }
            else {
              warning("Memory " + fu.getEntryName() + " has initialised contents, but the working directory can't be found so the memory contents are not being written to disk", fu.getLocation());
            }
          }
        }
      }
      
    }
    
    reportState("Initialising Memories");
  }

  

  /**
   * A negative offset means the variable was given no word in the memory, so its value is only
   * logged and not stored.
   */
  private void _writeValue(BigInteger[] mem, SymbolTableVarEntry var) {
    int offset = var.getFULocation().getOffset();
    if (offset < 0) {
      log.fine("Variable " + var.getEntryName() + " has a constant value, but has no place in the register file. Maybe it is never used?", var.getLocation());
    }
    else {
      _writeValue(mem, offset, var.getValue());
    }
  }

  
  
  /**
   * Arrays are flattened recursively in element order, and each call returns the next free offset.
   * Example: [[1,2],3] at offset 4 sets mem[4]=1, mem[5]=2 and mem[6]=3, then returns 7.
   */
  private int _writeValue(BigInteger[] mem, int offset, VariantNumber val) {
    if (!val.isArray()) {
      mem[offset] = val.getBigInteger();
      return offset + 1;
    }
    else {
      VariantNumber[] entries = val.getArray();
      for (int i=0; i<entries.length; i++) {
        offset = _writeValue(mem, offset, entries[i]);
      }
      return offset;
    }
  }

  

  /**
   * Prefixes 50 zeros and keeps the last digits characters, so the result is lowercase,
   * zero-padded and truncated from the left. Example: (300, 2) gives "2c" from 0x12c.
   */
  private String _asHex(long value, int digits) {
    String res = "00000000000000000000000000000000000000000000000000".toString() + Long.toHexString(value);
    return res.substring(res.length() - digits, res.length());
  }
  

  /**
   * Emits uppercase nibbles from most to least significant, dropping any bits above digits*4.
   * Example: 0x1F2 with 2 digits gives "F2".
   */
  private String _asHex(BigInteger value, int digits) {
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<digits; i++) {
      BigInteger digitBI = value.shiftRight((digits-1-i)*4).and(BigInteger.valueOf(0xf));
      int digit = digitBI.intValue();
      if (digit < 10)
        buf.append((char)('0' + digit));
      else
        buf.append((char)('A' + digit - 10));
    }
    return buf.toString();
  }

  
  /**
   * Sums the string as hex byte pairs and returns the two's complement of the low byte. Example:
   * bytes summing to 0xCB give 0x35.
   */
  private int checkSum(String S) {
    if ((S.length() & 1) != 0)
      log.upset("String is not an even length");
    int checkSum = 0;
    for (int i=0; i<S.length(); i+=2) {
      String digits = S.substring(i, i+2);
      checkSum += Integer.valueOf(digits, 16).intValue();
    }
    return (~checkSum + 1) & 0xff;
  }

  /**
   * Writes the memory contents as Intel Hex records
   */
  private void _writeHexFile(PrintWriter out, BigInteger[] mem, int width) {
    // One data record per memory word. The address field is the word index, and the byte count
    // comes from rounding the width up to whole bytes.
    int byteWidth = (width+7) / 8;
    String byteWidthS = _asHex(byteWidth, 2);
    for (int i=0; i<mem.length; i++) {

      BigInteger val = BigInteger.ZERO;
      if (mem[i] != null)
        val = mem[i];
      
      // The record is count, four-digit address, type 00, data, then checksum. Example: width 12,
      // word 3, value 0xABC gives byteWidth 2 and the line ":020003000ABC35".
      String dataLine = byteWidthS + _asHex(i, 4) + "00" + _asHex(val, byteWidth*2);
      String checkSum = _asHex(checkSum(dataLine), 2);
      out.println(":"+dataLine+checkSum);
    }
    // End-of-file record.
    out.println(":00000001ff");
  }
}
