/*
 * Abstract marker over ParseObject grouping the nodes that Statement-typed fields accept.
 */
package com.torrazo.etc.cusp.parse_tree.statements;

import com.torrazo.etc.cusp.parse_tree.ParseObject;

public abstract class Statement extends ParseObject {
}
