package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;
import com.torrazo.etc.tta.AutoSocketMap;
import com.torrazo.etc.tta.FUFactory;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * If sockets in each transport have different widths, connect them through
 * wiring FUs which set the extra high bits to zero or drop them. The inserted
 * FUs are added to the AutoSocketMap metadata.
 */
public class SignalWidthFixer implements IMachinePass {
  private CuspLogger log = CuspLogger.getLogger();
  private boolean permitWidthMismatches = false;

  public void runPass(TtaModule module) {
    // When true, width mismatches are only warned about instead of reported as severe.
    permitWidthMismatches = CuspProperties.getBool( SignalWidthFixer.class,
                                                    "permitWidthMismatches",
                                                    false );

    // Quick scan for any transport with a width mismatch. For most designs this
    // will be false so exit as soon as possible.
    boolean needFix = false;
    for (TtaTransport transport : module.getTransports()) {
      Collection<TtaSocket> sources = transport.getSources();
      // Runs after muxes are inserted, so every transport should have one source; others are
      // skipped here.
      if (sources.size() != 1) {
        log.upset("Transports must have only one source at this stage");
        continue;
      }
      int fromWidth = sources.iterator().next().getWidth();
      TtaSocket dest = transport.getDest();
      int toWidth = dest.getWidth();

      if (fromWidth != toWidth) {
        needFix = true;
        break;
      }
    }
    if (!needFix) {
      return;
    }

    LinkedList<TtaInstance> newInstances = new LinkedList<TtaInstance>(module.getInstances());
    LinkedList<TtaTransport> newTransports = new LinkedList<TtaTransport>(module.getTransports());

    AutoSocketMap socketMap = (AutoSocketMap) module.getAttachment(TtaModule.Info.SOCKMAP);
    IMachine machine = (IMachine) module.getAttachment(TtaModule.Info.MACHINE);

    Map<TtaSocket, Fixup> fixups = new HashMap<TtaSocket, Fixup>();
    FUEntity wiringEntity = FUEntity.find("@wiring");

    for (TtaTransport transport : module.getTransports()) {
      // Takes the first source without checking, unlike the scan above.
      TtaSocket source = transport.getSources().iterator().next();

      int fromWidth = source.getWidth();
      TtaSocket dest = transport.getDest();
      int toWidth = dest.getWidth();

      if (fromWidth == toWidth)
        continue;

      String message = "Port size mismatch between " + source.getName() + " (" + fromWidth
          + ") and " + dest.getName() + " (" + toWidth + ")";
      if (permitWidthMismatches) {
        log.warning(message);
      } else {
        log.severe(message);
      }

      // Generate code to connect wires from the source to the dest.
      StringBuffer wires = new StringBuffer();
      // Builds the WIRES generic from the MSB down: pad bits above the shared width are '0', the
      // rest copy a(i). From 3 to 5 bits gives "'0','0',a(2),a(1),a(0)"; from 5 to 3 gives
      // "a(2),a(1),a(0)", dropping the high bits.
      int msb = (fromWidth < toWidth ? fromWidth : toWidth);
      for (int i = toWidth - 1; i >= msb; --i)
        wires.append("'0',");
      for (int i = msb - 1; i >= 0; --i)
        wires.append("a(").append(i).append("),");
      // Removes the trailing comma; widths are at least 1, so the buffer is never empty.
      wires.setLength(wires.length()-1);


      String fixupName = dest.getInstanceName() + "@[" + dest.getSockName() + "][fixup]";
      TtaInstance fixupSelect = new TtaInstance(fixupName, wiringEntity);
      Map<String, String> generics = new HashMap<String, String>();
      generics.put("WIDTH_A", Integer.toString(fromWidth));
      generics.put("WIDTH_Q", Integer.toString(toWidth));
      generics.put("WIRES", wires.toString());
      fixupSelect.setGenerics(generics);

      // Inserted fu needs to be added to the metadata
      IFUInstance fu = FUFactory.getFactory().newFu( fixupSelect.getEntity(),
                                                     fixupSelect.getName(),
                                                     fixupSelect.getGenerics() );
      fu.setMachine( machine );
      // Register the fixup FU in the socket map so later passes see it as a machine unit.
      socketMap.addFu( fixupSelect, fu );

      // This transport goes to the new fixup unit.
      Fixup fixup = new Fixup(source, fixupSelect.getSocket("a"), fixupSelect.getSocket("q"));
      fixups.put(dest, fixup);
      newInstances.add(newInstances.indexOf(dest.getInstance()), fixupSelect);

      int index = newTransports.indexOf(transport);
      newTransports.remove(index);
      // Both inserts use the same index, so source-to-fixup ends up before fixup-to-dest, where
      // the old transport was.
      newTransports.add(index, new TtaTransport(dest, fixup.fixSource, transport.getRole()));
      newTransports.add(index, new TtaTransport(fixup.fixDest, source, transport.getRole()));
    }

    // And finaly add the new FUs and transports to the module.
    module.setInstances(newInstances);
    module.setTransports(newTransports);

    FixupVisitor fv = new FixupVisitor(fixups);
    fv.visitModule(module);
  }

  class Fixup {
    final TtaSocket source;
    final TtaSocket fixDest;
    final TtaSocket fixSource;

    Fixup(TtaSocket source, TtaSocket fixDest, TtaSocket fixSource) {
      this.source = source;
      this.fixDest = fixDest;
      this.fixSource = fixSource;
    }
  }

  private class FixupVisitor extends MovVisitor {
    private Map<TtaSocket, Fixup> fixups;

    public FixupVisitor( Map<TtaSocket, Fixup> fixups ) {
      this.fixups = fixups;
    }

    @Override
    public void visitOpDecl(OpDecl opDecl) {

      // First find how many more parts we need to add to the ops list. If
      // this is zero we can leave the OP alone.
      int needFix = 0;
      List<OpPart> parts = opDecl.getOpParts();
      for (OpPart part : parts) {
        if (part instanceof OpPartMov) {
          OpPartMov mov = (OpPartMov) part;
          if (fixups.containsKey( mov.getTarget() ))
            needFix++;
        }
      }
      if (needFix == 0) {
        return;
      }

      // Now we know more moves will be required, copy and replace.
      List<OpPart> newParts = new ArrayList<OpPart>(parts.size() + needFix);
      for (OpPart part : parts) {
        newParts.add(part);
        if (part instanceof OpPartMov) {
          OpPartMov mov = (OpPartMov) part;
          TtaSocket dest = mov.getTarget();
          Fixup fixup = fixups.get(dest);
          // Only moves from the transport's own source are rerouted, compared by identity; other
          // moves to this destination are left alone.
          if (fixup == null || mov.getSource() != fixup.source)
            continue;
          // The original mov is retargeted to the fixup input, and a new mov from the fixup output
          // to the real destination follows it in the same op.
          mov.setTarget( fixup.fixDest );
          newParts.add( new OpPartMov(dest, fixup.fixSource) );
        }
      }

      opDecl.setOpParts(newParts);
    }
  }
}
