/*
 * Keeps one process-wide table that maps FU type names to either a class or an IFUInstanceFactory,
 * and creates FU instances from it by name. The private constructor fills the table with the
 * built-in types, and registerFU and unregisterFU change it at run time. newFu looks a name up and
 * either asks the registered factory or calls the class's no-argument constructor by reflection.
 * getFactory creates the single instance on first use, and the static newFU goes through it.
 * Unknown names and the two reflective failures it catches give null rather than an exception.
 */
package com.torrazo.etc.tta;

import com.torrazo.etc.tta.fulib.AUInstance;
import com.torrazo.etc.tta.fulib.AccumulatorInstance;
import com.torrazo.etc.tta.fulib.AltAtlanticCreditUserInstance;
import com.torrazo.etc.tta.fulib.AltAtlanticSinkInstance;
import com.torrazo.etc.tta.fulib.AltAtlanticSourceInstance;
import com.torrazo.etc.tta.fulib.AltAuInstance;
import com.torrazo.etc.tta.fulib.AltAvalonMasterFifoInstance;
import com.torrazo.etc.tta.fulib.AltAvalonMasterInstance;
import com.torrazo.etc.tta.fulib.AltAvalonSinkInstance;
import com.torrazo.etc.tta.fulib.AltAvalonSourceInstance;
import com.torrazo.etc.tta.fulib.AltCmpInstance;
import com.torrazo.etc.tta.fulib.AltDebugInstance;
import com.torrazo.etc.tta.fulib.AltExitInstance;
import com.torrazo.etc.tta.fulib.AltFifoInstance;
import com.torrazo.etc.tta.fulib.AltFifoPagedInstance;
import com.torrazo.etc.tta.fulib.AltFpAuInstance;
import com.torrazo.etc.tta.fulib.AltFpCmpInstance;
import com.torrazo.etc.tta.fulib.AltFpMultInstance;
import com.torrazo.etc.tta.fulib.AltGpiInstance;
import com.torrazo.etc.tta.fulib.AltGpioInstance;
import com.torrazo.etc.tta.fulib.AltGpoInstance;
import com.torrazo.etc.tta.fulib.AltImmedInstance;
import com.torrazo.etc.tta.fulib.AltLoadablePcInstance;
import com.torrazo.etc.tta.fulib.AltMemInstance;
import com.torrazo.etc.tta.fulib.AltMultInstance;
import com.torrazo.etc.tta.fulib.AltPcInstance;
import com.torrazo.etc.tta.fulib.AltRegInstance;
import com.torrazo.etc.tta.fulib.AltShiftInstance;
import com.torrazo.etc.tta.fulib.AltTappedDelayInstance;
import com.torrazo.etc.tta.fulib.BShiftFUInstance;
import com.torrazo.etc.tta.fulib.BasicDecoder;
import com.torrazo.etc.tta.fulib.BasicThreadedDecoder;
import com.torrazo.etc.tta.fulib.CombineFUInstance;
import com.torrazo.etc.tta.fulib.CompressedDecoder;
import com.torrazo.etc.tta.fulib.ConstantAccumulator;
import com.torrazo.etc.tta.fulib.ConstantFUInstance;
import com.torrazo.etc.tta.fulib.CounterFUInstance;
import com.torrazo.etc.tta.fulib.DMemFUInstance;
import com.torrazo.etc.tta.fulib.DecrementInstance;
import com.torrazo.etc.tta.fulib.HDMemFUInstance;
import com.torrazo.etc.tta.fulib.InbufFUInstance;
import com.torrazo.etc.tta.fulib.IntegerFUInstance;
import com.torrazo.etc.tta.fulib.LUInstance;
import com.torrazo.etc.tta.fulib.MacFUInstance;
import com.torrazo.etc.tta.fulib.ModCounterFUInstance;
import com.torrazo.etc.tta.fulib.MultiplierInstance;
import com.torrazo.etc.tta.fulib.N1Mux;
import com.torrazo.etc.tta.fulib.OutbufFUInstance;
import com.torrazo.etc.tta.fulib.RShiftFUInstance;
import com.torrazo.etc.tta.fulib.RealImagMultiplierFUInstance;
import com.torrazo.etc.tta.fulib.Register;
import com.torrazo.etc.tta.fulib.RegisterThree;
import com.torrazo.etc.tta.fulib.SMemAvDbUInstance;
import com.torrazo.etc.tta.fulib.SMemAvFUInstance;
import com.torrazo.etc.tta.fulib.SMemFUInstance;
import com.torrazo.etc.tta.fulib.SelectFUInstance;
import com.torrazo.etc.tta.fulib.SingleInstDecoder;
import com.torrazo.etc.tta.fulib.UnboundFUInstance;
import com.torrazo.etc.tta.fulib.WireFUInstance;
import com.torrazo.etc.tta.fulib.WiringFuInstance;
import com.torrazo.etc.tta.fulib.XmlInstance;
import com.torrazo.etc.tta.model.IFUInstance;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * The factory for getting new FUs.
 */

