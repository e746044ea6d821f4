/*
 * Generates VHDL for a read-only memory function unit whose contents come from the comma-separated
 * VALUES parameter. The VHDL adapter returned by newAdapter names the component after WIDTH and
 * VALUES. It declares an entity with WIDTH, LOG2DEPTH and VALUES generics, an address port and a q
 * port. It then writes a combinational architecture whose case statement maps each address to its
 * stored word. Names that are too long are replaced by numbered ids, which are recorded in both
 * directions in the caller's type-name map.
 */
package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.tta.Vhdl;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.math.BigInteger;
import java.util.Map;

/**
 * A ROM function unit instance.
 */
public class AltCuspRom extends ParameterisedFUInstance {

  private static final String BASE_COMPONENT_NAME = "alt_cusp_rom_";
  private static final String WIDTH = "WIDTH";
  private static final String LOG2DEPTH = "LOG2DEPTH";
  private static final String VALUES = "VALUES";
  private static final String ADDRESS = "address";
  private static final String Q = "q";

  /**
   * Constructor.
   * 
   * @param entity FUEntity instance
   */
  public AltCuspRom(FUEntity entity) {
    super(entity);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T newAdapter(Class<T> c, Object inst) {
    // Only an exact request for IFUInstance_VHDL gets the ROM adapter; any other class, including
    // sub- or supertypes, falls through to the parent.
    if (c == IFUInstance_VHDL.class) {
      return c.cast(new FU_VHDL(this));
    }
    return super.newAdapter(c, inst);
  }

  /**
   * Provide an {@link IFUInstance_VHDL} adaptor for generating VHDL instances.
   */
  protected class FU_VHDL extends ParameterisedFUInstance.FU_VHDL {

    /**
     * Fixed at zero, so writeEntity always takes the case-0 branch with a purely combinational
     * process.
     */
    private int getLatency() {
      return 0;
    }
    
    /**
     * Constructor.
     * 
     * @param fu the {@link IFUInstance} to adapt
     */
    public FU_VHDL(IFUInstance fu) {
      super(fu);
    }

    /*
     * (non-Javadoc)
     * @see com.torrazo.etc.tta.vhdl.IFUInstance_VHDL#isVHDLComponentNameFixed()
     */
    @Override
    public boolean isVHDLComponentNameFixed() {
      // The component name varies with WIDTH and VALUES, as built by getVHDLComponentName.
      return false;
    }

    /*
     * (non-Javadoc)
     * @see 
     * com.torrazo.etc.tta.vhdl.IFUInstance_VHDL#getVHDLComponentName(java.util.Map)
     */
    @Override
    public String getVHDLComponentName(Map<String, String> typeNameMap) {
      // WIDTH 8 with VALUES "1,2,3" gives "alt_cusp_rom_8_1_2_3", which is 20 characters and is
      // returned unchanged at the length check.
      String rawName = BASE_COMPONENT_NAME + Integer.toString(getParameterIntValue(WIDTH)) + "_"
          + getParameterValue(VALUES).replace(',', '_');
      // A name already in the map returns its stored counterpart, so ROMs with identical width and
      // contents reuse one id.
      String decName = typeNameMap.get(rawName);
      if (decName != null)
        return decName;
      if (rawName.length() < 40)
        return rawName;
      // Too long, generate an id and map the full name to that id
      int i = 1;
      // Tries alt_cusp_rom_id_1, _2 and so on until one is not yet a key; because each chosen id
      // is stored as a key below, an id is not handed out twice for the same map.
      while (true) {
        decName = BASE_COMPONENT_NAME + "id_" + Integer.toString(i);
        if (!typeNameMap.containsKey(decName))
          break;
        i++;
      }
      typeNameMap.put(rawName, decName);
      // The reverse entry lets the full name be looked up from the id, and it also marks the id as
      // taken.
      typeNameMap.put(decName, rawName);
      return decName;
    }

    /*
     * (non-Javadoc)
     * @see com.torrazo.etc.tta.vhdl.IFUInstance_VHDL#createEntity(
     * com.torrazo.etc.tta.vhdl.IMachine_VHDL, antlr.collections.AST, java.lang.String)
     */
    @Override
    public void createEntity(IMachine_VHDL machine, AST file, String componentName) {
      VHDLGrammar g = VHDLGrammar.getGrammar();

      boolean writeChildrenFirst = CuspProperties.getBool(Vhdl.class, "writeChildrenFirst", false);
      AST sparseEntity =
          g.newEntity(componentName, new String[] { "IEEE", "altera" }, new String[] {
              "IEEE.std_logic_1164.all", "IEEE.NUMERIC_STD.all", "altera.alt_cusp90_package.all" },
                      file, writeChildrenFirst);

      // Create generics
      g.addGenericEntry(sparseEntity, g.newGenericConstant(WIDTH, "INTEGER", null, null, null));
      g.addGenericEntry(sparseEntity, g.newGenericConstant(LOG2DEPTH, "INTEGER", null, null, null));
      // VALUES defaults to an empty string literal, while WIDTH and LOG2DEPTH have no default.
      g.addGenericEntry(sparseEntity, g.newGenericConstant(VALUES, "STRING", null, null,
                                                           g.newSlice("\"\"")));
      int width = getParameterIntValue(WIDTH);
      // The address port spans indexWidth bits and q spans width bits, each as a range from width
      // minus one to 0; for example, LOG2DEPTH 3 and WIDTH 8 give ranges 2..0 and 7..0.
      int indexWidth = getParameterIntValue(LOG2DEPTH);

      // Create ports
      g.addPortEntry(sparseEntity, g.newPortEntry(ADDRESS, true, false, "std_logic_vector",
                                                  String.valueOf(indexWidth - 1), "0"));
      g.addPortEntry(sparseEntity, g.newPortEntry(Q, false, true, "std_logic_vector",
                                                  String.valueOf(width - 1), "0"));
    }

    /*
     * (non-Javadoc)
     * @see com.torrazo.etc.tta.vhdl.IFUInstance_VHDL#writeEntity(java.lang.String)
     */
    @Override
    public String writeEntity(String outputName) {

      // Build output
      StringBuffer sb = new StringBuffer();
      sb.append("architecture generated of " + outputName + " is\n");
      sb.append("begin\n");

      // Figure out dimensions
      int width = getParameterIntValue(WIDTH);
      int log2Depth = getParameterIntValue(LOG2DEPTH);
      // Depth is the number of listed entries, not 2^LOG2DEPTH; String.split drops trailing empty
      // entries, so "1,2,," gives depth 2, and empty entries in the middle become 0 below.
      String[] dataStr = getParameterValue(VALUES).split(",");
      int depth = dataStr.length;

      // Determine latency
      int latency = getLatency();
      String indent;
      switch (latency) {
      default:
        // TODO: handle rom with latency
        sb.append("    process(clock, reset)\n");
        sb.append("    begin\n");
        sb.append("        -- TODO: roms with latency\n");
        indent = "        ";
        break;
      case 0:
        // The process is sensitive only to address, so q follows address combinationally.
        sb.append("    process(address)\n");
        sb.append("    begin\n");
        indent = "        ";
        break;
      }

      // Write process body
      sb.append(indent + "case " + ADDRESS + " is\n");
      for (int i = 0; i < depth; i++) {
        String value = dataStr[i];
        if ((value == null) || (value.length() == 0))
          value = "0";
        // For i = 2, LOG2DEPTH 3, value "5" and WIDTH 8, this line emits: when "010" => q <=
        // "00000101";
        sb.append(indent + "when \"" + binary(BigInteger.valueOf(i), log2Depth) + "\" => " + Q
            + " <= \"" + binary(new BigInteger(value), width) + "\";\n");
      }
      // Addresses past the listed entries drive all X, for example "XXXXXXXX" for WIDTH 8.
      sb.append(indent + "when others => " + Q + " <= \"" + multiX(width) + "\";\n");
      sb.append(indent + "end case;\n");

      // End process
      sb.append("    end process;\n");
      sb.append("\n");

      // End architecture
      sb.append("end architecture;");

      return sb.toString();
    }

    /**
     * Negative values become two's complement by adding 2^width, so -1 with width 4 becomes 15,
     * which is "1111". The result is then left-padded with zeros to width; 5 with width 8 gets
     * five zeros before "101".
     */
    private String binary(BigInteger value, int width) {
      if (value.signum() < 0)
        value = value.add(BigInteger.ONE.shiftLeft(width));
      int msb = value.bitLength();
      // Zero has bitLength 0, but toString(2) still yields one digit "0", so msb is raised to 1 to
      // keep the padding count right.
      if (msb < 1)
        msb = 1;
      StringBuffer sb = new StringBuffer(width);
      for (int i = width; i > msb; i--)
        sb.append('0');
      sb.append(value.toString(2));
      return sb.toString();
    }

    private String multiX(int width) {
      StringBuffer sb = new StringBuffer(width);
      for (int i = 0; i < width; i++) {
        sb.append('X');
      }

      return sb.toString();
    }

  }
}
