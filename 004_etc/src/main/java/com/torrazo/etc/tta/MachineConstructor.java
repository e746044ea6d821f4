/*
 * Turns a built TTA machine into output files. output first writes program images for each thread
 * and overlay: MIF, hex and labels files, plus a trace file that is always written. It then writes
 * the machine's VHDL, copies its support files from the classpath and writes a simulator wave
 * script. The MIF and hex walkers share one DecodeVisitor pass per overlay. Properties choose
 * between a grammar-based VHDL writer, a netlist-based writer or both. buildMachine runs
 * MachineFlow to create the IMachine that these methods take; writeVHDL and getNameMap reach the
 * machine's VHDL through its IMachine_VHDL adapter.
 */
package com.torrazo.etc.tta;

import antlr.collections.AST;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.cusp.app.CuspProperties;
import com.torrazo.etc.cusp.app.OutputStreamFactory;
import com.torrazo.etc.cusp.common.logging.CuspInstrumentation;
import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.encrypt.EncryptedFilterOutputStream;
import com.torrazo.etc.cusp.entity.CuspModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.tta.model.IFUInstance;
import com.torrazo.etc.tta.model.IMachine;
import com.torrazo.etc.tta.model.IProgramSupplier;
import com.torrazo.etc.tta.parse.HexProgramWalker;
import com.torrazo.etc.tta.parse.IProgramWalker;
import com.torrazo.etc.tta.parse.MifProgramWalker;
import com.torrazo.etc.tta.parse.TraceProgramWalker;
import com.torrazo.etc.tta.passes.MachineFlow;
import com.torrazo.etc.tta.system.NetlistTidier;
import com.torrazo.etc.tta.system.SystemMaker;
import com.torrazo.etc.tta.system.TestbenchMaker;
import com.torrazo.etc.tta.vhdl.IMachine_VHDL;
import com.torrazo.etc.vhdl.VHDLGrammar;
import com.torrazo.etc.vhdl.VHDLGrammar_Writer;
import com.torrazo.hdlwriter.EntityHDLWriter;
import com.torrazo.hdlwriter.EntityWritingException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

public class MachineConstructor
{
    private CuspLogger _log = CuspLogger.getLogger();
    private CuspInstrumentation _inst = CuspInstrumentation.getInstrumentation();

    /**
     * Returns true only if both stages succeed; a failing stage is logged, not thrown, so the
     * caller must check the result.
     */
    boolean output(CuspModule cuspModule, IMachine machine, OutputStreamFactory osf, String machineName, Map<String, Object> generics, Collection<File> encryptSources)
    {
        boolean success = true;

        // write memory initialization file
        _inst.start("mif_output");
        // The non-short-circuit &= lets the VHDL stage run even when the program files fail.
        success &= outputMIF(machine, osf);
        _inst.end("mif_output");

        //write VHDL and testbench, copy required files
        _inst.start("vhdl_output");
        success &= outputVHDL(cuspModule, machine.getModule(), machine, osf, generics, machineName, encryptSources );
        _inst.end("vhdl_output");

        return success;
    }

    private boolean outputMIF(IMachine machine, OutputStreamFactory osf)
    {
        try
        {
            // Any IOException from the walkers or the stream factory becomes a severe log entry
            // and a false result.
            writeProgram(machine, osf);
            return true;
        }
        catch (IOException e) {
            _log.severe("Problem writing encoded program file: " + e);
            return false;
        }
    }

