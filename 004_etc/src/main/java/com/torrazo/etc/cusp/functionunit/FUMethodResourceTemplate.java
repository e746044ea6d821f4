package com.torrazo.etc.cusp.functionunit;

import com.torrazo.etc.cusp.language.symboltable.CuspMiniEval;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a dependency between an FU method and one of our resources.
 * <p>
 * The child elements describe the parts of the operation:
 * <ul>
 * <li>mov: a move from a source to a destination.
 * <li>cmov: a move from a source to a destination with a condition.
 * <li>set: a move that sets a destination to a value.
 * </ul>
 */
public class FUMethodResourceTemplate
{
	/** The name of the resource */
	private String _name;

	/** The length of the resource usage. */
	private String _length;

	/** The interval to start the next operation. */
	private String _restartInterval;

	/** The output socket or ressource name. */
	private String _outputSocket;

	/** The condition to enable this use of the resource. */
	private String _condition;

	/**
	 * The parts (movs, cmovs and sets) used by this resource, in document
	 * order.
	 */
	private FUMethodPart[] _movs;

	/**
	 * The resource template we are bound to.
	 */
	private FUResourceTemplate resource;

	/**
	 * Interrogate the XML and capture all of the resource-wide and
	 * parameter-specific scripted information.
	 *
	 * @param child
	 *            - the XML context for this
	 */
	public FUMethodResourceTemplate(Element child)
	{
		_name = child.getAttribute("name");
		_length = child.getAttribute("length");
		_restartInterval = child.getAttribute("restartInterval");
		_outputSocket = child.getAttribute("outputSocket");
		_condition = child.getAttribute("condition");

		List<FUMethodPart> movs = new ArrayList<FUMethodPart>();
		NodeList fumrParams = child.getChildNodes();
		for (int i = 0; i < fumrParams.getLength(); ++i)
		{
			Node childNode = fumrParams.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element el = (Element) childNode;
				String tagName = el.getTagName();

				String source = el.getAttribute("source");
				String dest = el.getAttribute("dest");
				// Only cmov uses the cond attribute; unknown tags are skipped and part order
				// follows the document.
				String cond = el.getAttribute("cond");

				if (tagName.equals("mov"))
					movs.add(new FUMethodPart(FUMethodPart.Kind.MOV,
							source, dest, null));
				else if (tagName.equals("cmov"))
					movs.add(new FUMethodPart(FUMethodPart.Kind.CMOV,
							source, dest, cond));
				else if (tagName.equals("set"))
					movs.add(new FUMethodPart(FUMethodPart.Kind.SET,
							source, dest, null));
			}
		}
		_movs = movs.toArray(new FUMethodPart[movs.size()]);
	}

	/**
	 * Allow name-based references to resources based on this FU's definition.
	 *
	 * @param fuTemplate
	 *            the FU template
	 */
	void prepare(FUTemplate fuTemplate)
	{
		// Must run before getResource(); until then it returns null, and an unmatched name leaves
		// it as whatever findResource returns.
		resource = fuTemplate.findResource(_name);
	}

	/** Returns the Resource Template this is attached to. */
	public FUResourceTemplate getResource()
	{
		return resource;
	}

	/** Returns the CUSP-side output socket. */
	public String getOutputSocket()
	{
		return _outputSocket;
	}

	/**
	 * Resolves the length of the resource based on the instance's generics.
	 *
	 * @param fu
	 *            the FU
	 * @return the length
	 */
	public int getLength(FunctionUnit fu)
	{
		// The expanded expression must be a plain integer or parseInt throws; a missing length
		// attribute is "" and will not parse.
		return Integer.parseInt(CuspMiniEval
				.replace(_length, fu, null, null));
	}

	/**
	 * Resolves the restart interval of the resource based on the instance's
	 * generics.
	 *
	 * @param fu
	 *            the FU
	 * @return the restart interval
	 */
	public int getRestartInterval(FunctionUnit fu)
	{
		return Integer.parseInt(CuspMiniEval.replace(_restartInterval, fu,
				null, null));
	}

	/** Returns the movements associated with the FUMR. */
	public FUMethodPart[] getMovs()
	{
		return _movs;
	}

	/**
	 * Check the enabling condition for this ressource
	 *
	 * @param fu
	 *            is the FU the context of the evaluation
	 * @return true iff this use of the resource is active
	 */
	public boolean isUsable(FunctionUnit fu)
	{
		// A missing condition enables the resource; otherwise only an evaluation result of exactly
		// "1" counts as true.
		if (_condition.equals(""))
			return true;
		else
			return CuspMiniEval.eval(_condition, fu, null, null).equals("1");
	}

	/**
	 * Returns the (raw) length attribute, in terms of Resource Template
	 * expressions.
	 */
	public String getLengthRaw()
	{
		return _length;
	}

	/**
	 * Returns the (raw) restart attribute in terms of Resource Template
	 * expressions.
	 */
	public String getRestartRaw()
	{
		return _restartInterval;
	}
}
