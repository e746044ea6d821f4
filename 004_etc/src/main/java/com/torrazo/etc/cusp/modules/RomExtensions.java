/*
 * Supplies an inline VHDL generator for a read-only lookup table. writeInlineHDL reads WIDTH, an
 * index width and the comma-separated VALUES parameter. It prints a combinational process whose
 * case statement drives q with each defined entry's bit pattern, selected by the signal on the
 * index or address port. Entries written as x fall to the others branch, which drives an
 * all-unknown value. Before the case arms, findMatchingBits may add a comment line that shows
 * which q bits follow a single index bit.
 */
package com.torrazo.etc.cusp.modules;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleGenerateInline;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.extensions.IEntityExtensionProvider;
import com.torrazo.etc.util.WildBitSet;

import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

public class RomExtensions implements IEntityExtensionProvider {

	@Override
	public <T> T createModuleExtension(Class<T> extension, IMutableModule module) {
		if (IModuleGenerateInline.class.isAssignableFrom(extension)) {
			RomInline inliner = new RomInline(module);
			return extension.cast(inliner);
		}
		return null;
	}

	@Override
	public List<Class> getAvailableExtensions() {
		return Collections.singletonList((Class)IModuleGenerateInline.class);	
	}
	
	static class RomInline extends CuspInliner
				implements IModuleGenerateInline {

		public RomInline(IMutableModule module) {
			super (module);
		}

		@Override
		public boolean writeInlineHDL(PrintWriter pw, FileType language,
				WriterHelper helper) {
			StringBuffer sb = new StringBuffer();
			String fuName = module.getName();
			
			IPort qPort = getPortByName ("q");
			ISignal qSignal = helper.getSignalForPort (qPort);
			if (qSignal == null)
				return false;
			String qSignalName = qSignal.getName();
			
			// The index port is preferred; address is the fallback name.
			IPort iPort = getPortByName("index");
			if (iPort == null)
				iPort = getPortByName ("address");
			ISignal iSignal = helper.getSignalForPort (iPort);
			String iSignalName = iSignal.getName();
			
			int width = module.getValue ("WIDTH", Integer.class);
			int indexWidth;
			// INDEX_WIDTH is preferred; if reading it throws, LOG2DEPTH is used instead.
			try {
				indexWidth = module.getValue ("INDEX_WIDTH", Integer.class);
			} catch (Exception e) {
				indexWidth = module.getValue ("LOG2DEPTH", Integer.class);
			}
	
			// Each entry is a decimal integer or "x" for don't-care, which is stored as null, e.g.
			// "3,x,1" gives [3, null, 1]; any other text makes the BigInteger constructor throw.
			String[] valueStr = module.getValue("VALUES", String.class).split(",");
			List<BigInteger> values = new ArrayList<BigInteger>(valueStr.length);
			for (String value: valueStr) {
				values.add(value.equals("x") ? null : new BigInteger(value));
			}
			
			sb.append("\t").append(fuName).append(" : process(" + iSignalName + ")\n");
			sb.append("\tbegin\n");
			sb.append("\t\tcase " + iSignalName + " is\n");
			String match;
			if ((match = findMatchingBits(values, width, indexWidth)) != null) {
				String idxPad = multiChar(Math.min(indexWidth, 4) + qSignalName.length(), ' ');
				sb.append("\t\t-- Depend on index:" + idxPad + match + "\n");
			}
			// Pads index literals narrower than four bits so the => arrows line up, e.g. an index
			// width of 2 adds two spaces.
			String iPad = multiChar(4 - indexWidth, ' ');
			for (int i = 0; i < values.size(); i++) {
				BigInteger value = values.get(i);
				if (value != null) {
					// An entry's list position is its case choice, so VALUES must be in address
					// order, e.g. entry 5 with index width 3 is matched by the binary form of 5 at
					// width 3.
					sb.append("\t\twhen \"").append(binary(BigInteger.valueOf(i), indexWidth)).append("\" ").append(iPad);
					sb.append("=> ").append(qSignalName).append(" <= \"").append(binary(value, width)).append("\"; -- ")
									.append(value).append("\n");
				}
			}
			sb.append("\t\twhen others => " + qSignalName + " <= \"" + multiX(width) + "\";\n");
			sb.append("\t\tend case;\n");
			sb.append("\tend process;\n");
			sb.append("\n");
			pw.print(sb.toString());
			return true;
		}
		
		/**
		 * Builds a truth table over all defined entries for each output bit, most significant
		 * first, and asks WildBitSet which index bits that bit depends on. Each output bit adds
		 * one character: '.' when no dependency is reported, the single index bit as a base-36
		 * digit (index bit 11 prints as 'b'), or '+' for several. Returns null when no output bit
		 * depends on exactly one index bit, and then no comment line is printed.
		 */
		private String findMatchingBits (List<BigInteger> values, int width, int indexWidth) {
			StringBuffer matchIndex = new StringBuffer();
			boolean matched = false;
			for (int j = width - 1; j >= 0; j--) {
				WildBitSet bitSet = new WildBitSet (indexWidth);
				for (int i = 0; i < values.size(); i++) {
					BigInteger value = values.get(i);
					// Don't-care entries leave their row of the table unset.
					if (value != null)
						bitSet.set(i, value.testBit(j));
				}
				BitSet dependsOn = bitSet.getLutMaskDependencies();
				if (dependsOn.isEmpty()) {
					matchIndex.append('.');
				} else if (dependsOn.cardinality() == 1) {
					matchIndex.append(Character.forDigit (dependsOn.nextSetBit(0), 36));
					matched = true;
				} else {	// more than one bit
					matchIndex.append('+');
				}
			}
			return matched ? matchIndex.toString() : null;
		}
	}
}
