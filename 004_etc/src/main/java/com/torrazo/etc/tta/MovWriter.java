/*
 * Serialises a TtaModule as a text listing. It writes a "-machine" header with the module's
 * stages, one "-fu" or "-mux" line per instance, "-transport" lines, an optional "-testbench"
 * line, then the program. Each thread becomes a "-startSub"/"-endSub" block of overlays, labels
 * and instructions. writeMovs is the only entry point; it makes a private instance holding the
 * writer and the pc counter. _writeOverlay resets that counter and _writeOpDecl increments it, so
 * instruction numbers restart at 0 in each overlay. '=' in unit names is written as '$'.
 */
package com.torrazo.etc.tta;

import com.torrazo.etc.cusp.functionunit.FUGeneric;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.TtaBasicBlock;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.List;

public class MovWriter 
{
    /**
     * Index of the next instruction within the current overlay, printed in each "nop" comment.
     */
    int pc;

    private PrintWriter _pw;

    public static void writeMovs(TtaModule module, Writer w)
    {
        PrintWriter pw = new PrintWriter(w);

        MovWriter movWriter = new MovWriter(pw);
        movWriter._writeModule(module);
        // The writer is flushed but not closed; the caller keeps ownership of it.
        pw.flush();
    }

    private MovWriter(PrintWriter pw)
    {
        _pw = pw;
    }

    private void _writeModule(TtaModule module)
    {
        StringBuffer sb = new StringBuffer();

        sb.append("-machine ").append(module.getMachineName());

        Collection<TtaModule.Stage> stages = module.getStages();
        if(! stages.isEmpty())
        {
            // Each stage name is lowercased and followed by a comma; setLength drops the last
            // comma, e.g. stages A and B give "-machine m = a,b".
            sb.append(" = ");
            for(TtaModule.Stage stage: stages)
            {
                sb.append(stage.toString().toLowerCase()).append(',');
            }
            sb.setLength(sb.length() - 1);
        }

        _pw.println(sb.toString());

        for(TtaInstance instance: module.getInstances())
        {
            _writeFuDecl(instance);
        }

        for(TtaTransport transport: module.getTransports())
        {
            writeTransport(transport);
        }

        if((module.getSourceFile() != null) && (module.getTestEntity() != null))
        {
            _writeTestbench(module);
        }

        if(module.getThreads() != null)
        {
            for (TtaThread subProgram: module.getThreads())
            {
                _writeSubProgram(subProgram);
            }
        }
    }

    private void _writeFuDecl(TtaInstance fuDecl)
    {
        String entityName = fuDecl.getEntity().getName();
        // Instances of entity "n1mux" are declared with "-mux", all others with "-fu".
        boolean isMux = (entityName.equals("n1mux"));

        StringBuffer sb = new StringBuffer(120);

        sb.append(isMux ? "-mux " : "-fu ");
        sb.append(fuDecl.getName().replace('=', '$'));
        sb.append(" = ").append(entityName);

        if((fuDecl.generics != null) && !fuDecl.generics.isEmpty())
        {
            sb.append("(");

            for (String generic: fuDecl.generics.keySet())
            {
                String value = fuDecl.generics.get(generic);
                // Generics with null values are left out. If every value is null, the "(" is
                // removed below and no ")" is written.
                if(value == null) continue;

                FUGeneric fug = fuDecl.getEntity().findGeneric(generic);
                // Values of generics whose declared type is quoted are escaped and wrapped in
                // double quotes.
                if((fug != null) && (fug.getType().isQuoted()))
                {
                    value = escapeAndQuote(value);
                }

                sb.append(generic + "=>" + value + ',');
            }
            // E.g. generics {W="8", N=null} give "(W=>8,"; the final ',' is replaced by ')',
            // giving "(W=>8)".
            boolean anyGeneric = (sb.charAt(sb.length() - 1) == ',');
            sb.setLength(sb.length() - 1);
            if(anyGeneric) sb.append(")");
        }

        if((fuDecl.getComment() != null) && (fuDecl.getComment().length() > 0))
        {
            sb.append(" // " + fuDecl.getComment());
        }

        _pw.println(sb.toString());
    }

