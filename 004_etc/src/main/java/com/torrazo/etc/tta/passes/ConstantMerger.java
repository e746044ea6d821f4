/*
 * Merges duplicate @constant instances that share both WIDTH and VALUE into one instance per pair.
 * A first scan only groups them under a "width/value" key, and it returns at once if no group has
 * two members. Only after that does the pass build the merged instances. It then points mov
 * sources at them through ReplaceVisitor and swaps in the new instance set, so the module changes
 * in one step.
 */
package com.torrazo.etc.tta.passes;

import com.torrazo.etc.cusp.common.logging.CuspLogger;
import com.torrazo.etc.cusp.functionunit.FUEntity;
import com.torrazo.etc.cusp.synth.output.movs.MovVisitor;
import com.torrazo.etc.cusp.synth.output.movs.OpPartMov;
import com.torrazo.etc.cusp.synth.output.movs.TtaInstance;
import com.torrazo.etc.cusp.synth.output.movs.TtaModule;
import com.torrazo.etc.cusp.synth.output.movs.TtaSocket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ConstantMerger implements IMachinePass{

	private CuspLogger _log = CuspLogger.getLogger();

	@Override
	public void runPass(TtaModule module) {

		FUEntity constantEntity = FUEntity.find("@constant");
		Map<String, Set<TtaInstance>> constantFus = new HashMap<String, Set<TtaInstance>>();
		boolean needMerge = false;

		for (final TtaInstance decl : module.getInstances()) {
			// Entities are compared by identity with the one found for "@constant".
			if (decl.getEntity() != constantEntity)
				continue;
			Map<String, String> gens = decl.generics;
			if (gens == null)
				continue;
			String width = gens.get("WIDTH");
			String value = gens.get("VALUE");
			// An instance missing WIDTH or VALUE joins no group and is never merged.
			if ((width != null) && (value != null)) {
				// For example, WIDTH "8" and VALUE "5" give the key "8/5".
				String key = width + '/' + value;
				Set<TtaInstance> valueSet = constantFus.get(key);
				if (valueSet == null) {
					valueSet = new HashSet<TtaInstance>();
					constantFus.put(key, valueSet);
				}
				valueSet.add(decl);
				if (valueSet.size() > 1)
					needMerge = true;

			}
		}

		// if no constants to merge, we can return immediately
		if (!needMerge)
			return;

		// only actually change the program here, as there is a window where some
		// ConstantFus have been merged but some have not, and so the program is in an
		// invalid state.
		LinkedHashSet<TtaInstance> entities = new LinkedHashSet<TtaInstance>();
		// The LinkedHashSet keeps the module's order for the instances that are not merged away.
		for (final TtaInstance entity : module.getInstances()) {
			entities.add(entity);
		}
		Map<TtaInstance, TtaInstance> replaceMap = new HashMap<TtaInstance, TtaInstance>();
		// A TreeMap, so the merged instances are appended sorted by name.
		Map<String, TtaInstance> newEntities = new TreeMap<String, TtaInstance>();
		for (final Set<TtaInstance> valueSet : constantFus.values()) {
			if (valueSet.size() > 1) {
				// All members of a group share WIDTH and VALUE, so whichever member the iterator
				// gives first supplies the same generics.
				TtaInstance first = valueSet.iterator().next();
				Map<String, String> firstGenerics = first.getGenerics();
				String width = firstGenerics.get("WIDTH");
				String value = firstGenerics.get("VALUE");
				// For example, VALUE "-3" at width 8 gives the name "@constant_minus3[w8]".
				if (value.startsWith("-"))
					value = "minus" + value.substring(1);
				String mergedName;
				if (width.equals("1")) {
					// At width 1, VALUE "1" maps to @builtin_one and any other value maps to
					// @builtin_zero.
					mergedName = value.equals("1") ? "@builtin_one" : "@builtin_zero";
				} else {
					mergedName = "@constant_" + value + "[w" + width + "]";
				}
				TtaInstance merged = new TtaInstance(mergedName, first.getEntity());
				merged.setGenerics(firstGenerics);
				newEntities.put(merged.getName(), merged);

				StringBuffer comment = new StringBuffer();
				StringBuffer sb = new StringBuffer();
				sb.append("Merging ");
				for (final TtaInstance decl : valueSet) {
					replaceMap.put(decl, merged);
					entities.remove(decl);
					sb.append(decl.getName());
					sb.append(",");
					if (decl.getComment() != null) {
						comment.append(decl.getComment());
						comment.append(" ");
					}
				}
				if (comment.length() > 0) {
					// Drops the trailing space left by the loop.
					comment.setLength(comment.length() - 1);
					merged.setComment(comment.toString());
				}
				// A long message is cut after the first comma at or past offset 70. Since the
				// buffer ends in a comma, one is always found. Shorter messages just lose their
				// trailing comma.
				if (sb.length() > 80) {
					int index = sb.indexOf(",", 70);
					sb.setLength(index + 1);
					sb.append("...");
				} else {
					sb.setLength(sb.length() - 1);
				}
				sb.append(" into ");
				sb.append(merged.getName());
				_log.fine(sb.toString());
			}
		}
		ReplaceVisitor cv = new ReplaceVisitor(module, replaceMap);
		// Mov sources are rewritten while replaceMap still names the old instances, before the
		// instance set is replaced.
		cv.visitModule(module);
		entities.addAll(newEntities.values());
		module.setInstances(entities);
	}

	private class ReplaceVisitor extends MovVisitor {

		/**
		 * Maps each merged-away instance's "q" output socket to the "q" socket of its merged
		 * instance.
		 */
		private Map<TtaSocket, TtaSocket> sockReplace = new HashMap<TtaSocket, TtaSocket>();

		public ReplaceVisitor(TtaModule module, Map<TtaInstance, TtaInstance> replaceMap) {
			for (TtaInstance from : replaceMap.keySet()) {
				TtaInstance to = replaceMap.get(from);
				sockReplace.put(from.getSocket("q"), to.getSocket("q"));
			}
		}

		@Override
		public void visitMov(OpPartMov mov) {
			// Only the mov's source is looked up and swapped; its target is left unchanged.
			TtaSocket replace = sockReplace.get(mov.getSource());
			if (replace != null) {
				mov.setSource(replace);
			}
		}
	}

}
