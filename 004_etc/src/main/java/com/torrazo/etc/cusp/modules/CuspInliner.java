/*
 * Serves as a base for module inliners that write HDL text. It keeps the module whose parameters
 * and ports subclasses read, and provides bit-string formatters and a port lookup by name.
 * Subclasses supply writeInlineHDL.
 */
package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;

import java.io.PrintWriter;
import java.math.BigInteger;

public abstract class CuspInliner
    implements IModuleGenerateInline
{
    protected final IMutableModule module;

    protected CuspInliner(IMutableModule module) {
        this.module = module;
    }

    @Override
    public abstract boolean writeInlineHDL(
        PrintWriter ps, FileType language, WriterHelper helper);

    // Zero-padded binary string of the given width
    protected static String binary(BigInteger value, int width) {
        // Adjust negatives
        if (value.signum() < 0) {
            // A negative value becomes its width-bit two's complement: -3 at width 4 becomes 13,
            // printed as 1101.
            value = value.add(BigInteger.ONE.shiftLeft(width));
        }

        int msb = value.bitLength();
        // Zero has bit length 0 but prints as one digit, so it counts as width 1. A value wider
        // than width is neither padded nor cut, so the result can be longer than width; 5 at width
        // 6 gives 000101.
        if (msb < 1)
            msb = 1;

        StringBuffer sb = new StringBuffer(width);
        for (int i = width; i > msb; --i) {
            sb.append('0');
        }
        sb.append(value.toString(2));

        return sb.toString();
    }

    protected String binary(BigInteger value, BigInteger wild, int width) {
        // Adjust negatives
        if (value.signum() < 0) {
            value = value.add(BigInteger.ONE.shiftLeft(width));
        }

        StringBuffer sb = new StringBuffer(width);
        // The result always has exactly width characters, most significant first, and a set wild
        // bit prints '-' whatever the value bit is.
        for (int i = width - 1; i >= 0; --i) {
            sb.append(wild.testBit(i) ? '-' : value.testBit(i) ? '1' : '0');
        }

        return sb.toString();
    }

    /**
     * A width of 0 or less yields an empty string.
     */
    protected static String multiX(int width) {
        StringBuffer sb = new StringBuffer(width);
        for (int i = 0; i < width; ++i) {
            sb.append('X');
        }
        return sb.toString();
    }

    protected static String multiChar(int width, char c) {
        if (width <= 0)
            return "";

        StringBuffer sb = new StringBuffer(width);
        for (int i = 0; i < width; ++i) {
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * Returns the first port with exactly this name, searching the connection points in order, or
     * null if none matches.
     */
    protected IPort getPortByName(String name) {
        for (IConnectionPoint point : module.getConnectionPoints()) {
            for (IPort port : point.getPorts()) {
                if (port.getName().equals(name)) {
                    return port;
                }
            }
        }

        return null;
    }

}