public class FUFactory
{
  /**
   * Values are Class objects for built-ins or IFUInstanceFactory objects from registerFU, and
   * newFu handles both. Being a Hashtable, it rejects a null name or factory with
   * NullPointerException.
   */
  private Hashtable _FUs;
  /**
   * Created lazily by getFactory and then shared by every caller.
   */
  private static FUFactory _factory;

  /** The type name for unbound fu instance
      that builds an FU on the fly
  */
  public static final String UNBOUND  = "unbound";

  /**
   * Each built-in is stored as its Class, so each needs an accessible no-argument constructor for
   * newFu to build it.
   */
  private FUFactory()
  {
    _FUs = new Hashtable();
    _FUs.put(UNBOUND, UnboundFUInstance.class);
    _FUs.put("integer", IntegerFUInstance.class);
    _FUs.put("hdmem", HDMemFUInstance.class);
    _FUs.put("dmem", DMemFUInstance.class);
    _FUs.put("mem", SMemFUInstance.class);
    _FUs.put("mem_av", SMemAvFUInstance.class);
    _FUs.put("mem_av_db", SMemAvDbUInstance.class);
    _FUs.put("outbuf", OutbufFUInstance.class);
    _FUs.put("reg", Register.class);
    _FUs.put("reg3", RegisterThree.class);
    _FUs.put("decrement", DecrementInstance.class);
    _FUs.put("accumulator", AccumulatorInstance.class);
    _FUs.put("mult", MultiplierInstance.class);
    _FUs.put("rimult", RealImagMultiplierFUInstance.class);
    _FUs.put("inbuf", InbufFUInstance.class);
    _FUs.put("Acounter", CounterFUInstance.class);
    _FUs.put("mac", MacFUInstance.class);
    _FUs.put("au", AUInstance.class);
    _FUs.put("alt_au", AltAuInstance.class);
    _FUs.put("alt_debug", AltDebugInstance.class);
    _FUs.put("n1mux", N1Mux.class);
    _FUs.put("rshift", RShiftFUInstance.class);
    _FUs.put("basicdecoder", BasicDecoder.class);
    _FUs.put("compresseddecoder", CompressedDecoder.class);
    _FUs.put("singleinstdecoder", SingleInstDecoder.class);
    _FUs.put("basicthreaddecoder", BasicThreadedDecoder.class);
    _FUs.put("constant_accumulator", ConstantAccumulator.class);
    _FUs.put("constant", ConstantFUInstance.class);
    // These two keys come from constants on the FU classes themselves, so their names are defined
    // there.
    _FUs.put(XmlInstance.FUTYPE, XmlInstance.class);
    _FUs.put(SelectFUInstance.SELECT, SelectFUInstance.class);
    _FUs.put("lu", LUInstance.class);
    _FUs.put("mod_counter", ModCounterFUInstance.class);
    _FUs.put("wire", WireFUInstance.class);
    _FUs.put("bshift", BShiftFUInstance.class);
    _FUs.put("combine", CombineFUInstance.class);
    _FUs.put("alt_wiring", WiringFuInstance.class);
    _FUs.put("alt_cmp", AltCmpInstance.class);
    _FUs.put("alt_reg", AltRegInstance.class);
    _FUs.put("alt_mem", AltMemInstance.class);
    _FUs.put("alt_mult", AltMultInstance.class);
    _FUs.put("alt_atlantic_sink", AltAtlanticSinkInstance.class);
    _FUs.put("alt_atlantic_source", AltAtlanticSourceInstance.class);
    _FUs.put("alt_atlantic_credit_user", AltAtlanticCreditUserInstance.class);
    // Two names can map to one class: "immed" and "alt_immed" both create AltImmedInstance.
    _FUs.put("immed", AltImmedInstance.class);
    _FUs.put("alt_immed", AltImmedInstance.class);
    _FUs.put("alt_gpio", AltGpioInstance.class);
    _FUs.put("alt_gpo", AltGpoInstance.class);
    _FUs.put("alt_gpi", AltGpiInstance.class);
    _FUs.put("alt_shift", AltShiftInstance.class);
    _FUs.put("alt_tapped_delay", AltTappedDelayInstance.class);
    _FUs.put("alt_avalon_master", AltAvalonMasterInstance.class);
    _FUs.put("alt_avalon_master_fifo", AltAvalonMasterFifoInstance.class);
    _FUs.put("alt_pc", AltPcInstance.class);
    _FUs.put("alt_loadable_pc", AltLoadablePcInstance.class);
    _FUs.put("alt_exit", AltExitInstance.class);
    _FUs.put("alt_avalon_sink", AltAvalonSinkInstance.class);
    _FUs.put("alt_avalon_source", AltAvalonSourceInstance.class);
    _FUs.put("alt_fifo", AltFifoInstance.class);
    _FUs.put("alt_fifo_paged", AltFifoPagedInstance.class);
    _FUs.put("alt_fp_au", AltFpAuInstance.class);
    _FUs.put("alt_fp_mult", AltFpMultInstance.class);
    _FUs.put("alt_fp_cmp", AltFpCmpInstance.class);
  }

