package com.torrazo.etc.tta.fulib;

import antlr.collections.AST;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.tta.Vhdl;
import com.torrazo.etc.tta.core.DefaultSocketInstance;
import com.torrazo.etc.tta.core.DontCareBits;
import com.torrazo.etc.tta.core.LongLongBits;
import com.torrazo.etc.tta.core.ParameterisedFUInstance;
import com.torrazo.etc.tta.model.IBits;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.vhdl.IFUInstance_VHDL;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.util.WildBitSet;
import com.torrazo.etc.vhdl.VHDLGrammar;

import java.math.BigInteger;
import java.util.BitSet;
import java.util.Map;
import java.util.Vector;

/** An immediate unit, that provides only a sparse set of values
    that can be merged with the VHDL of operation fu's to reduce
    routing and improve performance and clock speeds */
public class SparseImmedInstance extends ParameterisedFUInstance
{
  //=========================== VARIABLES ===========================/
  
  /** The TDL template name for the sparse immediate fu */
  public static final String SPARSEIMMED = "@sparseimmed";

  //=========================== CONSTANTS ===========================/

  public static final String Q = "q";
  public static final String INDEX = "index";
  public static final String WIDTH = "WIDTH";
  public static final String VALUES = "VALUES";
  public static final String INDEX_WIDTH = "INDEX_WIDTH";
  public static final String BASE_COMPONENT_NAME = "_alt_cusp90_sparse_";

  //=========================== CONSTRUCTORS ===========================/ 

  public SparseImmedInstance( FUEntity tdl_fu_entity )
  {
    super( tdl_fu_entity );
    // The index socket replaces the inherited one, so instructions carry a table position rather
    // than the literal value.
    SparseNumericSocket sock = new SparseNumericSocket();
    sock.setUseThinVector( true );
    sock.setName(INDEX);
    super.changeSocket(sock);
  }

  //=========================== METHODS ===========================/ 

  /** Return any adapted interfaces of this FU to the TTA library
   *  interface IFUInstance_VHDL */
  public <T> T newAdapter(Class<T> adaptedInterface, Object target)
  {
    if (adaptedInterface == IFUInstance_VHDL.class)
      return adaptedInterface.cast(new FU_VHDL(this));
    else
      return super.newAdapter(adaptedInterface,target);
  }
  
  /** The parsed values parameter; "x" entries are held as null */
  private Vector<BigInteger> values = null;
  /** Parse the values parameter */
  void parseValues()
  {
    // Parse the values parameter
    String vstr = getParameterValue(VALUES);
    // Each comma-separated entry becomes one table slot, so its position in the list is the index
    // encoded into instructions.
    String[] vv = vstr.split(",");
    
    values = new Vector<BigInteger>(vv.length);
    for(String v : vv)
    {
      // An "x" entry keeps its slot but holds no value, so later entries keep their index numbers;
      // any other text must parse as a decimal integer or a NumberFormatException is thrown.
      values.add( v.equals("x") ? null : new BigInteger(v) );
    }
    
  }

  //=========================== TYPES ===========================/

  /** TTA Library socket interface to allow dynamic address between
      target and simulator */
  public class SparseNumericSocket extends DefaultSocketInstance
  {
    @Override
    public IBits getIdleFieldBits()
    {
      // An idle index has no meaning, so every bit is left as don't care.
      return new DontCareBits(getWidth());
    }

    @Override
    public IBits getCodedFieldBits(Object value)
    {
      // Any failure while parsing or converting is rethrown as an Error naming the value that
      // could not be encoded.
      try
      {
        // Parse the values parameter
        if (values == null)
          parseValues();
        
        // Find the index of the value supplied
        BigInteger v;
        // Numbers other than BigInteger go through longValue, so fractional parts are dropped
        // before the lookup.
        if (value instanceof BigInteger)
          v = (BigInteger) value;
        else if (value instanceof Number)
          v = BigInteger.valueOf(((Number)value).longValue());
        else if (value instanceof String)
          v = new BigInteger((String)value);
        else
          throw new Error("Could not encode immediate: "+value);
          
        // The first matching slot is used when a value appears more than once; a value not in the
        // table yields -1, which is passed on unchanged as the encoded index.
        int index = values.indexOf(v);
  
        return new LongLongBits(getWidth(), index);
      }
      catch(Exception e)
      {
        throw new Error("Could not encode immediate: "+value);
      }
    }


  }
  
