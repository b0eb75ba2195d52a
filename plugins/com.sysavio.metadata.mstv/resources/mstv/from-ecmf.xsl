<?xml version="1.0" encoding="UTF-8"?>
<!-- ECMF to MSTV: the Package becomes an assetPackage, with its title, posters and files. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/ECMFSpec">
    <assetPackages>
      <xsl:apply-templates select="Package"/>
    </assetPackages>
  </xsl:template>

  <xsl:template match="Package">
    <assetPackage>
      <xsl:call-template name="metadata"/>
      <xsl:apply-templates select="Title"/>
      <xsl:apply-templates select="Poster"/>
      <xsl:apply-templates select="File"/>
    </assetPackage>
  </xsl:template>

  <xsl:template match="Title">
    <title>
      <xsl:call-template name="metadata"/>
      <xsl:apply-templates select="File"/>
    </title>
  </xsl:template>

  <xsl:template match="Poster">
    <poster>
      <xsl:call-template name="metadata"/>
      <xsl:apply-templates select="File"/>
    </poster>
  </xsl:template>

  <xsl:template match="File">
    <file>
      <uri><xsl:value-of select="Fields/Locator/Uri"/></uri>
      <xsl:for-each select="Fields/Size/length"><size><xsl:value-of select="."/></size></xsl:for-each>
    </file>
  </xsl:template>

  <xsl:template name="metadata">
    <providerID><xsl:value-of select="Fields/Identifier/ProviderId"/></providerID>
    <metadata>
      <assetID><xsl:value-of select="Fields/Identifier/AssetId"/></assetID>
      <xsl:for-each select="Fields/Title"><title><xsl:value-of select="."/></title></xsl:for-each>
      <xsl:for-each select="Fields/Description"><description><xsl:value-of select="."/></description></xsl:for-each>
      <xsl:for-each select="Fields/Genre"><genre><xsl:value-of select="."/></genre></xsl:for-each>
      <xsl:for-each select="Fields/Rating"><rating><xsl:value-of select="."/></rating></xsl:for-each>
      <xsl:for-each select="Fields/ReleaseDate"><releaseDate><xsl:value-of select="."/></releaseDate></xsl:for-each>
      <xsl:for-each select="Fields/Duration/Duration"><runTime><xsl:value-of select="."/></runTime></xsl:for-each>
    </metadata>
  </xsl:template>
</xsl:stylesheet>
