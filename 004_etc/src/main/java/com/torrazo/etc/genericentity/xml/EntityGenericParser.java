package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterRange;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics;
import com.torrazo.etc.genericentity.ParameterRangeImpl;
import com.torrazo.etc.genericentity.parameters.ParameterStaticsFactorySingleton;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

/**
 * Parses a parameter (HDL generic) of an entity:
 * <pre>
 * &lt;generic name="" type="" default="" exists-on-hdl="" affects-generation=""&gt;
 *   &lt;range low="" high=""/&gt;
 * &lt;/generic&gt;
 * </pre>
 * The name is upper-cased, as FUEntity's generics are. type is integer (also when missing),
 * string, boolean, long, biginteger, time (kept as text) or the name of a class for which a
 * parameter factory is registered. An empty default of a number type is 0. Only
 * exists-on-hdl="false" keeps the parameter off the child HDL; affects-generation defaults to
 * exists-on-hdl. Each range bounds the legal values inclusively; a missing bound is open.
 */
public class EntityGenericParser implements IEntityParser
{
	public static final String ELEMENT = "generic";

	public IEntityExtension parse(Element el) throws SAXParseException
	{
		// A missing name gives an empty name. For example, name="width" becomes WIDTH, which is
		// also the name used in error messages.
		String name = el.getAttribute("name").toUpperCase();
		String defaultValue = el.getAttribute("default");
		String existsStr = el.getAttribute("exists-on-hdl");
		String affectsStr = el.getAttribute("affects-generation");
		// Only a missing or empty affects-generation falls back. For example,
		// exists-on-hdl="false" alone makes both flags false.
		if (affectsStr.length() == 0)
			affectsStr = existsStr;
		try
		{
			Class<?> type = getType(el.getAttribute("type"));
			// Integer, Long and BigInteger are Numbers and get 0. An empty Boolean or String
			// default stays empty.
			if (defaultValue.length() == 0 && Number.class.isAssignableFrom(type))
				defaultValue = "0";
			IMutableParameterStatics<?> param = createParameter(type, name, defaultValue, el);
			// Only the exact lower-case text "false" turns a flag off. "FALSE", "no" or a missing
			// attribute leave it on.
			param.setExistsOnChildHdl(!existsStr.equals("false"));
			param.setAffectsGeneratedFiles(!affectsStr.equals("false"));
			return new GenericExtension(param);
		}
		catch (ParseException e)
		{
			throw new SAXParseException("Illegal value in generic " + name + ": " + e.getMessage(), null);
		}
		catch (ClassNotFoundException e)
		{
			throw new SAXParseException("Unknown type of generic " + name + ": " + e.getMessage(), null);
		}
		catch (IllegalArgumentException e)
		{
			throw new SAXParseException("Generic " + name + ": " + e.getMessage(), null);
		}
	}

	private static Class<?> getType(String type) throws ClassNotFoundException
	{
		// Built-in names match in any case, e.g. Integer or TIME. A class name is looked up with
		// its case as written.
		String t = type.toLowerCase();
		if (t.length() == 0 || t.equals("integer"))
			return Integer.class;
		if (t.equals("string") || t.equals("time"))
			return String.class;
		if (t.equals("boolean"))
			return Boolean.class;
		if (t.equals("long"))
			return Long.class;
		if (t.equals("biginteger"))
			return BigInteger.class;
		// Loading with initialize set runs the named class's static initialisers. An unknown name
		// throws ClassNotFoundException, which is reported as an unknown type.
		return Class.forName(type, true, EntityGenericParser.class.getClassLoader());
	}

	private static <T> IMutableParameterStatics<T> createParameter(Class<T> type, String name,
			String defaultValue, Element el) throws ParseException
	{
		IMutableParameterStatics<T> param =
			ParameterStaticsFactorySingleton.createParameter(type, name, name, defaultValue);
		List<IParameterDescriptor.Range<T>> ranges = null;
		for (Node node = el.getFirstChild(); node != null; node = node.getNextSibling())
		{
			// Only direct range children count, and the tag must match exactly.
			if (node.getNodeType() == Node.ELEMENT_NODE && ((Element) node).getTagName().equals("range"))
			{
				Element rangeEl = (Element) node;
				IMutableParameterRange<T> range = new ParameterRangeImpl<T>();
				String low = rangeEl.getAttribute("low");
				String high = rangeEl.getAttribute("high");
				// Bounds are parsed by the parameter's own factory, so they use the same syntax as
				// the default, and a bad bound becomes an "Illegal value" error. A range with
				// neither bound is still added, open at both ends.
				if (low.length() > 0)
					range.setLow(param.getFactory().createFromString(low));
				if (high.length() > 0)
					range.setHigh(param.getFactory().createFromString(high));
				if (ranges == null)
					ranges = new ArrayList<IParameterDescriptor.Range<T>>();
				ranges.add(range);
			}
		}
		// no range element leaves every value legal
		param.setLegalRanges(ranges);
		return param;
	}

	/**
	 * Adds the parameter to the element class and a fresh descriptor of it, at its default, to
	 * each module.
	 */
	private static class GenericExtension implements IEntityExtension, IEntityModuleInstanceExtension
	{
		private final IMutableParameterStatics<?> param;

		GenericExtension(IMutableParameterStatics<?> param)
		{
			this.param = param;
		}

		public void initElementClass(IMutableElementClass<IModule> elementClass)
		{
			elementClass.addParameterStatic(param);
		}

		public IEntityModuleInstanceExtension createModuleInstanceExtension()
		{
			// holds no per-module state, so one instance serves every module
			return this;
		}

		public void initModule(IMutableModule module)
		{
			module.addParameter(param.createParameterDescriptor());
		}
	}
}