    /**
     * Writes program.
     */
    public void writeProgram(IMachine machine, OutputStreamFactory osf)
        throws IOException
    {
        TtaModule module = machine.getModule();

        // The socket map attachment is cast straight to AutoSocketMap and used to find the
        // functional unit behind each thread's PC instance.
        AutoSocketMap socketMap = (AutoSocketMap)module.getAttachment(TtaModule.Info.SOCKMAP);

        // The MIF, hex and labels writers are kept here and closed only after every thread is
        // visited; each trace writer is closed as soon as its overlay is done.
        LinkedList<Writer> writersToClose = new LinkedList<Writer>();
        Collection<TtaThread> threads = machine.getModule().getThreads();

        MifProgramWalker mifProgramWalker = new MifProgramWalker(machine);
        HexProgramWalker hexProgramWalker = new HexProgramWalker(machine);
        TraceProgramWalker traceProgramWalker = new TraceProgramWalker(machine);

        // Both walkers receive one decode pass, so a single visit of an overlay fills its MIF and
        // hex files together.
        IProgramWalker[] mifHexWalkers = {mifProgramWalker, hexProgramWalker};

        for (TtaThread thread: threads)
        {
            String subProgramName = thread.getThreadName();
            TtaInstance pcInst = module.findInstance(thread.getPcName());

            IFUInstance pc = socketMap.getFu(pcInst);

            // A PC unit that is not an IProgramSupplier always gets MIF and hex files; a supplier
            // gets them only if containsProgram() is true.
            boolean needMifHex = true;

            if (pc instanceof IProgramSupplier)
            {
            	IProgramSupplier progSupplier = (IProgramSupplier)pc;
            	needMifHex = progSupplier.containsProgram();
            }

            if (needMifHex)
            {
                for (TtaOverlay overlay: thread.getOverlays())
                {
                    String overlayName = overlay.getOverlayName();

                    // File names join the machine, thread and overlay names with underscores, e.g.
                    // machine "m", thread "main", overlay "ov0" gives "m_main_ov0".
                    String root = machine.getName() + '_' + subProgramName + '_' + overlayName;
                    PrintWriter MIFpw = new PrintWriter(osf.getHdlWriter(root + ".mif", FileType.MIF));
                    PrintWriter HEXpw = new PrintWriter(osf.getHdlWriter(root + ".hex", FileType.HEX));
                    // The labels file gets a null file type, unlike the typed MIF and hex files.
                    PrintWriter LABELSpw = new PrintWriter(osf.getHdlWriter(root + ".labels", null));
                    writersToClose.add(HEXpw);
                    writersToClose.add(MIFpw);
                    writersToClose.add(LABELSpw);

                    mifProgramWalker.setWriterForOverlay(overlayName, MIFpw);
                    hexProgramWalker.setWriterForOverlay(overlayName, HEXpw);

                    DecodeVisitor.visitOverlay(machine, overlay, mifHexWalkers);
                }
            }

            // Trace files are produced for every overlay, even when the MIF and hex files were
            // skipped for this thread.
            for (TtaOverlay overlay: thread.getOverlays())
            {
                String overlayName = overlay.getOverlayName();

                String root = machine.getName() + '_' + subProgramName + '_' + overlayName;
                PrintWriter TRACEpw = new PrintWriter(osf.getHdlWriter(root + ".trace", null));
                traceProgramWalker.setWriterForOverlay(overlayName, TRACEpw);

                DecodeVisitor.visitOverlay(machine, overlay, traceProgramWalker);

                TRACEpw.close();
            }

        }

        for (Writer w: writersToClose)
        {
            w.close();
        }
    }

