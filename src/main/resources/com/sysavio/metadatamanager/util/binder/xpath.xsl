<?xml version="1.0" encoding="UTF-8"?>
<!-- Flattens a Fields document into field records for ECMFFieldBinder: one record for each
     attribute and each element without element children, as "/Fields{1}/Title{2}/@lang==en",
     where {n} is the position of the element among its same-named siblings, each record ended by
     "#ttv#ttv#ttv#ttv#" and a new line. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="*">
    <xsl:variable name="path">
      <xsl:for-each select="ancestor-or-self::*">
        <xsl:text>/</xsl:text>
        <xsl:value-of select="name()"/>
        <xsl:text>{</xsl:text>
        <xsl:value-of select="count(preceding-sibling::*[name() = name(current())]) + 1"/>
        <xsl:text>}</xsl:text>
      </xsl:for-each>
    </xsl:variable>
    <xsl:for-each select="@*">
      <xsl:value-of select="concat($path, '/@', name(), '==', ., '#ttv#ttv#ttv#ttv#&#10;')"/>
    </xsl:for-each>
    <xsl:if test="not(*) and parent::* and (normalize-space(.) != '' or not(@*))">
      <xsl:value-of select="concat($path, '==', ., '#ttv#ttv#ttv#ttv#&#10;')"/>
    </xsl:if>
    <xsl:apply-templates select="*"/>
  </xsl:template>
</xsl:stylesheet>