    /**
     * convenience method for creating a new FU.
     */
  public static IFUInstance newFU(String type)
  {
      // Same as getFactory().newFu(type), so it also builds the factory on first use.
      return getFactory().newFu(type);
  }

  public static FUFactory getFactory()
  {
    // Later calls return the same instance, so registrations made through it are seen by the
    // static newFU.
    if (_factory == null)
      _factory = new FUFactory();

    return _factory;
  }
    /**
     * add somethings to the factory.
     */
  public void registerFU(String name, IFUInstanceFactory factory)
  {
    // An existing name, including a built-in one, is replaced, so a factory can override a
    // built-in class.
    _FUs.put(name, factory);
  }

    /**
     * remove something from the factory.
     */
  public void unregisterFU(String name)
  {
    // Removing an absent name does nothing; a removed built-in stays gone, since the constructor
    // that fills the table runs only once.
    _FUs.remove(name);
  }

    /**
     * get names of all the FUs.
     */
  public String[] getFUtypes()
  {
    // Copies the current keys and sorts them, giving a snapshot in natural String order; for
    // example "Acounter" comes before "accumulator" because upper-case letters sort first.
    String[] FUtypes = (String[])_FUs.keySet().toArray(new String[0]);
    Arrays.sort(FUtypes);
    return FUtypes;
  }


    /**
     * is a type of FU known ?.
     * @param type: the type to test.
     */
  public boolean haveFu(String type)
  {
    // Entries are never null, so this is true exactly when the name is registered.
    return _FUs.get(type) != null;
  }

    /**
     * get a new instance of fu given its type.
     * @param type: the type of fu.
     */
  public IFUInstance newFu(String type)
  {
      Object entry = _FUs.get(type);

      if (entry == null)
        return null;

      // A factory entry decides the returned instance entirely, including returning null.
      if (entry instanceof IFUInstanceFactory)
      {
        IFUInstanceFactory factory = (IFUInstanceFactory)entry;
        return factory.newFU();
      }

      if (entry instanceof Class)
      {
        Class clazz = (Class)entry;

        try
        {
          // Calls the no-argument constructor. The cast throws ClassCastException if the class
          // does not implement IFUInstance, and exceptions thrown inside the constructor are not
          // caught here.
          return (IFUInstance)clazz.newInstance();    
        }
        catch (IllegalAccessException e)
        {
          // IllegalAccessException arises when the constructor is not accessible; the problem is
          // printed and null returned.
          System.err.println("Failed to construct FU !! " + clazz + " dut to " + e);
          return null;
        }

        catch (InstantiationException e)
        {
          // InstantiationException arises when the class is abstract, is an interface or lacks a
          // no-argument constructor.
          System.err.println("Failed to construct FU !! " + clazz + " due to " + e);
          return null;
        }
      }

      // Reached only for an entry of another type, which the registration methods here cannot
      // store given their parameter types.
      return null;
  }
}
