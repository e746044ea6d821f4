/*
 * Builds a small TTA module by hand, writes it with MovWriter, and parses the text back with
 * TTAAsmLexer and AsmParser. The module has two instances, one transport, and one thread holding
 * one overlay with one basic block of three ops. render flattens the parsed tree into a bracketed
 * string that is compared with the expected form, and the last node is checked for file name and
 * position. The same text with CRLF line ends must give the same tree, and two short inputs check
 * string escapes and a failed parse.
 */
package com.torrazo.etc.tta.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.junit.Test;

import antlr.collections.AST;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.synth.output.movs.OpDecl;
import com.torrazo.etc.cusp.synth.output.movs.OpPart;
import com.torrazo.etc.cusp.synth.output.movs.OpPartCmov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartIdle;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.OpPartSet;
import com.torrazo.etc.cusp.synth.output.movs.TtaBasicBlock;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaOverlay;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;
import com.torrazo.etc.cusp.synth.output.movs.TtaThread;
import com.torrazo.etc.cusp.synth.output.movs.TtaTransport;
import com.torrazo.etc.tta.MovWriter;

/** The asm that MovWriter writes is read back by TTAAsmLexer and the parser into the expected tree. */
public class TTAAsmRoundTripTest
{
    /** An entity that only has a name (no generics). */
    @SuppressWarnings("unchecked")
    private static FUEntity entity(final String name)
    {
        // Any method named getName returns the given name and every other call returns an empty
        // list, so a call whose return type cannot hold a list would fail with ClassCastException.
        return new FUEntity((IElementClass) Proxy.newProxyInstance(IElementClass.class.getClassLoader(),
                new Class<?>[] { IElementClass.class },
                (proxy, method, args) -> method.getName().equals("getName") ? name : Collections.emptyList()));
    }

    private static OpDecl op(OpPart... parts)
    {
        OpDecl op = new OpDecl();
        // With no parts the op is empty, and it is written and parsed back as a bare OP_PART.
        op.setOpParts(Arrays.asList(parts));
        return op;
    }

    private static AST parse(String asm)
    {
        // The file name given here is what the nodes later report; a failed parse makes this
        // return null, which the last assertion relies on.
        return new AsmParser(new TTAAsmLexer(new StringReader(asm)), "prog.asm").parseFileAndSetProgram();
    }

    /** Node texts, a node with children as "(text child ...)". */
    private static String render(AST node)
    {
        StringBuilder sb = new StringBuilder();
        // Walks a sibling chain and recurses into first children: a leaf prints its text, a parent
        // prints its text and children in brackets, and single spaces separate siblings.
        for (; node != null; node = node.getNextSibling()) {
            sb.append(node.getFirstChild() == null ? node.getText()
                    : "(" + node.getText() + " " + render(node.getFirstChild()) + ")");
            sb.append(node.getNextSibling() == null ? "" : " ");
        }
        return sb.toString();
    }

    private static TTAAST last(AST file)
    {
        // Follows siblings from the first child to the last top-level node, here the END_SUB_DECL;
        // the cast gives access to its file name and position.
        AST node = file.getFirstChild();
        while (node.getNextSibling() != null) {
            node = node.getNextSibling();
        }
        return (TTAAST) node;
    }

    @Test
    public void movWriterOutputParsesBack()
    {
        TtaModule module = new TtaModule();
        module.setMachineName("mach");
        module.setStage(TtaModule.Stage.BOUND);
        TtaInstance reg = new TtaInstance("r=1", entity("alt_reg"));
        reg.generics = new LinkedHashMap<String, String>();
        // The hex value 0x10 comes back as 16 in the parsed tree.
        reg.generics.put("WIDTH", "0x10");
        reg.generics.put("INIT", "-3");
        // The comment does not appear in the rendered tree.
        reg.setComment("a register");
        TtaInstance imm = new TtaInstance("k", entity("alt_immed"));
        module.setInstances(Arrays.asList(reg, imm));
        TtaSocket d = reg.getSocket("d");
        TtaSocket q = reg.getSocket("q");
        TtaSocket kq = imm.getSocket("q");
        // In the tree the = in mux=0 reads as $, while instance names such as r=1 keep their =.
        module.setTransports(Collections.singletonList(new TtaTransport("mux=0", d, Arrays.asList(q, kq), kq)));
        // The backslash in the path reaches the node text escaped, as two backslashes.
        module.setSourceFile(new File("C:\\tb.cpp"));
        module.setTestEntity("tb");
        OpPartSet set = new OpPartSet(imm.getSocket("value"), "start");
        set.setComment("load");
        TtaBasicBlock block = new TtaBasicBlock();
        block.setLabel("start");
        block.setOps(Arrays.asList(op(new OpPartMov(d, kq), set), op(),
                op(new OpPartCmov(d, q, kq), new OpPartIdle(q))));
        TtaOverlay overlay = new TtaOverlay("default");
        overlay.setBasicBlocks(Collections.singletonList(block));
        TtaThread thread = new TtaThread("thread_0", "pc", "dec=0");
        thread.setOverlays(new TtaOverlay[] { overlay });
        module.setThreads(Collections.singletonList(thread));
        StringWriter asm = new StringWriter();
        MovWriter.writeMovs(module, asm);

        AST file = parse(asm.toString());
        assertEquals("(FILE (MACHINE_DECL mach bound)"
                + " (FU_DECL r=1 alt_reg WIDTH=>16 INIT=>-3) (FU_DECL k alt_immed)"
                + " (TRANSPORT_DECL mux$0 (SOCKET r=1 d) (SOCKET_LIST (SOCKET r=1 q)) (SOCKET k q))"
                + " (TESTBENCH_DECL tb C:\\\\tb.cpp) (START_SUB_DECL thread_0 pc dec$0) (OVERLAY_DECL default)"
                + " (BLOCK_LABEL start)"
                + " (OP_DECL (OP_PART (MOV (SOCKET r=1 d) (SOCKET k q)) (SET (SOCKET k value) start)))"
                + " (OP_DECL OP_PART)"
                + " (OP_DECL (OP_PART (CMOV (SOCKET r=1 d) (SOCKET r=1 q) (SOCKET k q)) (IDLE (SOCKET r=1 q))))"
                + " (END_SUB_DECL thread_0))", render(file));
        // File name and position reach the nodes: "-endSub" is the keyword at line 16, column 2.
        assertEquals("prog.asm", last(file).getFilename());
        assertEquals(16, last(file).getLineNumber());
        assertEquals(2, last(file).getColumn());

        // Windows line ends give the same tree and lines.
        AST crlf = parse(asm.toString().replace("\n", "\r\n"));
        assertEquals(render(file), render(crlf));
        assertEquals(16, last(crlf).getLineNumber());
        // An escaped quote stays inside its string; a character outside the language fails the parse.
        assertEquals("(FILE (TESTBENCH_DECL tb a\\\"b))", render(parse("-testbench tb = \"a\\\"b\"\n")));
        assertNull(parse("-machine m\n  nop ~\n"));
    }
}
