/*
 * Holds the section names, data keys and fixed values that code passes to JPTF lookups and
 * builders when reading or writing PTF trees. JPTFUtil uses the PORT, width, direction, type,
 * input, output and export entries to build port sections. Lookups in JPTF.getChild compare names
 * with String.equals, so the exact case of each constant matters.
 */
package com.torrazo.etc.jptf;

/** A collection of convenience names to use when dealing with PTF files. */
public interface IPTFNames {
  /** Classes used in PTF (top level PTF Class). */
  public final static String CLASS_PTF = "CLASS";

  /**
   * Differs from CLASS_PTF only in case, so under case-sensitive matching the two never select the
   * same node.
   */
  public final static String CLASS_NAME = "class";

  public final static String WSA = "WIZARD_SCRIPT_ARGUMENTS";

  public final static String SDK_GEN = "SDK_GENERATION";

  public final static String SDK_FILES = "SDK_FILES";

  public final static String MOD_DEFS = "MODULE_DEFAULTS";

  /**
   * Alias holding the same string as MOD_DEFS, so either can be used in a section path.
   */
  public final static String MODULE_DEFAULTS = MOD_DEFS;

  public final static String SLAVE = "SLAVE";

  public final static String MASTER = "MASTER";

  public final static String SBI = "SYSTEM_BUILDER_INFO";

  public final static String ASSOCIATED_FILES = "ASSOCIATED_FILES";

  public final static String ADD_PROGRAM = "Add_Program";

  public final static String EDIT_PROGRAM = "Edit_Program";

  public final static String GENERATOR_PROGRAM = "Generator_Program";

  public final static String BUS_TYPE = "Bus_Type";

  /**
   * One value for the Bus_Type key; compare with BUS_TYPE_AVALON below.
   */
  public final static String BUS_TYPE_ATLANTIC = "atlantic";

  /**
   * Upper-case section name, distinct from the lower-case bus type value above because lookups are
   * case sensitive.
   */
  public final static String SECTION_ATLANTIC = "ATLANTIC";

  public final static String READY_LATENCY = "Ready_Latency";

  public final static String CREDIT_TYPE = "Credit_Type";

  public final static String DATA_AVAILABLE = "Data_Available";

  public final static String SPACE_AVAILABLE = "Space_Available";

  public final static String SYMBOLS_PER_CREDIT = "Symbols_Per_Credit";

  public final static String PACKETS_PER_CREDIT = "Packets_Per_Credit";

  public final static String CREDIT_WIDTH = "Credit_Width";

  public final static String DATA_INTERFACE = "Data_Interface";

  public final static String SECTION_VIEW = "View";

  public final static String DESCRIPTION = "Description";

  public final static String ATL_READY = "ready";

  public final static String ATL_VALID = "valid";

  public final static String ATL_DATA = "data";

  public final static String BUS_TYPE_AVALON = "avalon";

  public final static String ADDR_ALIGNMENT = "Address_Alignment";

  public final static String ADDR_WIDTH = "Address_Width";

  public final static String DATA_WIDTH = "Data_Width";

  public final static String HAS_IRQ = "Has_IRQ";

  public final static String RWS = "Read_Wait_States";

  public final static String WWS = "Write_Wait_States";

  public final static String READ_LATENCY = "Read_Latency";

  public final static String MAXIMUM_PENDING_READ_TRANSACTIONS = "Maximum_Pending_Read_Transactions";

  public final static String REGISTER_INCOMING_SIGNALS = "Register_Incoming_Signals";

  public final static String IN_SYS_MOD = "Instantiate_In_System_Module";

  public final static String IS_EN = "Is_Enabled";

  public final static String IS_MEM = "Is_Memory_Device";

  public final static String IS_READABLE = "Is_Readable";

  public final static String IS_WRITABLE = "Is_Writable";

  public final static String HAS_BASE_ADDRESS = "Has_Base_Address";

  public final static String CONNECTION_LIMIT = "Connection_Limit";

  public final static String SYMBOL_WIDTH = "Symbol_Width";

  public final static String PORT_WIRING = "PORT_WIRING";

  /**
   * Section name JPTFUtil gives each port it adds, with the port name as the section value, e.g.
   * PORT clk.
   */
  public final static String PORT = "PORT";

  /**
   * Data key JPTFUtil writes with the port width as a decimal string; a width of -1 is written as
   * 1.
   */
  public final static String WIDTH = "width";

  /**
   * Data key JPTFUtil sets to INPUT or OUTPUT, depending on which add method is called.
   */
  public final static String DIRECTION = "direction";

  /**
   * Data key JPTFUtil writes with the caller's type string as given.
   */
  public final static String TYPE = "type";

  /**
   * Holds the same string as BUS_TYPE_AVALON, so a comparison against either constant gives the
   * same result.
   */
  public final static String AVALON = "avalon";

  public final static String NATIVE = "native";

  public final static String DYNAMIC = "dynamic";

  public final static String INPUT = "input";

  public final static String OUTPUT = "output";

  /**
   * Type value filled in by the JPTFUtil overloads that take no type argument.
   */
  public final static String EXPORT = "export";

  public final static String IRQ = "irq";

  public final static String READDATA = "readdata";

  public final static String WRITEDATA = "writedata";

  public final static String BYTENABLE = "byteenable";

  public final static String WAITREQUEST = "waitrequest";

  public final static String READDATAVALID = "readdatavalid";

  public final static String CHIPSELECT = "chipselect";

  public final static String READ = "read";

  public final static String WRITE = "write";

  public final static String ADDRESS = "address";

  public final static String CLK = "clk";

  public final static String RESET = "reset";

  public final static String BEGINTRANSFER = "begintransfer";

  public final static String BEGINBURSTTRANSFER = "beginbursttransfer";

  public final static String READYFORDATA = "readyfordata";

  public final static String DATAAVAILABLE = "dataavailable";

  public final static String NWAITREQUEST = "waitrequest_n";

  public final static String NWRITE = "write_n";

  public final static String USER_INTERFACE = "USER_INTERFACE";

  public final static String USER_LABELS = "USER_LABELS";

  public final static String NAME = "name";

  public final static String TECHNOLOGY = "technology";

  public final static String DEFAULT_GENERATOR = "DEFAULT_GENERATOR";

  public final static String TOP_MODULE_NAME = "top_module_name";

  public final static String BLACK_BOX = "black_box";

  public final static String VERILOG_SYNTHESIS_FILES = "verilog_synthesis_files";

  public final static String VHDL_SYNTHESIS_FILES = "vhdl_synthesis_files";

  public final static String BLACK_BOX_FILES = "black_box_files";
}