    /**
     * Writes "-transport [fuType : ]dest <= (sources) := default", with the default source left
     * out of the list and placed after ":=".
     */
    private void writeTransport(TtaTransport transport)
    {
        StringBuffer sb = new StringBuffer(80);

        sb.append("-transport ");

        String fuType = transport.getFuType();

        if (fuType != null)
        {
            sb.append(fuType.replace('=', '$'));
            sb.append(" : ");
        }

        sb.append(transport.getDest().getAsmName());
        sb.append(" <= (");

        TtaSocket defaultSource = transport.getDefaultSource();

        boolean first = true;

        for (TtaSocket src: transport.getSources() )
        {
            // first keeps ", " from preceding the first listed source.
            if (src != defaultSource)
            {
                if (!first)
                {
                    sb.append(", ");
                }

                sb.append(src.getAsmName());
                first = false;
            }
        }

        sb.append(")");

        if (defaultSource != null)
        {
            sb.append(" := ").append(defaultSource.getAsmName());
        }

        _pw.println(sb.toString());
    }

    /**
     * Backslashes and double quotes are escaped with a backslash, e.g. a"b\c becomes "a\"b\\c".
     */
    public static String escapeAndQuote(String value)
    {
        StringBuffer val = new StringBuffer(value.length() + 8);

        val.append('"');

        for (int i = 0; i < value.length(); ++i)
        {
            char c = value.charAt(i);

            if ((c == '\\') || (c == '"'))
            {
                val.append('\\');
            }

            val.append(c);
        }

        val.append('"');
        value = val.toString();

        return value;
    }

    private void _writeTestbench(TtaModule module)
    {
        String pathName = module.getSourceFile().getPath();

        StringBuffer pathBuffer = new StringBuffer(pathName.length() + 10);

        // double every backslash in the path
        for(int i = 0; i < pathName.length();)
        {
            int j = pathName.indexOf('\\', i);
            if(j < 0)
            {
                pathBuffer.append(pathName.substring(i));
                break;
            }
            pathBuffer.append(pathName.substring(i, j + 1));
            pathBuffer.append('\\');
            i = j + 1;
        }

        _pw.println("-testbench " + module.getTestEntity() + " = \"" + pathBuffer.toString() + "\"");
    }

    private void _writeSubProgram(TtaThread subProgram)
    {
        // A thread with no name writes its overlays without "-startSub"/"-endSub" lines.
        if(subProgram.getThreadName() != null)
        {
            _pw.print("-startSub " + subProgram.getThreadName());
            _pw.print(" " + subProgram.getPcName().replace('=', '$'));
            _pw.print(" " + subProgram.getDecoderName().replace('=', '$'));
            _pw.println();
        }


        if(subProgram.getOverlays() != null)
        {
            for (TtaOverlay overlay : subProgram.getOverlays())
            {
                _writeOverlay(overlay);
            }
        }

        if(subProgram.getThreadName() != null)
        {
            _pw.println("-endSub " + subProgram.getThreadName());
        }

    }

    private void _writeOverlay(TtaOverlay overlay)
    {
        _pw.print("-overlay " + overlay.getOverlayName());
        _pw.println();

        // Instruction numbering restarts for every overlay.
        pc = 0;

        for(TtaBasicBlock block: overlay.getBasicBlocks())
        {
            _writeBasicBlock(block);
        }
    }

    private void _writeBasicBlock(TtaBasicBlock basicBlock)
    {
        if(basicBlock.getLabel() != null) _pw.println(basicBlock.getLabel() + ':');

        List<OpDecl> ops = basicBlock.getOps();

        for(OpDecl decl : ops)
        {
            _writeOpDecl(decl);
        }
    }

    private void _writeOpDecl(OpDecl opDecl)
    {
        StringBuffer sb = new StringBuffer(120);
        // Each instruction begins with a "nop" line carrying its index, followed by one "||" line
        // per part.
        _pw.println("  nop // " + pc);

        for (OpPart part : opDecl.getOpParts())
        {
            sb.setLength(0);

            sb.append("    || ").append(part);

            String comment = part.getComment();
            if (comment != null)
            {
                // Part comments are padded to start at column 60 so they line up.
                while (sb.length() < 59)
                {
                    sb.append(' ');
                }

                sb.append(" // ");
                sb.append(comment);
            }

            _pw.println(sb.toString());
        }

        pc++;
    }
}