  //-----------------------------------------------------------------------
  private class FU_VHDL extends ParameterisedFUInstance.FU_VHDL
  {
    //===================== CONSTRUCTORS ===========================//
    public FU_VHDL(IFUInstance fuProvidingVhdl)
    {
      super(fuProvidingVhdl);
    }
    //===================== METHODS ===========================//
    /** Return if this FU either handles instance-name-specific routing
     *  of if the VHDL entity name is sufficient to route a data bus */
    @Override
    public boolean isVHDLComponentNameFixed()
    {
      return false;
    }
    /** Compute the VHDL entity name for this TDL function unit */
    public String getVHDLComponentName( Map<String,String> typeNameMap )
    {
      // The name encodes machine, width and value list, so two units with the same parameters
      // share one generated entity.
      String wv = getMachine().getName()+BASE_COMPONENT_NAME+
        Integer.toString(getParameterIntValue(WIDTH))+"_"+
        getParameterValue(VALUES).replace(',','_');
      // A minus sign is not allowed in a VHDL identifier, so negative values are marked with "m"
      // instead, e.g. "-3" becomes "m3".
      wv = wv.replace('-','m');
      String e = typeNameMap.get(wv);

      // A name already mapped reuses its short id, so repeated calls give the same entity name.
      if (e != null)
        return e;

      // Names under 40 characters are used as they are and are never recorded in the map.
      if (wv.length() < 40)
      {
        return wv;
      }
      int id = 1;
      for(;;)
      {
        // Longer names get the first free numbered id; both directions are stored so the id is
        // reserved and the long name can be recovered.
        e = getMachine().getName()+BASE_COMPONENT_NAME+"id_"+Integer.toString(id);
        if (!typeNameMap.containsKey(e))
        {
          typeNameMap.put(wv,e);
          typeNameMap.put(e,wv);
          return e;
        }
        id++;
      }
    }

    //-----------------------------------------------------------------------
    /** Produce the generated-on-fly entity for the sparse immediate fu */
    public void createEntity( IMachine_VHDL machine, AST file, String name )
    {
      VHDLGrammar g = VHDLGrammar.getGrammar();

      boolean writeChildrenFirst = CuspProperties.getBool( Vhdl.class,
        "writeChildrenFirst", false );
      // Create a blank entity for the sparse immediate
      AST decoderEntity = g.newEntity( name,
        new String[] { "IEEE", "altera" },
        new String[] { "IEEE.std_logic_1164.all", "IEEE.NUMERIC_STD.all",
          "altera.alt_cusp90_package.all" }, file, writeChildrenFirst );
      
      // Add generics
      int width = getParameterIntValue(WIDTH);
      int iwidth = getParameterIntValue(INDEX_WIDTH);
      
      g.addGenericEntry(decoderEntity, g.newGenericConstant( WIDTH,
        "INTEGER", null, null, g.newSlice(Integer.toString(width))));

      g.addGenericEntry(decoderEntity, g.newGenericConstant( INDEX_WIDTH,
        "INTEGER", null, null, g.newSlice(Integer.toString(iwidth))));

      // The generic is declared with an empty default; the table itself is written out as the case
      // statement.
      g.addGenericEntry(decoderEntity, g.newGenericConstant( VALUES,
        "STRING", null, null, g.newSlice("\"\"")));

      g.addPortEntry( decoderEntity, g.newPortEntry(INDEX, true,
        false, "std_logic_vector", String.valueOf(iwidth-1), "0") );
      g.addPortEntry( decoderEntity, g.newPortEntry(Q, false,
        true, "std_logic_vector", String.valueOf(width-1), "0") );
    }