    /**
     * Writes design.
     */
    private boolean outputVHDL(CuspModule cuspModule, TtaModule module, IMachine machine, OutputStreamFactory osf, Map<String, Object> generics, String machineName, Collection<File> encryptSources)
    {
        String machineFileName = machineName + ".vhd";
        String defaultWaveFileName = "wave_default.do";

        boolean success = true;
        String[] resources = new String[0];

        // The writer style defaults to "yes" and is read under the Vhdl class scope.
        String style = CuspProperties.getProperty(Vhdl.class, "useNewHdlWriter", "yes");
        boolean runningTtaTests = CuspProperties.getBool("runningTtaTests", false);
        // Three modes follow. "yes" writes only the new HDL; "no" or runningTtaTests writes only
        // the old HDL; any other value writes both, and the new HDL takes the main name.
        boolean writeNewHdl = !style.equals("no") && !runningTtaTests;
        boolean useNewHdl = !style.equals("no") && !runningTtaTests;
        boolean writeOldHdl = !style.equals("yes") || runningTtaTests;

        try {
        	_log.fine("Now writing VHDL for machine");

            boolean encrypt = (encryptSources != null) && !encryptSources.isEmpty();
            FileType type = encrypt ? FileType.VHDL_ENCRYPT : FileType.VHDL;

            // The secondary writer's file goes to a ".old.vhd" or ".new.vhd" name with a null file
            // type, so only the primary file carries the VHDL or encrypted type.
            String oldHdlName = useNewHdl ? machineName + ".old.vhd" : machineFileName;
            String newHdlName = useNewHdl ? machineFileName : machineName + ".new.vhd";
            FileType oldType = useNewHdl ? null : type;
            FileType newType = useNewHdl ? type : null;
            // The testbench is never typed as encrypted, and it gets a type only when the new
            // writer is primary.
            FileType newTbType = useNewHdl ? FileType.VHDL : null;

            if (writeOldHdl) {
                OutputStream machFile = osf.getHdlOutputStream(oldHdlName, oldType);

                if (encrypt) {
                    machFile = new EncryptedFilterOutputStream(machFile, encryptSources);
                }

                PrintWriter waveStream = new PrintWriter(osf.getDumpWriter(defaultWaveFileName));
                _inst.start("write_vhdl");
                // resources is filled only by the old writer; with the new writer alone it stays
                // empty and no support files are copied.
                resources = writeVHDL(machine, generics, machineName, machFile, waveStream);
                _inst.end("write_vhdl");

                // The machine stream is closed here because writeVHDL only writes to it.
                machFile.flush();
                machFile.close();
                waveStream.close();
            }

            if (writeNewHdl) {
                SystemMaker maker = new SystemMaker(cuspModule, module);
                IModuleSystem2 system = maker.makeSystem();

                OutputStream newHdlStream = osf.getHdlOutputStream(newHdlName, newType);

                if (encrypt) {
                    newHdlStream = new EncryptedFilterOutputStream(newHdlStream, encryptSources);
                }

                // Tidying the netlist is on unless the tidyHdl property is set false.
                if (CuspProperties.getBool(Vhdl.class, "tidyHdl", true)) {
                    system = NetlistTidier.tidyNetlist(cuspModule, system);
                }

                IGenerateCallbacks link = osf.getGenerateCallbacks();
                EntityHDLWriter.writeHDL(machineName, IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL, cuspModule, system, link, _log, newHdlStream);

                TestbenchMaker tbMaker = new TestbenchMaker(cuspModule);
                String oldDutName = cuspModule.getName();
                // The module is renamed "dut" while the testbench is generated, matching the
                // "/<machine>_tb/dut/" paths in the wave script, and its name is restored
                // afterwards.
                cuspModule.setName("dut");
                String tbName = machineName + "_tb";
                OutputStream tbStream = osf.getHdlOutputStream(tbName + ".vhd", newTbType);

                EntityHDLWriter.writeHDL(tbName, IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL, tbMaker.getModule(), tbMaker.makeSystem(), link, _log, tbStream);

                cuspModule.setName(oldDutName);
            }
        }
        catch (IOException e)
        {
            // IO and HDL-generation failures end the HDL writing but still let support-file
            // copying run below.
            _log.severe("Problem writing VHDL file: " + e);
            success = false;
        }
        catch (EntityWritingException e1) {
        	_log.severe("HDL Generation error: " + e1.getMessage());
        	success = false;
        }

        _inst.start("write_supporting_files");

        Collection<String> jarFiles = new LinkedList<String>();
        for (int i = 0; i < resources.length; i++)
        {
            String resource = resources[i];
            // Resources take the form "package.name/file"; an entry that does not split into
            // exactly two parts is skipped.
            String[] packageAndFile = resource.split("/");

            if (packageAndFile.length != 2)
            {
               continue;
            }

            String packageName = packageAndFile[0];
            String fileName = packageAndFile[1];

            // When the new writer also ran, only "_wire.vhd" support files are still copied.
            if (writeNewHdl && !fileName.endsWith("_wire.vhd")) {
                continue;
            }

            // E.g. "a.b.c/x_wire.vhd" becomes the classpath path "a/b/c/x_wire.vhd".
            String resourceName = packageName.replace('.', '/') + '/' + fileName;
            InputStream istream = getClass().getClassLoader().getResourceAsStream(resourceName);

            // A resource missing from the classpath is skipped with no log entry.
            if (istream != null)
            {
                try
                {
                    FileType type = FileType.VHDL;
                    // A ".vqm" extension, in any letter case, is typed as Verilog; everything else
                    // counts as VHDL.
                    if (resourceName.toLowerCase().endsWith(".vqm"))
                    {
                        type = FileType.VERILOG;
                    }

                    // The copy is written under its bare file name, dropping the package path.
                    extractResourceIntoStream(resourceName, osf.getHdlOutputStream(fileName, type));

                    jarFiles.add(fileName);
                }
                catch (IOException e)
                {
                    _log.severe("Problem writing VHDL file " + fileName + ": " + e);
                    success = false;
                }
            }
        }

        _inst.end("write_supporting_files");

        return success;
    }

