<?xml version="1.0" encoding="UTF-8"?>
<!-- ECMF to MSTV2: MSTV with the release date of the title as its showtime. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="mstv/from-ecmf.xsl"/>

  <xsl:template match="Package">
    <assetPackage>
      <xsl:call-template name="metadata"/>
      <xsl:for-each select="Title/Fields/ReleaseDate">
        <showtime startTimeInUTC="{.}"/>
      </xsl:for-each>
      <xsl:apply-templates select="Title"/>
      <xsl:apply-templates select="Poster"/>
      <xsl:apply-templates select="File"/>
    </assetPackage>
  </xsl:template>
</xsl:stylesheet>