    //-----------------------------------------------------------------------
    /** Create the architecture for the sparse immediate entity */
    public String writeEntity(String et)
    {
      StringBuffer sb = new StringBuffer();

      sb.append("architecture generated of " + et + " is\n");
      sb.append("begin\n");

      int width = getParameterIntValue(WIDTH);
      int iwidth = getParameterIntValue(INDEX_WIDTH);
      
      // Parse the values parameter
      if (values == null)
        parseValues();

      sb.append("    process("+INDEX+")\n");
      sb.append("    begin\n");
      
      String idtStr = "        ";
      sb.append(idtStr).append("case ").append(INDEX).append(" is\n");

      // Null when no output bit follows a single index bit directly; the hint line is then left
      // out.
      String match = findMatchingBits(width, iwidth);
      
      if (match != null)
      {
        // The padding of iwidth-1 spaces lines the hint up under the output bits for the reader of
        // the generated file.
        sb.append(idtStr+"-- Depend on idx: "+multiChar(iwidth-1,' ')+match+"\n");
      }

      for(int i=0;i<values.size();i++)
      {
        BigInteger value = values.get(i);
        // Slots marked "x" are left out, so their index falls to the "when others" branch and
        // gives an all-X output.
        if (value != null)
        {
          sb.append(idtStr).append("when \"").append(binary(
            BigInteger.valueOf(i),iwidth));
          sb.append("\" => ").append(Q).append(" <= \"").append(binary(value,width));
          sb.append("\"; -- ").append(value).append("\n");
        }
      }
      
      sb.append(idtStr+"when others => "+Q+" <= \""+multiX(width)+"\";\n");
      
      sb.append(idtStr+"end case;\n");
      sb.append("    end process;\n");

      sb.append("\n");
      sb.append("end architecture;");

      return sb.toString();
    }

    //-----------------------------------------------------------------------
    /** Find those bits of the index that directly determine the value
      * in the output. This lets a user optimise a set of table entries
      * so that the number of input bits can be reduced (for instance
      * by putting all the constants at the start of the table). */
    private String findMatchingBits(int width, int iwidth)
    {
      StringBuffer matchIndex = new StringBuffer();
      boolean matched = false;
      // One character is produced per output bit, from the most significant down: "." for a
      // constant bit, an index bit number in base 36 for a bit that copies one index bit, "+" for
      // anything more complex.
      for(int j=width-1;j>=0;j--)
      {
        WildBitSet bitSet = new WildBitSet(iwidth);
        for(int i=0;i<values.size();i++)
        {
          BigInteger value = values.get(i);
          if (value != null)
          {
            // Bit i of the truth table is the value of output bit j when the index is i.
            bitSet.set(i,value.testBit(j));
          }
        }

        BitSet sort = bitSet.getLutMaskDependencies();
        if (sort.isEmpty())
        {
          // Constant output
          matchIndex.append('.');
        }
        else if (sort.cardinality()==1)
        {
          // Only depends on a single index
          matchIndex.append(Character.forDigit(sort.nextSetBit(0),36));
          matched = true;
        }
        else
        {
          // Complex function
          matchIndex.append('+');
        }
      }
      return matched ? matchIndex.toString() : null;
    }

    //-----------------------------------------------------------------------
    private String binary(BigInteger v, int width)
    {
      // Negative values are written in two's complement over width bits, e.g. -1 at width 4
      // becomes 16-1=15, giving "1111".
      if (v.signum() < 0)
        v = v.add(BigInteger.ONE.shiftLeft(width));
      
      int msb = v.bitLength();
      // Zero has a bit length of 0 but prints as "0", so one character is counted for it.
      if (msb < 1)
        msb = 1;
      
      StringBuffer sb = new StringBuffer(width);
      // Padding brings the string up to width characters, but a value wider than width is not cut
      // down.
      for(int i=width;i>msb;i--)
        sb.append('0');
      
      sb.append(v.toString(2));
      return sb.toString();
    }
    
    //-----------------------------------------------------------------------
    private String multiX(int width)
    {
      StringBuffer sb = new StringBuffer(width);
      for(int i=0;i<width;i++)
        sb.append('X');
      return sb.toString();
    }
    //-----------------------------------------------------------------------
    private String multiChar(int width, char c)
    {
      StringBuffer sb = new StringBuffer(width);
      for(int i=0;i<width;i++)
        sb.append(c);
      return sb.toString();
    }
  }
  //-----------------------------------------------------------------------
}
