package com.torrazo.etc.tta.parse;

/**
 * Token type codes of the TTAAsmGrammar_TraceRewrite tree grammar: the parser's vocabulary, which
 * TTAAsmGrammar_XMLTokenTypes holds with the same names and values.
 */
public interface TTAAsmGrammar_TraceRewriteTokenTypes extends TTAAsmGrammar_XMLTokenTypes {
}