    /**
     * Copies the classpath resource in 60000-byte chunks and closes the given output stream, so
     * the caller hands over ownership of it.
     */
    private void extractResourceIntoStream(String resourceName, OutputStream ow)
        throws IOException
    {
        InputStream istream = getClass().getClassLoader().getResourceAsStream(resourceName);

        BufferedInputStream ir = new BufferedInputStream(istream);

        byte buf[] = new byte[60000];
        int bytesRead;
        while((bytesRead = ir.read(buf, 0, buf.length)) != -1)
        {
            ow.write(buf, 0, bytesRead);
        }

        ow.flush();
        ow.close();
        ir.close();
    }


    /**
     * The adapter builds the VHDL syntax tree and fills signals in one call; the tree is then
     * printed to os, and the wave script is generated from the collected signals.
     */
    public String[] writeVHDL(IMachine machine, Map<String, Object> generics, String machineName, OutputStream os, PrintWriter waveStream)
    {
        VHDLGrammar g = VHDLGrammar.getGrammar();
        AST file = g.newFile();

        Collection<WaveSignal> signals = new ArrayList<WaveSignal>();

        _inst.start("vhdl_get");
        IMachine_VHDL vm = machine.getAdapter(IMachine_VHDL.class);
        vm.getEntityAndBody(file, generics, signals);
        _inst.end("vhdl_get");

        VHDLGrammar_Writer gw = new VHDLGrammar_Writer();

        gw.setOutputStream(os);
        try
        {
            _inst.start("vhdl_write");
            gw.file(file);
            _inst.end("vhdl_write");

            String tbName = machineName + "_tb";
            waveStream.println("onerror {resume}");
            waveStream.println("quietly WaveActivateNextPane {} 0");

            // Each signal becomes one "add wave" command, framed by fixed setup and zoom commands.
            for (WaveSignal signal : signals) {
                String signalName = signal.getName();

                String format;
                if (signal.isDivider()) {
                    format = "-divider";

                    // Divider names containing a space are braced so they form one word, e.g. "Bus
                    // A" becomes "{Bus A}".
                    if (signalName.indexOf(' ') >= 0) {
                        signalName = '{' + signalName + '}';
                    }
                }
                else {
                    // Width 1 is shown as logic. Wider signals are shown as literals in the
                    // lowercased radix, e.g. HEXADECIMAL gives "-radix hexadecimal".
                    if (signal.getWidth() == 1) {
                        format = " -format Logic";
                    }
                    else {
                        format = " -format Literal -radix " + signal.getRadix().toString().toLowerCase();
                    }

                    // Signal paths point into the DUT instance of the "<machine>_tb" testbench.
                    signalName = '/' + tbName + "/dut/" + signal.getName();
                }

                waveStream.println("add wave -noupdate " + format + " " + signalName);
            }

            waveStream.println("TreeUpdate [SetDefaultTree]");
            waveStream.println("update");
            waveStream.println("WaveRestoreZoom {0 ns} {1 us}");
        }
        catch (Exception e1)
        {
            String errorMessage = "Exception during VHDL writer: " + e1.getMessage();
            _log.severe(errorMessage);
            // Any failure becomes an Error that keeps the original stack trace, so it is not
            // caught by callers handling IOException.
            Error e = new Error(errorMessage);
            e.setStackTrace(e1.getStackTrace());
            throw e;
        }

        // The resource list ("package/file" entries) feeds the support-file copying in outputVHDL.
        return vm.getResources();
    }

    public Map<String, String> getNameMap(IMachine machine)
    {
    	VHDLGrammar g = VHDLGrammar.getGrammar();
        AST file = g.newFile();

        _inst.start("vhdl_get");
        IMachine_VHDL vm = machine.getAdapter(IMachine_VHDL.class);
        // The entity is built with no generics and no signal collection, only so that the
        // adapter's name map is filled.
        vm.getEntityAndBody(file, null, null);

        return vm.getNameMap();
    }

    public IMachine buildMachine(TtaModule module, String outputName)
    {
        module.setMachineName(outputName);

        MachineFlow flow = new MachineFlow();
        // The flow runs on the module itself; the machine is then read back from the module's
        // MACHINE attachment and cast.
        flow.runFlow(module, null);

        return (IMachine)module.getAttachment(TtaModule.Info.MACHINE);
    }
}
