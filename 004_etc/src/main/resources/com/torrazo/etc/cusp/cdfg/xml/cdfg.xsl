<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows a CDFG dump (.cdfg.xml) in a browser: per module its function units and variables,
     then per function each CFG node with its statements, operations and data edges. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>

  <xsl:template match="/ACdfg">
    <html>
      <head><title>CDFG <xsl:value-of select="name"/></title></head>
      <body>
        <h1>CDFG <xsl:value-of select="name"/></h1>
        <xsl:apply-templates select="ACdfgModule"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="ACdfgModule">
    <h2>Module <xsl:value-of select="name"/> (<xsl:value-of select="id"/>)</h2>
    <h3>Function units</h3>
    <table border="1">
      <tr><th>Name</th><th>Type</th><th>Parameters</th></tr>
      <xsl:for-each select="AFunctionUnit">
        <tr>
          <td><xsl:value-of select="id"/></td>
          <td><xsl:value-of select="type"/></td>
          <td><xsl:for-each select="AFunctionUnitParameter"><xsl:value-of select="name"/>=<xsl:value-of select="value"/><xsl:text> </xsl:text></xsl:for-each></td>
        </tr>
      </xsl:for-each>
    </table>
    <h3>Variables</h3>
    <table border="1">
      <tr><th>Name</th><th>Type</th><th>Bound to</th></tr>
      <xsl:for-each select="AVariable">
        <tr><td><xsl:value-of select="id"/></td><td><xsl:value-of select="type"/></td><td><xsl:value-of select="bound-fu"/></td></tr>
      </xsl:for-each>
    </table>
    <xsl:apply-templates select="ACdfgFunc"/>
  </xsl:template>

  <xsl:template match="ACdfgFunc">
    <h3>Function <xsl:value-of select="name"/> <xsl:text> </xsl:text><xsl:value-of select="proto"/></h3>
    <xsl:apply-templates select="ACfgNode"/>
  </xsl:template>

  <xsl:template match="ACfgNode">
    <h4>Node <xsl:value-of select="id"/></h4>
    <table border="1">
      <tr><th>Statement</th><th>Operation</th><th>Text</th><th>Method</th><th>FU</th><th>Target</th><th>Issue</th><th>Complete</th></tr>
      <xsl:for-each select="ACdfgStmt/ACdfgOp">
        <tr>
          <td><xsl:value-of select="../id"/></td>
          <td><xsl:value-of select="id"/></td>
          <td><xsl:value-of select="string"/></td>
          <td><xsl:value-of select="method"/></td>
          <td><xsl:value-of select="bound-fu"/></td>
          <td><xsl:value-of select="target"/></td>
          <td><xsl:value-of select="@issue-time-step-in-block"/></td>
          <td><xsl:value-of select="@completion-time-step-in-block"/></td>
        </tr>
      </xsl:for-each>
    </table>
    <table border="1">
      <tr><th>Edge</th><th>Producer</th><th>Consumer</th><th>Operand</th><th>Value</th><th>SSA value</th><th>Constant</th></tr>
      <xsl:for-each select="ACdfgEdge">
        <tr>
          <td><xsl:value-of select="id"/></td>
          <td><xsl:value-of select="producer"/></td>
          <td><xsl:value-of select="consumer"/></td>
          <td><xsl:value-of select="@consumer-edge"/></td>
          <td><xsl:value-of select="value"/></td>
          <td><xsl:value-of select="ssa-value"/></td>
          <td><xsl:value-of select="constant-value"/></td>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>
</xsl:stylesheet>
