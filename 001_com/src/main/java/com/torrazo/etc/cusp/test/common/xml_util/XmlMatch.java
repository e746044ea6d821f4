/*
 * Compares W3C DOM nodes by structure instead of identity. exactMatch requires equal names, equal
 * trimmed values, the same attribute set and a one-to-one pairing of children. lessThanOrEqual
 * requires only that the first node's attributes and children be found in the second. Both hand
 * their children to _compareChildren, which sorts them into text, element and other groups and
 * pairs each group through a CompareSet that calls back into the same match method recursively.
 * countTrees and countPartialTrees apply the two tests to every element of a document that carries
 * the pattern's tag name.
 */
package com.torrazo.etc.cusp.test.common.xml_util;

import java.util.LinkedList;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlMatch {

	private static final boolean DBG = false;
	
	// This is destructive! It replaces the matched children with nulls.
	private static boolean
	_matchSets(Node[] children1, Node[] children2) {
		
		int numChildren = children1.length;
		if (children2.length != numChildren) {

			return false;
		}

		int childPtr2 = 0;

		// Order is ignored: for [a,b] against [b,a], a probes slot 0 (b, no) and slot 1 (a, yes),
		// which nulls slot 1 and wraps the pointer to 0, so b then matches slot 0 at once.
		for (int i = 0; i < numChildren; i++) {
			Node child1 = children1[i];
			boolean found = false;
			
			// Each child1 probes every slot once, starting just after the previous hit, and keeps
			// the first match; no earlier pairing is revisited.
			for (int j = 0; j < numChildren && !found; j++) {
				Node child2 = children2[childPtr2];

				if (exactMatch(child1, child2)) {
					// Nulling the slot stops a second child1 from claiming the same partner, since
					// exactMatch of a non-null node against null is false.
					children2[childPtr2] = null;
					found = true;
				}

				childPtr2++;
				childPtr2 %= numChildren;
			}
			
			if (!found) {
				return false;
			}
		}

		return true;
	}
	
	// This is destructive! It replaces the matched children with nulls.
	private static boolean
	_containSets(Node[] children1, Node[] children2) {
		
		int numChildren1 = children1.length;
		int numChildren2 = children2.length;

		int childPtr2 = 0;

		for (int i = 0; i < numChildren1; i++) {
			Node child1 = children1[i];
			boolean found = false;
			
			// There is no length check, so children2 may hold extra nodes; an empty children2
			// fails any non-empty children1 without reaching the modulo.
			for (int j = 0; j < numChildren2 && !found; j++) {
				Node child2 = children2[childPtr2];

				if(lessThanOrEqual(child1, child2)) {
					children2[childPtr2] = null;
					found = true;
				}
				
				childPtr2++;
				childPtr2 %= numChildren2;
			}
			if(!found) {
				return false;
			}
		}
		return true;
	}
	
	private static String
	_getFullName(Node n) {
		// Builds the path from the node up to the root, leaf first, with each step's index
		// counting only earlier element siblings of the same name; the second b under root a in a
		// document gives ".b[1].a[0].#document[0]".
		StringBuffer sb = new StringBuffer();

		while (n != null) {
			sb.append('.');
			sb.append(n.getNodeName());
			
			int count = 0;
			Node sib = n.getPreviousSibling();
			
			while (sib != null) {
				if (sib.getNodeType() == Node.ELEMENT_NODE
					&& sib.getNodeName().equals(n.getNodeName())) {
					count++;
				}
				sib = sib.getPreviousSibling();
			}
			
			sb.append('[').append(count).append(']');
			n = n.getParentNode();
		}
			
		String fullName = sb.toString();
		
		return fullName;
	}
	
	/**
	 * Only text nodes are trimmed; an element's value stays null and an attribute's value is
	 * compared untrimmed.
	 */
	private static String _getNodeValue(Node n) {
		String value = n.getNodeValue();
		
		// If this is a text node, trim it.
		if (n.getNodeType() == Node.TEXT_NODE
			&& value != null
			&& value.length() != 0) {
		StringBuffer sb = new StringBuffer(value);

			// Eat opening whitespace.
			while (sb.length() > 0
				&& Character.isWhitespace(sb.charAt(0))) {
				sb.deleteCharAt(0);
			}

			// Eat trailing whitespace.
			while (sb.length() > 0
				&& Character.isWhitespace(
					sb.charAt(sb.length() - 1))) {
				sb.deleteCharAt(sb.length() - 1);
			}

			return sb.toString();
		}
		return value;
	}

	public static boolean
	exactMatch(Node e1, Node e2) {
		
		// Two nulls match; one null alone doesn't.
		if (e1 == null && e2 == null) {
			return true;
		}
		if (e1 == null || e2 == null) {
			return false;
		}

		String nN1 = e1.getNodeName();
		String nN2 = e2.getNodeName();
		if (!nN1.equals(nN2)) {
			return false;
		}
		// If this is a text node, trim it.
		String nV1 = _getNodeValue(e1);
		String nV2 = _getNodeValue(e2);

		// Both values null, as for two elements, passes; a null in only one of them fails.
		if (nV1 == null && nV2 != null) {
			return false;
		}
		if (nV1 != null
			&& !nV1.equals(nV2)) {
			return false;
		}

		// Attributes obviously need to match.
		NamedNodeMap map1 = e1.getAttributes();
		NamedNodeMap map2 = e2.getAttributes();
		if (map1 != null) {
			if ( map2 == null) {
				return false; // One has attributes and the other doesn't.
			}
			
			int numAttrs = map1.getLength();
			
			if (numAttrs != map2.getLength()) {
				return false; // Different number of attributes.
			}
			
			// Attributes are compared as an unordered set through _matchSets, which needs equal
			// names and equal values.
			Node[] attrs1 = new Node[numAttrs];
			Node[] attrs2 = new Node[numAttrs];
			
			for (int i = 0; i < numAttrs; i++) {
				attrs1[i] = map1.item(i);
				attrs2[i] = map2.item(i);
			}
			
			if(!_matchSets(attrs1, attrs2)) {
				return false;
			}
		}

		// Children are paired with exact matching, so equal counts are needed in every group.
		boolean childMatch = _compareChildren(e1, e2, new CompareSet() {
			public boolean compareSets(Node[] nodes1, Node[] nodes2) {
				return _matchSets(nodes1, nodes2);
			}
		
		});
		if (!childMatch) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Strategy that lets the same child partitioning serve both exact pairing and containment
	 * pairing.
	 */
	private static abstract class CompareSet {
		public abstract boolean compareSets(Node[] nodes1, Node[] nodes2);
	}

	private static boolean _compareChildren(Node parent1, Node parent2, CompareSet comparer) {
		
		//	Children must match, but each node must find a distinct partner.

		LinkedList text1 = new LinkedList();
		LinkedList text2 = new LinkedList();
		LinkedList element1 = new LinkedList();
		LinkedList element2 = new LinkedList();
		LinkedList other1 = new LinkedList();
		LinkedList other2 = new LinkedList();

		// Separate out text nodes, element nodes, and others.
		NodeList childList1 = parent1.getChildNodes();
		NodeList childList2 = parent2.getChildNodes();

		int numChildren1 = childList1.getLength();
		int numChildren2 = childList2.getLength();

		// Whitespace-only text nodes are dropped here, so indentation and line breaks between
		// elements never affect the result.
		for (int i = 0; i < numChildren1; i++) {
			Node n = childList1.item(i);
			if (n.getNodeType() == Node.TEXT_NODE) {
				// Don't add empty nodes.
				String textValue = _getNodeValue(n); 
				if (textValue != null && textValue.length() > 0) {
					text1.add(n);
				}
			} else if (n.getNodeType() == Node.ELEMENT_NODE) {
				element1.add(n);
			} else {
				other1.add(n);
			}
		}

		for (int i = 0; i < numChildren2; i++) {
			Node n = childList2.item(i);
			if (n.getNodeType() == Node.TEXT_NODE) {
				String textValue = _getNodeValue(n);
				if (textValue != null && textValue.length() > 0) {
					text2.add(n);
				}
			} else if (n.getNodeType() == Node.ELEMENT_NODE) {
				element2.add(n);
			} else {
				other2.add(n);
			}
		}

		Node[] text1Array = (Node[]) text1.toArray(new Node[0]);
		Node[] text2Array = (Node[]) text2.toArray(new Node[0]);

		// Each group is paired on its own, so the order of text against elements is ignored.
		if (!comparer.compareSets(text1Array, text2Array)) {
			return false;
		}

		Node[] element1Array = (Node[]) element1.toArray(new Node[0]);
		Node[] element2Array = (Node[]) element2.toArray(new Node[0]);

		if (!comparer.compareSets(element1Array, element2Array)) {
			return false;
		}

		Node[] other1Array = (Node[]) other1.toArray(new Node[0]);
		Node[] other2Array = (Node[]) other2.toArray(new Node[0]);

		if (!comparer.compareSets(other1Array, other2Array)) {
			return false;
		}
		
		return true;
	}
	
	public static boolean
	lessThanOrEqual(Node e1, Node e2) {
		// A null node is contained in anything; nothing is contained in null.
		if (e1 == null) {
			return true;
		}

		if (e2 == null) {
			return false;
		}

		String nN1 = e1.getNodeName();
		String nN2 = e2.getNodeName();
		if (!nN1.equals(nN2)) {
			return false;
		}
		// If this is a text node, trim it.
		String nV1 = _getNodeValue(e1);
		String nV2 = _getNodeValue(e2);
		
		// A null pattern value, as on an element, puts no rule on the second node's value.
		if (nV1 != null
			&& !nV1.equals(nV2)) {
			return false;
		}

		// Attributes obviously need to match.
		NamedNodeMap map1 = e1.getAttributes();
		NamedNodeMap map2 = e2.getAttributes();
		if (map1 != null) {
			if (map2 == null) {
				return false;	// One has attributes and the other doesn't.
			}	
			Element el2 = (Element) e2;
		
			int numAttrs = map1.getLength();
			if (map2.getLength() < numAttrs) {
				return false;	// One has fewer attributes than the other.
			}
		
			for (int i = 0; i < numAttrs; i++) {
				Attr at1 = (Attr) map1.item(i);
				// Attributes are looked up by name in the second element, so their order and any
				// extra attributes do not matter.
				Attr at2 = el2.getAttributeNode(at1.getName());
			
				if (at2 == null) {
					return false;	// One attribute name didn't match
				}	
				if (!at1.getValue().equals(at2.getValue())) {
					return false;	// One attribute value didn't match 
				}	
			}
		}

		// Each pattern child needs a distinct child of the second node that contains it.
		boolean childMatch = _compareChildren(e1,e2,
			new CompareSet() {
				public boolean compareSets(Node[] nodes1, Node[] nodes2) {
					return _containSets(nodes1, nodes2);
				}
			
			}
		);
		if(!childMatch) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Counts the elements of d1 with e1's tag name that match e1 exactly; if e1 belongs to d1 it
	 * matches and counts itself.
	 */
	public static int
	countTrees(Document d1, Node e1) {
		int found = 0;
		String tagName = e1.getNodeName(); 
		NodeList elements = d1.getElementsByTagName(tagName);
		
		for(int i = 0; i < elements.getLength(); i++) {
			Element e = (Element) elements.item(i);
			
			if(exactMatch(e1,e)) {
				found++;
			}
		}
		
		return found;
	}
	
		/**
		 * For a pattern item with id 1, a document holding two such items and one with an added
		 * attribute x gives 3 here but 2 from countTrees, because exact matching needs equal
		 * attribute counts.
		 */
		public static int
		countPartialTrees(Document d1, Node e1) {
			int found = 0;
			String tagName = e1.getNodeName(); 
			NodeList elements = d1.getElementsByTagName(tagName);
			
			for(int i = 0; i < elements.getLength(); i++) {
				Element e = (Element) elements.item(i);
				
				if(lessThanOrEqual(e1,e)) {
					found++;
				}
			}
			
			return found;
		}
}
