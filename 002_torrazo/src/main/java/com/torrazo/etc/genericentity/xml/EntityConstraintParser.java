/*
 * Turns a constraint element into an EntityConstraintExtension holding its expression and
 * error_message attributes. Absent attributes become empty strings, and nothing is evaluated here,
 * so a bad expression shows up only when validate runs.
 */
package com.torrazo.etc.genericentity.xml;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/* parses the following XML structure:
 * <constraint expression="" error_message="" >
 * ...
 * </constraint>
 */
public class EntityConstraintParser implements IEntityParser 
{
	public static final String ELEMENT = "constraint";
	public static final String EXPRESSION_ATTR = "expression";
	public static final String ERRMSG_ATTR = "error_message";

	public EntityConstraintParser() { }

	public IEntityExtension parse(Element el) throws SAXParseException
    {
		String expression = el.getAttribute(EXPRESSION_ATTR);
		String error_message = el.getAttribute(ERRMSG_ATTR);
		return new EntityConstraintExtension(expression, error_message);
    }

}
