/*
 * Walks an ANTLR tree of TTA assembly and fills a TtaModule with transports and threads. Call
 * setup(module) first, then file(tree), then getModule() to read the result. Program structure is
 * built through nested start/end pairs, thread > overlay > basic block > statement. Each start
 * closes the open level of its own kind and opens any missing outer level with default names, and
 * finish() closes whatever is still open. A socket name that the module does not know clears
 * valid, and the module is then not handed out. Define, fu, field, mux, machine, testbench and
 * trace rules only check the tree shape and record nothing.
 */
package com.torrazo.etc.tta.parse;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.OpPartCmov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartIdle;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartSet;
import com.torrazo.etc.cusp.synth.output.movs.TtaBasicBlock;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Rules to parse/walk the tree for TTA assembly code
 */
public class TTAAsmGrammar_Reader2 extends TreeParser       implements TTAAsmGrammar_Reader2TokenTypes
 {

  /**
   * Only data_trigger_decl reads this flag. While it is true, that rule prints an opening and a
   * closing tag to standard output around its socket.
   */
  public boolean verbose = true;
  /**
   * Assigned only in setup; getSocket logs through it, so setup must run before the walk reaches
   * any socket lookup.
   */
  private CuspLogger _log;
  /**
   * Cleared by getSocket on the first unknown socket and never set back. One bad name in any rule
   * makes finish skip storing results and makes getModule return null.
   */
  private boolean valid = true;
  private TtaModule module;
  /**
   * Filled by transport_decl in tree order and handed to the module in finish.
   */
  private Collection<TtaTransport> transports = new ArrayList<TtaTransport>();
  /**
   * Completed threads, appended by endThread in the order they are closed.
   */
  private Collection<TtaThread> threads = new ArrayList<TtaThread>();
  /**
   * Current open thread; null means none is open. The same rule holds for overlay, block and parts
   * below, and each start* method relies on it to decide what to close or create.
   */
  private TtaThread thread = null;
  /**
   * Overlays of the open thread; replaced by startThread and appended to by endOverlay.
   */
  private Collection<TtaOverlay> overlays = null;
  private TtaOverlay overlay = null;
  private List<TtaBasicBlock> blocks = null;
  private TtaBasicBlock block = null;
  /**
   * Statements of the open block. Replaced by startBlock and appended to by endStmt.
   */
  private List<OpDecl> stmts = null;
  /**
   * Op parts of the open statement. The op rules append here, so they must run between startStmt
   * and endStmt.
   */
  private List<OpPart> parts = null;
  /**
   * Statements closed in the current overlay. startOverlay resets it to 0 and endStmt increments
   * it.
   */
  private int numInstrs;

  /**
   * Must be called before file(), because getSocket uses both the module and the logger set here.
   */
  public void setup(TtaModule module)
  {
    this.module = module;
    _log = CuspLogger.getLogger();
     }

  /**
   * Runs once at the end of file(). When valid, it stores the transports, closes the open thread
   * and, through it, the open overlay, block and statement, then stores the thread list. When
   * invalid, the module is left untouched.
   */
  private void finish()
  {
    if(valid)
    {
      module.setTransports(transports);
      // Must come before setThreads, or the last open thread would be missing from the stored
      // list.
      endThread();
      module.setThreads(threads);
    }
  }

  /**
   * Resolves an FU name and socket name against the module. On a miss it logs, clears valid and
   * returns the fake socket, so the walk goes on and can report every missing socket in a single
   * pass.
   */
  private TtaSocket getSocket(String fuName,String sockName)
  {
    TtaSocket sock = module.getSocket(fuName,sockName);
    if(sock==null)
    {
      _log.severe("Socket "+fuName+"."+sockName+" does not exist");
      sock = TtaSocket.getFakeSocket();
      valid = false;
    }
    return sock;
  }

  /**
   * Gives null once any lookup has failed. Example: one mov naming an unknown port makes this
   * return null, even though every other line parsed.
   */
  public TtaModule getModule()
  {
    return valid?module:null;
  }

  /**
   * fuType is null when the transport declaration has no FU name. The sources set is copied into a
   * new ArrayList, so the transport does not share the caller's TreeSet.
   */
  private void _addTransport(String fuType, TtaSocket target, Collection<TtaSocket> sources, TtaSocket defaultSource)
  {
    TtaTransport transport = new TtaTransport(fuType, target, new ArrayList<TtaSocket>(sources), defaultSource);
    transports.add(transport);
  }

  /**
   * Closes any open thread first, so threads are appended one at a time in source order. Each
   * thread starts with an empty overlay list.
   */
  private void startThread(String name,String pc,String decoder)
  {
    endThread();
    thread = new TtaThread(name,pc,decoder);
    overlays = new ArrayList<TtaOverlay>();
  }

  /**
   * Does nothing when no thread is open, so finish and end_sub_decl may both call it. Otherwise it
   * closes the open overlay and stores the overlays as an array. The thread's instruction count is
   * the largest overlay count: overlays with 3 and 5 statements give 5, and no overlays give 0.
   */
  private void endThread()
  {
    if(thread!=null)
    {
      endOverlay();
      thread.setOverlays(overlays.toArray(new TtaOverlay[overlays.size()]));
      int num = 0;
      // This loop variable hides the overlay field, which endOverlay has already set to null.
      for(TtaOverlay overlay:overlays)
      {
        if(num<overlay.getNumInstrs())
        {
          num = overlay.getNumInstrs();
        }
      }
      thread.setNumInstrs(num);
      threads.add(thread);
      thread = null;
    }
  }

  /**
   * endOverlay runs before the thread check, so the old overlay lands in the old thread's list. If
   * no thread is open, a thread named main with pc and decoder is opened first. numInstrs is reset
   * so each overlay counts only its own statements.
   */
  private void startOverlay(String name)
  {
    endOverlay();
    if(thread==null)
    {
      startThread("main","pc","decoder");
    }
    overlay = new TtaOverlay(name);
    blocks = new ArrayList<TtaBasicBlock>();
    numInstrs = 0;
  }

  /**
   * Closes the open block, then stores the block list and statement count on the overlay. It then
   * appends the overlay to the open thread's list, so it must run while that thread's overlays
   * list is current.
   */
  private void endOverlay()
  {
    if(overlay!=null)
    {
      endBlock();
      overlay.setBasicBlocks(blocks);
      overlay.setNumInstrs(numInstrs);
      overlays.add(overlay);
      overlay = null;
    }
  }

  /**
   * Closes the previous block and its pending statement first. If no overlay is open, one named
   * default is opened, which may in turn open the main thread.
   */
  private void startBlock(String label)
  {
    endBlock();
    if(overlay==null)
    {
      startOverlay("default");
    }
    block = new TtaBasicBlock();
    block.setLabel(label);
    stmts = new ArrayList<OpDecl>();
  }

  /**
   * Closes the pending statement before storing the statement list, so the last statement of a
   * block is not lost.
   */
  private void endBlock()
  {
    if(block!=null)
    {
      endStmt();
      block.setOps(stmts);
      blocks.add(block);
      block = null;
    }
  }

  /**
   * The chain of defaults means the first op in a file with no labels or declarations opens thread
   * main, overlay default and block start. Afterwards it leaves a fresh, empty parts list.
   */
  private void startStmt()
  {
    endStmt();
    if(block==null)
    {
      startBlock("start");
    }
    parts = new ArrayList<OpPart>();
  }

  /**
   * A statement with no op parts still becomes an OpDecl and still raises numInstrs by one. parts
   * is null afterwards, so calling this again does nothing.
   */
  private void endStmt()
  {
    if(parts!=null)
    {
      OpDecl stmt = new OpDecl();
      stmt.setOpParts(parts);
      stmts.add(stmt);
      parts = null;
      numInstrs++;
    }
  }

/**
 * ANTLR uses tokenNames to name token types in error messages.
 */
public TTAAsmGrammar_Reader2() {
  tokenNames = _tokenNames;
}

  /**
   * Entry rule. It matches the root node, walks each child through line while its type is in
   * _tokenSet_0, then calls finish. The first child of another type ends the loop, and any
   * children after it are not visited.
   */
  public final void file(AST _t) throws RecognitionException {
    
    TTAAST file_AST_in = (TTAAST)_t;
    
    AST __t2 = _t;
    TTAAST tmp1_AST_in = (TTAAST)_t;
    // match throws a RecognitionException if the node has another type, and then nothing after it
    // in this rule runs, including finish.
    match(_t,18);
    _t = _t.getFirstChild();
    {
    _loop4:
    do {
      // A missing child is replaced by ASTNULL so that getType can be called. Its type is in no
      // set, so the loop ends.
      if (_t==null) {
        _t=ASTNULL;
      }
      if ((_tokenSet_0.member(_t.getType()))) {
        line(_t);
        _t = _retTree;
      }
      else {
        break _loop4;
      }
      
    } while (true);
    }
    
        finish();
        
    // Goes back to the root and steps to its sibling, so _retTree tells the caller where the walk
    // continues. Every rule below follows this save, descend, restore pattern.
    _t = __t2;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * Dispatches one top-level child to the rule for its node type and throws NoViableAltException
   * for any other type. Only transports, thread, overlay and label markers, and statements change
   * state. Nested overlay and sub_program nodes recurse back into this rule.
   */
  public final void line(AST _t) throws RecognitionException {
    
    TTAAST line_AST_in = (TTAAST)_t;
    
    if (_t==null) {
      _t=ASTNULL;
    }
    switch ( _t.getType()) {
    case 39:
    {
      transport_decl(_t);
      _t = _retTree;
      break;
    }
    case 40:
    {
      machine_decl(_t);
      _t = _retTree;
      break;
    }
    case 58:
    {
      testbench_decl(_t);
      _t = _retTree;
      break;
    }
    case 4:
    {
      define_decl(_t);
      _t = _retTree;
      break;
    }
    case 11:
    {
      fu_decl(_t);
      _t = _retTree;
      break;
    }
    case 48:
    {
      field_decl(_t);
      _t = _retTree;
      break;
    }
    case 52:
    {
      mux_decl(_t);
      _t = _retTree;
      break;
    }
    case 19:
    {
      basic_block(_t);
      _t = _retTree;
      break;
    }
    case 15:
    {
      op_decl(_t);
      _t = _retTree;
      break;
    }
    case 20:
    {
      label_decl(_t);
      _t = _retTree;
      break;
    }
    case 53:
    {
      data_trigger_decl(_t);
      _t = _retTree;
      break;
    }
    case 54:
    {
      start_sub_decl(_t);
      _t = _retTree;
      break;
    }
    case 55:
    {
      end_sub_decl(_t);
      _t = _retTree;
      break;
    }
    case 56:
    {
      sub_program(_t);
      _t = _retTree;
      break;
    }
    case 57:
    {
      overlay_decl(_t);
      _t = _retTree;
      break;
    }
    case 21:
    {
      overlay(_t);
      _t = _retTree;
      break;
    }
    default:
    {
      throw new NoViableAltException(_t);
    }
    }
    _retTree = _t;
  }
  
  /**
   * Expects an optional FU name, then the target socket, then a list node of source sockets, then
   * an optional default source. In each FU name a '$' is turned into '=' before the socket lookup.
   */
  public final void transport_decl(AST _t) throws RecognitionException {
    
    TTAAST transport_decl_AST_in = (TTAAST)_t;
    
    TTAAST fu = null;
    TTAAST dest_fu = null;
    TTAAST dest_socket = null;
    TTAAST src_fu = null;
    TTAAST src_socket = null;
    TTAAST def_fu = null;
    TTAAST def_socket = null;
    String associatedFU = null;
    TtaSocket target  = null;
    // As a TreeSet, it drops a source that is listed twice and keeps the rest in TtaSocket's
    // ordering.
    Set<TtaSocket> sources = new TreeSet<TtaSocket>();
    TtaSocket defaultSource = null;
    
    AST __t6 = _t;
    TTAAST tmp2_AST_in = (TTAAST)_t;
    match(_t,39);
    _t = _t.getFirstChild();
    {
    if (_t==null) {
      _t=ASTNULL;
    }
    // If the first child already has the type of the target socket node, there is no FU name and
    // associatedFU stays null.
    switch ( _t.getType()) {
    case 16:
    {
      break;
    }
    case 64:
    {
      fu = (TTAAST)_t;
      match(_t,64);
      _t = _t.getNextSibling();
      
                   // Only this rule makes the '$' to '=' replacement. The op rules below look up
                   // names exactly as written.
                   associatedFU = fu.getText().replace('$','=');
                 
      break;
    }
    default:
    {
      throw new NoViableAltException(_t);
    }
    }
    }
    {
    AST __t8 = _t;
    TTAAST tmp3_AST_in = (TTAAST)_t;
    match(_t,16);
    _t = _t.getFirstChild();
    dest_fu = (TTAAST)_t;
    match(_t,12);
    _t = _t.getNextSibling();
    dest_socket = (TTAAST)_t;
    match(_t,14);
    _t = _t.getNextSibling();
    
                   target = getSocket(dest_fu.getText().replace('$','='),dest_socket.getText());
                 
    
    _t = __t8;
    _t = _t.getNextSibling();
    }
    {
    AST __t9 = _t;
    TTAAST tmp4_AST_in = (TTAAST)_t;
    match(_t,42);
    _t = _t.getFirstChild();
    {
    _loop11:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      // Each child of the source list with the socket node type adds one source; the first child
      // of another type ends the list.
      if ((_t.getType()==16)) {
        {
        AST __t11 = _t;
        TTAAST tmp5_AST_in = (TTAAST)_t;
        match(_t,16);
        _t = _t.getFirstChild();
        src_fu = (TTAAST)_t;
        match(_t,12);
        _t = _t.getNextSibling();
        src_socket = (TTAAST)_t;
        match(_t,14);
        _t = _t.getNextSibling();
        
                                    sources.add(getSocket(src_fu.getText().replace('$','='),src_socket.getText()));
                                 
        
        _t = __t11;
        _t = _t.getNextSibling();
        }
      }
      else {
        break _loop11;
      }
      
    } while (true);
    }
    
    _t = __t9;
    _t = _t.getNextSibling();
    {
    if (_t==null) {
      _t=ASTNULL;
    }
    // Type 3 is ANTLR's end-of-children lookahead from ASTNULL. In that case there is no default
    // source and defaultSource stays null.
    switch ( _t.getType()) {
    case 3:
    {
      break;
    }
    case 16:
    {
      {
      AST __t14 = _t;
      TTAAST tmp6_AST_in = (TTAAST)_t;
      match(_t,16);
      _t = _t.getFirstChild();
      def_fu = (TTAAST)_t;
      match(_t,12);
      _t = _t.getNextSibling();
      def_socket = (TTAAST)_t;
      match(_t,14);
      _t = _t.getNextSibling();
      
                      defaultSource = getSocket(def_fu.getText().replace('$','='),def_socket.getText());
                    
      
      _t = __t14;
      _t = _t.getNextSibling();
      }
      break;
    }
    default:
    {
      throw new NoViableAltException(_t);
    }
    }
    }
    }
    
    _t = __t6;
    _t = _t.getNextSibling();
    
                // Added only after the whole subtree has matched, so a shape error adds no partial
                // transport.
                _addTransport(associatedFU, target, sources, defaultSource);
              
    
    _retTree = _t;
  }
  
  /**
   * Matches a machine name followed by any number of stage nodes; nothing is stored.
   */
  public final void machine_decl(AST _t) throws RecognitionException {
    
    TTAAST machine_decl_AST_in = (TTAAST)_t;
    
    AST __t96 = _t;
    TTAAST tmp7_AST_in = (TTAAST)_t;
    match(_t,40);
    _t = _t.getFirstChild();
    TTAAST tmp8_AST_in = (TTAAST)_t;
    match(_t,12);
    _t = _t.getNextSibling();
    {
    _loop98:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      if ((_t.getType()==41)) {
        TTAAST tmp9_AST_in = (TTAAST)_t;
        match(_t,41);
        _t = _t.getNextSibling();
      }
      else {
        break _loop98;
      }
      
    } while (true);
    }
    
    _t = __t96;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * Checks that the testbench node has its two children in order; nothing is stored.
   */
  public final void testbench_decl(AST _t) throws RecognitionException {
    
    TTAAST testbench_decl_AST_in = (TTAAST)_t;
    
    AST __t100 = _t;
    TTAAST tmp10_AST_in = (TTAAST)_t;
    match(_t,58);
    _t = _t.getFirstChild();
    TTAAST tmp11_AST_in = (TTAAST)_t;
    match(_t,60);
    _t = _t.getNextSibling();
    TTAAST tmp12_AST_in = (TTAAST)_t;
    match(_t,59);
    _t = _t.getNextSibling();
    _t = __t100;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * After the type child, items are read while their type lies in 5 to 10, which is exactly the
   * set of cases that define_item accepts.
   */
  public final void define_decl(AST _t) throws RecognitionException {
    
    TTAAST define_decl_AST_in = (TTAAST)_t;
    
    AST __t71 = _t;
    TTAAST tmp13_AST_in = (TTAAST)_t;
    match(_t,4);
    _t = _t.getFirstChild();
    TTAAST tmp14_AST_in = (TTAAST)_t;
    match(_t,13);
    _t = _t.getNextSibling();
    {
    _loop73:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      if (((_t.getType() >= 5 && _t.getType() <= 10))) {
        define_item(_t);
        _t = _retTree;
      }
      else {
        break _loop73;
      }
      
    } while (true);
    }
    
    _t = __t71;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * Matches a name, a type, then any run of constants; nothing is recorded. field_decl and
   * mux_decl check the same shape under their own root type.
   */
  public final void fu_decl(AST _t) throws RecognitionException {
    
    TTAAST fu_decl_AST_in = (TTAAST)_t;
    
    AST __t88 = _t;
    TTAAST tmp15_AST_in = (TTAAST)_t;
    match(_t,11);
    _t = _t.getFirstChild();
    TTAAST tmp16_AST_in = (TTAAST)_t;
    match(_t,12);
    _t = _t.getNextSibling();
    TTAAST tmp17_AST_in = (TTAAST)_t;
    match(_t,13);
    _t = _t.getNextSibling();
    {
    _loop90:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      if ((_tokenSet_2.member(_t.getType()))) {
        constant(_t);
        _t = _retTree;
      }
      else {
        break _loop90;
      }
      
    } while (true);
    }
    
    _t = __t88;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  public final void field_decl(AST _t) throws RecognitionException {
    
    TTAAST field_decl_AST_in = (TTAAST)_t;
    
    AST __t92 = _t;
    TTAAST tmp18_AST_in = (TTAAST)_t;
    match(_t,48);
    _t = _t.getFirstChild();
    TTAAST tmp19_AST_in = (TTAAST)_t;
    match(_t,12);
    _t = _t.getNextSibling();
    TTAAST tmp20_AST_in = (TTAAST)_t;
    match(_t,13);
    _t = _t.getNextSibling();
    {
    _loop94:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      if ((_tokenSet_2.member(_t.getType()))) {
        constant(_t);
        _t = _retTree;
      }
      else {
        break _loop94;
      }
      
    } while (true);
    }
    
    _t = __t92;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  public final void mux_decl(AST _t) throws RecognitionException {
    
    TTAAST mux_decl_AST_in = (TTAAST)_t;
    
    AST __t102 = _t;
    TTAAST tmp21_AST_in = (TTAAST)_t;
    match(_t,52);
    _t = _t.getFirstChild();
    TTAAST tmp22_AST_in = (TTAAST)_t;
    match(_t,12);
    _t = _t.getNextSibling();
    TTAAST tmp23_AST_in = (TTAAST)_t;
    match(_t,13);
    _t = _t.getNextSibling();
    {
    _loop104:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      if ((_tokenSet_2.member(_t.getType()))) {
        constant(_t);
        _t = _retTree;
      }
      else {
        break _loop104;
      }
      
    } while (true);
    }
    
    _t = __t102;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * label_decl opens a new block, closing the previous one. Each following op_decl then adds one
   * statement to it.
   */
  public final void basic_block(AST _t) throws RecognitionException {
    
    TTAAST basic_block_AST_in = (TTAAST)_t;
    
    AST __t67 = _t;
    TTAAST tmp24_AST_in = (TTAAST)_t;
    match(_t,19);
    _t = _t.getFirstChild();
    label_decl(_t);
    _t = _retTree;
    {
    _loop69:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      if ((_t.getType()==15)) {
        op_decl(_t);
        _t = _retTree;
      }
      else {
        break _loop69;
      }
      
    } while (true);
    }
    
    _t = __t67;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * startStmt runs before the children are matched, so the thread, overlay, block and parts list
   * exist when op rules append to parts. endStmt turns them into one OpDecl, even when there are
   * no op parts.
   */
  public final void op_decl(AST _t) throws RecognitionException {
    
    TTAAST op_decl_AST_in = (TTAAST)_t;
    
    startStmt();
    
    AST __t24 = _t;
    TTAAST tmp25_AST_in = (TTAAST)_t;
    match(_t,15);
    _t = _t.getFirstChild();
    {
    _loop26:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      if ((_t.getType()==47)) {
        op_part(_t);
        _t = _retTree;
      }
      else {
        break _loop26;
      }
      
    } while (true);
    }
    
    _t = __t24;
    _t = _t.getNextSibling();
    
              endStmt();
            
    
    _retTree = _t;
  }
  
  /**
   * Takes the block label from the ID child. startBlock runs only after the node has fully
   * matched.
   */
  public final void label_decl(AST _t) throws RecognitionException {
    
    TTAAST label_decl_AST_in = (TTAAST)_t;
    
    AST __t22 = _t;
    TTAAST tmp26_AST_in = (TTAAST)_t;
    match(_t,20);
    _t = _t.getFirstChild();
    TTAAST tmp27_AST_in = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    _t = __t22;
    _t = _t.getNextSibling();
    
                startBlock(tmp27_AST_in.getText());
                  // setting a label will finish a cycle
    
    _retTree = _t;
  }
  
  /**
   * Matches a port name and a socket. The socket is only checked and not stored, and the only
   * effect is the verbose output.
   */
  public final void data_trigger_decl(AST _t) throws RecognitionException {
    
    TTAAST data_trigger_decl_AST_in = (TTAAST)_t;
    
    TTAAST p = null;
    
    AST __t28 = _t;
    TTAAST tmp28_AST_in = (TTAAST)_t;
    match(_t,53);
    _t = _t.getFirstChild();
    p = (TTAAST)_t;
    match(_t,14);
    _t = _t.getNextSibling();
    if (verbose)
    System.out.println("<DATA_TRIGGER_DECL newportname=\""+p.getText()+"\">");
    socket(_t);
    _t = _retTree;
    if (verbose)
    System.out.println("</DATA_TRIGGER_DECL>");
    _t = __t28;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * The three ID children become the thread name, program counter and decoder, in that order.
   * startThread closes any thread still open.
   */
  public final void start_sub_decl(AST _t) throws RecognitionException {
    
    TTAAST start_sub_decl_AST_in = (TTAAST)_t;
    
    TTAAST id = null;
    TTAAST pc = null;
    TTAAST decoder = null;
    
    AST __t16 = _t;
    TTAAST tmp29_AST_in = (TTAAST)_t;
    match(_t,54);
    _t = _t.getFirstChild();
    id = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    pc = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    decoder = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    _t = __t16;
    _t = _t.getNextSibling();
    
          startThread(id.getText(),pc.getText(),decoder.getText());
        
    
    _retTree = _t;
  }
  
  /**
   * The ID child is matched but not compared with the open thread's name. Whatever thread is open
   * gets closed, and with none open nothing happens.
   */
  public final void end_sub_decl(AST _t) throws RecognitionException {
    
    TTAAST end_sub_decl_AST_in = (TTAAST)_t;
    
    TTAAST id = null;
    
    AST __t18 = _t;
    TTAAST tmp30_AST_in = (TTAAST)_t;
    match(_t,55);
    _t = _t.getFirstChild();
    id = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    _t = __t18;
    _t = _t.getNextSibling();
    
          endThread();
        
    
    _retTree = _t;
  }
  
  /**
   * Opens the named overlay, creating the main thread if none is open. Later statements go into
   * this overlay until another overlay or thread marker appears.
   */
  public final void overlay_decl(AST _t) throws RecognitionException {
    
    TTAAST overlay_decl_AST_in = (TTAAST)_t;
    
    TTAAST id = null;
    
    AST __t20 = _t;
    TTAAST tmp31_AST_in = (TTAAST)_t;
    match(_t,57);
    _t = _t.getFirstChild();
    id = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    _t = __t20;
    _t = _t.getNextSibling();
    
          startOverlay(id.getText());
        
    
    _retTree = _t;
  }
  
  /**
   * The name child is matched but not used, and no overlay is started here. Nested lines go into
   * whatever thread, overlay and block are already open.
   */
  public final void overlay(AST _t) throws RecognitionException {
    
    TTAAST overlay_AST_in = (TTAAST)_t;
    
    AST __t63 = _t;
    TTAAST tmp32_AST_in = (TTAAST)_t;
    match(_t,21);
    _t = _t.getFirstChild();
    TTAAST tmp33_AST_in = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    {
    _loop65:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      if ((_tokenSet_0.member(_t.getType()))) {
        line(_t);
        _t = _retTree;
      }
      else {
        break _loop65;
      }
      
    } while (true);
    }
    
    _t = __t63;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * Matches three IDs and then nested lines. No thread is started here, so those lines join the
   * current structure.
   */
  public final void sub_program(AST _t) throws RecognitionException {
    
    TTAAST sub_program_AST_in = (TTAAST)_t;
    
    AST __t59 = _t;
    TTAAST tmp77_AST_in = (TTAAST)_t;
    match(_t,56);
    _t = _t.getFirstChild();
    TTAAST tmp78_AST_in = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    TTAAST tmp79_AST_in = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    TTAAST tmp80_AST_in = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    {
    _loop61:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      if ((_tokenSet_0.member(_t.getType()))) {
        line(_t);
        _t = _retTree;
      }
      else {
        break _loop61;
      }
      
    } while (true);
    }
    
    _t = __t59;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * Dispatches one define item by node type. A type outside 5 to 10 throws NoViableAltException,
   * although define_decl's loop already stops before such nodes.
   */
  public final void define_item(AST _t) throws RecognitionException {
    
    TTAAST define_item_AST_in = (TTAAST)_t;
    
    if (_t==null) {
      _t=ASTNULL;
    }
    switch ( _t.getType()) {
    case 5:
    {
      define_base(_t);
      _t = _retTree;
      break;
    }
    case 6:
    {
      define_generic(_t);
      _t = _retTree;
      break;
    }
    case 7:
    {
      define_socket(_t);
      _t = _retTree;
      break;
    }
    case 8:
    {
      define_export(_t);
      _t = _retTree;
      break;
    }
    case 9:
    {
      define_context(_t);
      _t = _retTree;
      break;
    }
    case 10:
    {
      define_file(_t);
      _t = _retTree;
      break;
    }
    default:
    {
      throw new NoViableAltException(_t);
    }
    }
    _retTree = _t;
  }
  
  /**
   * An ID followed by exactly three constants. A fourth child, or a non-constant, fails inside
   * constant().
   */
  public final void define_base(AST _t) throws RecognitionException {
    
    TTAAST define_base_AST_in = (TTAAST)_t;
    
    AST __t76 = _t;
    TTAAST tmp81_AST_in = (TTAAST)_t;
    match(_t,5);
    _t = _t.getFirstChild();
    TTAAST tmp82_AST_in = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    constant(_t);
    _t = _retTree;
    constant(_t);
    _t = _retTree;
    constant(_t);
    _t = _retTree;
    _t = __t76;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  public final void define_generic(AST _t) throws RecognitionException {
    
    TTAAST define_generic_AST_in = (TTAAST)_t;
    
    AST __t78 = _t;
    TTAAST tmp83_AST_in = (TTAAST)_t;
    match(_t,6);
    _t = _t.getFirstChild();
    TTAAST tmp84_AST_in = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    _t = __t78;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * An ID followed by exactly five constants; nothing is stored.
   */
  public final void define_socket(AST _t) throws RecognitionException {
    
    TTAAST define_socket_AST_in = (TTAAST)_t;
    
    AST __t80 = _t;
    TTAAST tmp85_AST_in = (TTAAST)_t;
    match(_t,7);
    _t = _t.getFirstChild();
    TTAAST tmp86_AST_in = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    constant(_t);
    _t = _retTree;
    constant(_t);
    _t = _retTree;
    constant(_t);
    _t = _retTree;
    constant(_t);
    _t = _retTree;
    constant(_t);
    _t = _retTree;
    _t = __t80;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * An ID followed by exactly three constants, the same shape as define_base.
   */
  public final void define_export(AST _t) throws RecognitionException {
    
    TTAAST define_export_AST_in = (TTAAST)_t;
    
    AST __t82 = _t;
    TTAAST tmp87_AST_in = (TTAAST)_t;
    match(_t,8);
    _t = _t.getFirstChild();
    TTAAST tmp88_AST_in = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    constant(_t);
    _t = _retTree;
    constant(_t);
    _t = _retTree;
    constant(_t);
    _t = _retTree;
    _t = __t82;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  public final void define_file(AST _t) throws RecognitionException {
    
    TTAAST define_file_AST_in = (TTAAST)_t;
    
    AST __t84 = _t;
    TTAAST tmp89_AST_in = (TTAAST)_t;
    match(_t,10);
    _t = _t.getFirstChild();
    TTAAST tmp90_AST_in = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    _t = __t84;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  public final void define_context(AST _t) throws RecognitionException {
    
    TTAAST define_context_AST_in = (TTAAST)_t;
    
    AST __t86 = _t;
    TTAAST tmp91_AST_in = (TTAAST)_t;
    match(_t,9);
    _t = _t.getFirstChild();
    TTAAST tmp92_AST_in = (TTAAST)_t;
    match(_t,64);
    _t = _t.getNextSibling();
    _t = __t86;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * Accepts either a plain socket (FU name and port) or an immediate socket (FU name and a
   * constant). Both forms are matched only.
   */
  public final void socket(AST _t) throws RecognitionException {
    
    TTAAST socket_AST_in = (TTAAST)_t;
    
    if (_t==null) {
      _t=ASTNULL;
    }
    switch ( _t.getType()) {
    case 16:
    {
      AST __t106 = _t;
      TTAAST tmp34_AST_in = (TTAAST)_t;
      match(_t,16);
      _t = _t.getFirstChild();
      TTAAST tmp35_AST_in = (TTAAST)_t;
      match(_t,12);
      _t = _t.getNextSibling();
      TTAAST tmp36_AST_in = (TTAAST)_t;
      match(_t,14);
      _t = _t.getNextSibling();
      _t = __t106;
      _t = _t.getNextSibling();
      break;
    }
    case 17:
    {
      AST __t107 = _t;
      TTAAST tmp37_AST_in = (TTAAST)_t;
      match(_t,17);
      _t = _t.getFirstChild();
      TTAAST tmp38_AST_in = (TTAAST)_t;
      match(_t,12);
      _t = _t.getNextSibling();
      constant(_t);
      _t = _retTree;
      _t = __t107;
      _t = _t.getNextSibling();
      break;
    }
    default:
    {
      throw new NoViableAltException(_t);
    }
    }
    _retTree = _t;
  }
  
  /**
   * Matches a list node whose children are plain or immediate sockets. The loop stops at the first
   * child of another type.
   */
  public final void socket_list(AST _t) throws RecognitionException {
    
    TTAAST socket_list_AST_in = (TTAAST)_t;
    
    AST __t30 = _t;
    TTAAST tmp39_AST_in = (TTAAST)_t;
    match(_t,42);
    _t = _t.getFirstChild();
    {
    _loop32:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      if ((_t.getType()==16||_t.getType()==17)) {
        socket(_t);
        _t = _retTree;
      }
      else {
        break _loop32;
      }
      
    } while (true);
    }
    
    _t = __t30;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * Every op in every part appends to the same parts list. Parts are not grouped, so two OP_PART
   * children with one op each give a statement with two parts.
   */
  public final void op_part(AST _t) throws RecognitionException {
    
    TTAAST op_part_AST_in = (TTAAST)_t;
    
    AST __t34 = _t;
    TTAAST tmp40_AST_in = (TTAAST)_t;
    match(_t,47);
    _t = _t.getFirstChild();
    {
    _loop36:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      if ((_tokenSet_1.member(_t.getType()))) {
        op(_t);
        _t = _retTree;
      }
      else {
        break _loop36;
      }
      
    } while (true);
    }
    
    _t = __t34;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * Dispatches one op node to the mov, cmov, set or idle rule. Any other type throws
   * NoViableAltException.
   */
  public final void op(AST _t) throws RecognitionException {
    
    TTAAST op_AST_in = (TTAAST)_t;
    
    if (_t==null) {
      _t=ASTNULL;
    }
    switch ( _t.getType()) {
    case 37:
    {
      mov_op(_t);
      _t = _retTree;
      break;
    }
    case 38:
    {
      cmov_op(_t);
      _t = _retTree;
      break;
    }
    case 49:
    {
      set_op(_t);
      _t = _retTree;
      break;
    }
    case 50:
    {
      idle_op(_t);
      _t = _retTree;
      break;
    }
    default:
    {
      throw new NoViableAltException(_t);
    }
    }
    _retTree = _t;
  }
  
  /**
   * Expects a destination socket, then a source socket, each as FU name and port. Both are
   * resolved after the full match, and the move is appended to the open statement's parts.
   */
  public final void mov_op(AST _t) throws RecognitionException {
    
    TTAAST mov_op_AST_in = (TTAAST)_t;
    
    TTAAST dest_fu = null;
    TTAAST dest_socket = null;
    TTAAST src_fu = null;
    TTAAST src_socket = null;
    
    AST __t40 = _t;
    TTAAST tmp41_AST_in = (TTAAST)_t;
    match(_t,37);
    _t = _t.getFirstChild();
    {
    AST __t41 = _t;
    TTAAST tmp42_AST_in = (TTAAST)_t;
    match(_t,16);
    _t = _t.getFirstChild();
    dest_fu = (TTAAST)_t;
    match(_t,12);
    _t = _t.getNextSibling();
    dest_socket = (TTAAST)_t;
    match(_t,14);
    _t = _t.getNextSibling();
    _t = __t41;
    _t = _t.getNextSibling();
    }
    {
    AST __t42 = _t;
    TTAAST tmp43_AST_in = (TTAAST)_t;
    match(_t,16);
    _t = _t.getFirstChild();
    src_fu = (TTAAST)_t;
    match(_t,12);
    _t = _t.getNextSibling();
    src_socket = (TTAAST)_t;
    match(_t,14);
    _t = _t.getNextSibling();
    _t = __t42;
    _t = _t.getNextSibling();
    }
    _t = __t40;
    _t = _t.getNextSibling();
    
                TtaSocket target = getSocket(dest_fu.getText(),dest_socket.getText());
                TtaSocket source = getSocket(src_fu.getText(),src_socket.getText());
                parts.add(new OpPartMov(target,source));
              
    
    _retTree = _t;
  }
  
  /**
   * Same as mov_op with a third socket for the condition. The order is destination, source,
   * condition, and OpPartCmov receives them in that order.
   */
  public final void cmov_op(AST _t) throws RecognitionException {
    
    TTAAST cmov_op_AST_in = (TTAAST)_t;
    
    TTAAST dest_fu = null;
    TTAAST dest_socket = null;
    TTAAST src_fu = null;
    TTAAST src_socket = null;
    TTAAST cond_fu = null;
    TTAAST cond_socket = null;
    
    AST __t44 = _t;
    TTAAST tmp44_AST_in = (TTAAST)_t;
    match(_t,38);
    _t = _t.getFirstChild();
    {
    AST __t45 = _t;
    TTAAST tmp45_AST_in = (TTAAST)_t;
    match(_t,16);
    _t = _t.getFirstChild();
    dest_fu = (TTAAST)_t;
    match(_t,12);
    _t = _t.getNextSibling();
    dest_socket = (TTAAST)_t;
    match(_t,14);
    _t = _t.getNextSibling();
    _t = __t45;
    _t = _t.getNextSibling();
    }
    {
    AST __t46 = _t;
    TTAAST tmp46_AST_in = (TTAAST)_t;
    match(_t,16);
    _t = _t.getFirstChild();
    src_fu = (TTAAST)_t;
    match(_t,12);
    _t = _t.getNextSibling();
    src_socket = (TTAAST)_t;
    match(_t,14);
    _t = _t.getNextSibling();
    _t = __t46;
    _t = _t.getNextSibling();
    }
    {
    AST __t47 = _t;
    TTAAST tmp47_AST_in = (TTAAST)_t;
    match(_t,16);
    _t = _t.getFirstChild();
    cond_fu = (TTAAST)_t;
    match(_t,12);
    _t = _t.getNextSibling();
    cond_socket = (TTAAST)_t;
    match(_t,14);
    _t = _t.getNextSibling();
    _t = __t47;
    _t = _t.getNextSibling();
    }
    _t = __t44;
    _t = _t.getNextSibling();
    
                TtaSocket target = getSocket(dest_fu.getText(),dest_socket.getText());
                TtaSocket source = getSocket(src_fu.getText(),src_socket.getText());
                TtaSocket cond   = getSocket(cond_fu.getText(),cond_socket.getText());
                parts.add(new OpPartCmov(target,source,cond));
              
    
    _retTree = _t;
  }
  
  /**
   * Expects a target socket followed by one constant. The constant's node text is stored as the
   * value, so a label reference or a hex literal is kept as written.
   */
  public final void set_op(AST _t) throws RecognitionException {
    
    TTAAST set_op_AST_in = (TTAAST)_t;
    
    TTAAST f = null;
    TTAAST p = null;
    TTAAST c = null;
    
    AST __t52 = _t;
    TTAAST tmp48_AST_in = (TTAAST)_t;
    match(_t,49);
    _t = _t.getFirstChild();
    {
    AST __t53 = _t;
    TTAAST tmp49_AST_in = (TTAAST)_t;
    match(_t,16);
    _t = _t.getFirstChild();
    f = (TTAAST)_t;
    match(_t,12);
    _t = _t.getNextSibling();
    p = (TTAAST)_t;
    match(_t,14);
    _t = _t.getNextSibling();
    _t = __t53;
    _t = _t.getNextSibling();
    }
    
                if (_t == ASTNULL)
                c = null;
                    else
                    {
                c = (TTAAST)_t;
              }
                
    // If the constant child is missing, this call throws on ASTNULL before c is ever read.
    constant(_t);
    _t = _retTree;
    _t = __t52;
    _t = _t.getNextSibling();
    // Resolved after the whole node has matched, like the other op rules.
    TtaSocket target = getSocket(f.getText(),p.getText());
                String value = c.getText();
                parts.add(new OpPartSet(target, value));
              
    
    _retTree = _t;
  }
  
  /**
   * A single target socket with no value. It is appended as an idle part of the open statement.
   */
  public final void idle_op(AST _t) throws RecognitionException {
    
    TTAAST idle_op_AST_in = (TTAAST)_t;
    
    TTAAST f = null;
    TTAAST p = null;
    
    AST __t49 = _t;
    TTAAST tmp50_AST_in = (TTAAST)_t;
    match(_t,50);
    _t = _t.getFirstChild();
    {
    AST __t50 = _t;
    TTAAST tmp51_AST_in = (TTAAST)_t;
    match(_t,16);
    _t = _t.getFirstChild();
    f = (TTAAST)_t;
    match(_t,12);
    _t = _t.getNextSibling();
    p = (TTAAST)_t;
    match(_t,14);
    _t = _t.getNextSibling();
    _t = __t50;
    _t = _t.getNextSibling();
    }
    _t = __t49;
    _t = _t.getNextSibling();
    
                TtaSocket target = getSocket(f.getText(),p.getText());
                parts.add(new OpPartIdle(target));
              
    
    _retTree = _t;
  }
  
  /**
   * A constant is a label reference, an ID, or one of the literal kinds, which literalConstant
   * handles. Nothing is returned; callers read node text themselves, as set_op does.
   */
  public final void constant(AST _t) throws RecognitionException {
    
    TTAAST constant_AST_in = (TTAAST)_t;
    
    if (_t==null) {
      _t=ASTNULL;
    }
    switch ( _t.getType()) {
    case 22:
    {
      TTAAST tmp52_AST_in = (TTAAST)_t;
      match(_t,22);
      _t = _t.getNextSibling();
      break;
    }
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 107:
    case 108:
    {
      literalConstant(_t);
      _t = _retTree;
      break;
    }
    case 64:
    {
      TTAAST tmp53_AST_in = (TTAAST)_t;
      match(_t,64);
      _t = _t.getNextSibling();
      break;
    }
    default:
    {
      throw new NoViableAltException(_t);
    }
    }
    _retTree = _t;
  }
  
  /**
   * Each case matches one literal token type and moves to the next sibling. No value is computed.
   */
  public final void literalConstant(AST _t) throws RecognitionException {
    
    TTAAST literalConstant_AST_in = (TTAAST)_t;
    
    if (_t==null) {
      _t=ASTNULL;
    }
    switch ( _t.getType()) {
    case 23:
    {
      TTAAST tmp54_AST_in = (TTAAST)_t;
      match(_t,23);
      _t = _t.getNextSibling();
      break;
    }
    case 24:
    {
      TTAAST tmp55_AST_in = (TTAAST)_t;
      match(_t,24);
      _t = _t.getNextSibling();
      break;
    }
    case 25:
    {
      TTAAST tmp56_AST_in = (TTAAST)_t;
      match(_t,25);
      _t = _t.getNextSibling();
      break;
    }
    case 26:
    {
      TTAAST tmp57_AST_in = (TTAAST)_t;
      match(_t,26);
      _t = _t.getNextSibling();
      break;
    }
    case 27:
    {
      TTAAST tmp58_AST_in = (TTAAST)_t;
      match(_t,27);
      _t = _t.getNextSibling();
      break;
    }
    case 28:
    {
      TTAAST tmp59_AST_in = (TTAAST)_t;
      match(_t,28);
      _t = _t.getNextSibling();
      break;
    }
    case 29:
    {
      TTAAST tmp60_AST_in = (TTAAST)_t;
      match(_t,29);
      _t = _t.getNextSibling();
      break;
    }
    case 30:
    {
      TTAAST tmp61_AST_in = (TTAAST)_t;
      match(_t,30);
      _t = _t.getNextSibling();
      break;
    }
    case 31:
    {
      TTAAST tmp62_AST_in = (TTAAST)_t;
      match(_t,31);
      _t = _t.getNextSibling();
      break;
    }
    case 32:
    {
      TTAAST tmp63_AST_in = (TTAAST)_t;
      match(_t,32);
      _t = _t.getNextSibling();
      break;
    }
    case 33:
    {
      TTAAST tmp64_AST_in = (TTAAST)_t;
      match(_t,33);
      _t = _t.getNextSibling();
      break;
    }
    case 34:
    {
      TTAAST tmp65_AST_in = (TTAAST)_t;
      match(_t,34);
      _t = _t.getNextSibling();
      break;
    }
    case 107:
    {
      TTAAST tmp66_AST_in = (TTAAST)_t;
      match(_t,107);
      _t = _t.getNextSibling();
      break;
    }
    case 108:
    {
      TTAAST tmp67_AST_in = (TTAAST)_t;
      match(_t,108);
      _t = _t.getNextSibling();
      break;
    }
    default:
    {
      throw new NoViableAltException(_t);
    }
    }
    _retTree = _t;
  }
  
  /**
   * A separate entry rule, not reached from file(). Its children are read in pairs, an instruction
   * line then a delta line, for as long as an instruction line comes next.
   */
  public final void shorttracefile(AST _t) throws RecognitionException {
    
    TTAAST shorttracefile_AST_in = (TTAAST)_t;
    
    AST __t111 = _t;
    TTAAST tmp70_AST_in = (TTAAST)_t;
    match(_t,43);
    _t = _t.getFirstChild();
    {
    _loop113:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      if ((_t.getType()==44)) {
        instruction_line(_t);
        _t = _retTree;
        delta_line(_t);
        _t = _retTree;
      }
      else {
        break _loop113;
      }
      
    } while (true);
    }
    
    _t = __t111;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * A leading literal, then any ops. Those ops run the same actions as in op_decl, so socket
   * lookups here can still clear valid.
   */
  public final void instruction_line(AST _t) throws RecognitionException {
    
    TTAAST instruction_line_AST_in = (TTAAST)_t;
    
    AST __t115 = _t;
    TTAAST tmp71_AST_in = (TTAAST)_t;
    match(_t,44);
    _t = _t.getFirstChild();
    literalConstant(_t);
    _t = _retTree;
    // The op actions append to parts, so they get a throwaway list here that is never recorded.
    List<OpPart> savedParts = parts;
    parts = new ArrayList<OpPart>();
    {
    _loop117:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      if ((_tokenSet_1.member(_t.getType()))) {
        op(_t);
        _t = _retTree;
      }
      else {
        break _loop117;
      }
      
    } while (true);
    }
    
    // Puts back the outer parts list, so an open statement from file() is unchanged by the trace
    // ops.
    parts = savedParts;
    _t = __t115;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * Reads delta children while they have the delta node type; nothing is stored.
   */
  public final void delta_line(AST _t) throws RecognitionException {
    
    TTAAST delta_line_AST_in = (TTAAST)_t;
    
    AST __t119 = _t;
    TTAAST tmp72_AST_in = (TTAAST)_t;
    match(_t,45);
    _t = _t.getFirstChild();
    {
    _loop121:
    do {
      if (_t==null) {
        _t=ASTNULL;
      }
      if ((_t.getType()==46)) {
        delta(_t);
        _t = _retTree;
      }
      else {
        break _loop121;
      }
      
    } while (true);
    }
    
    _t = __t119;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  
  /**
   * One socket followed by one literal. Both are matched and discarded.
   */
  public final void delta(AST _t) throws RecognitionException {
    
    TTAAST delta_AST_in = (TTAAST)_t;
    
    AST __t123 = _t;
    TTAAST tmp73_AST_in = (TTAAST)_t;
    match(_t,46);
    _t = _t.getFirstChild();
    {
    AST __t124 = _t;
    TTAAST tmp74_AST_in = (TTAAST)_t;
    match(_t,16);
    _t = _t.getFirstChild();
    TTAAST tmp75_AST_in = (TTAAST)_t;
    match(_t,12);
    _t = _t.getNextSibling();
    TTAAST tmp76_AST_in = (TTAAST)_t;
    match(_t,14);
    _t = _t.getNextSibling();
    _t = __t124;
    _t = _t.getNextSibling();
    }
    literalConstant(_t);
    _t = _retTree;
    _t = __t123;
    _t = _t.getNextSibling();
    _retTree = _t;
  }
  

  /**
   * Indexed by token type, this array is the one the constructor installs for ANTLR's messages.
   */
  public static final String[] _tokenNames = {
    "<0>",
    "EOF",
    "<2>",
    "NULL_TREE_LOOKAHEAD",
    "DEFINE_DECL",
    "DEFINE_BASE",
    "DEFINE_GENERIC",
    "DEFINE_SOCKET",
    "DEFINE_EXPORT",
    "DEFINE_CONTEXT",
    "DEFINE_FILE",
    "FU_DECL",
    "FU_NAME",
    "FU_TYPE",
    "PORT",
    "OP_DECL",
    "SOCKET",
    "IMMED_SOCKET",
    "FILE",
    "BASIC_BLOCK",
    "BLOCK_LABEL",
    "OVERLAY",
    "LABEL_REF",
    "DoubleDoubleConst",
    "FloatDoubleConst",
    "LongDoubleConst",
    "IntOctalConst",
    "LongOctalConst",
    "UnsignedOctalConst",
    "IntIntConst",
    "LongIntConst",
    "UnsignedIntConst",
    "IntHexConst",
    "LongHexConst",
    "UnsignedHexConst",
    "DOT",
    "VARARGS",
    "MOV",
    "CMOV",
    "TRANSPORT_DECL",
    "MACHINE_DECL",
    "MD_STAGE",
    "SOCKET_LIST",
    "SHORT_TRACE_FILE",
    "SHORT_TRACE_OP_LINE",
    "SHORT_TRACE_DELTA_LINE",
    "SHORT_TRACE_DELTA",
    "OP_PART",
    "FIELD_DECL",
    "SET",
    "IDLE",
    "COND_DECL",
    "MUX_DECL",
    "DATA_TRIGGER_DECL",
    "START_SUB_DECL",
    "END_SUB_DECL",
    "SUB_PROGRAM",
    "OVERLAY_DECL",
    "TESTBENCH_DECL",
    "TB_FILENAME",
    "TB_ENTITY",
    "LOR",
    "EOL",
    "ASSIGN",
    "ID",
    "ASSIGN_VHDL",
    "LPAREN",
    "COMMA",
    "RPAREN",
    "BXOR",
    "LAND",
    "LNOT",
    "MINUS",
    "\"machine\"",
    "\"fu\"",
    "\"mux\"",
    "\"field\"",
    "\"datatrigger\"",
    "\"startSub\"",
    "\"endSub\"",
    "\"overlay\"",
    "\"true\"",
    "\"false\"",
    "LCURLY",
    "RCURLY",
    "\"base\"",
    "\"generics\"",
    "\"sockets\"",
    "\"exports\"",
    "\"files\"",
    "\"contexts\"",
    "\"entity\"",
    "\"testbench\"",
    "MACRO_DEF",
    "COLON",
    "\"mov\"",
    "\"cmov\"",
    "\"set\"",
    "\"idle\"",
    "\"nop\"",
    "\"transport\"",
    "LTE",
    "DEFAULT_VALUE",
    "PERIOD",
    "PLUS",
    "DIV",
    "STAR",
    "CharLiteral",
    "StringLiteral",
    "QUESTION",
    "PTR",
    "LBRACKET",
    "RBRACKET",
    "EQUAL",
    "NOT_EQUAL",
    "LT",
    "GTE",
    "GT",
    "DIV_ASSIGN",
    "PLUS_ASSIGN",
    "INC",
    "MINUS_ASSIGN",
    "DEC",
    "STAR_ASSIGN",
    "MOD",
    "MOD_ASSIGN",
    "RSHIFT",
    "RSHIFT_ASSIGN",
    "LSHIFT",
    "LSHIFT_ASSIGN",
    "BAND",
    "BAND_ASSIGN",
    "BNOT",
    "BOR",
    "BOR_ASSIGN",
    "BXOR_ASSIGN",
    "Whitespace",
    "Comment",
    "SL_COMMENT",
    "ASM_SL_COMMENT",
    "CPP_SL",
    "Escape",
    "Digit",
    "LongSuffix",
    "UnsignedSuffix",
    "FloatSuffix",
    "Exponent",
    "Number"
  };
  
  /**
   * Each long holds 64 membership bits, and BitSet.member tests the bit for a node type.
   * _tokenSet_0 decides which children count as lines, _tokenSet_1 which count as ops, and
   * _tokenSet_2 which count as constants.
   */
  private static final long[] mk_tokenSet_0() {
    long[] data = { 572240276923910160L, 0L, 0L};
    return data;
  }
  public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
  private static final long[] mk_tokenSet_1() {
    long[] data = { 1689262177124352L, 0L, 0L};
    return data;
  }
  public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
  private static final long[] mk_tokenSet_2() {
    long[] data = { 34355544064L, 26388279066625L, 0L, 0L};
    return data;
  }
  public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
  
  }
