<?xml version="1.0" encoding="UTF-8"?>
<!-- MSTV to ECMF: each assetPackage becomes a Package, with its title, posters and files. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/assetPackages">
    <ECMFSpec>
      <xsl:apply-templates select="assetPackage"/>
    </ECMFSpec>
  </xsl:template>

  <xsl:template match="assetPackage">
    <Package>
      <xsl:apply-templates select="title"/>
      <xsl:apply-templates select="poster"/>
      <xsl:apply-templates select="file"/>
      <xsl:call-template name="fields"/>
    </Package>
  </xsl:template>

  <xsl:template match="title">
    <Title>
      <xsl:apply-templates select="file"/>
      <xsl:call-template name="fields"/>
    </Title>
  </xsl:template>

  <xsl:template match="poster">
    <Poster>
      <xsl:apply-templates select="file"/>
      <xsl:call-template name="fields"/>
    </Poster>
  </xsl:template>

  <xsl:template match="file">
    <File>
      <Fields>
        <Locator>
          <Uri><xsl:value-of select="uri"/></Uri>
          <Description><Text>ORIGINAL</Text></Description>
        </Locator>
        <xsl:if test="size">
          <Size><length><xsl:value-of select="size"/></length></Size>
        </xsl:if>
      </Fields>
    </File>
  </xsl:template>

  <xsl:template name="fields">
    <Fields>
      <Identifier>
        <ProviderId><xsl:value-of select="providerID"/></ProviderId>
        <AssetId><xsl:value-of select="metadata/assetID"/></AssetId>
      </Identifier>
      <xsl:for-each select="metadata/title"><Title><xsl:value-of select="."/></Title></xsl:for-each>
      <xsl:for-each select="metadata/description"><Description><xsl:value-of select="."/></Description></xsl:for-each>
      <xsl:for-each select="metadata/genre"><Genre><xsl:value-of select="."/></Genre></xsl:for-each>
      <xsl:for-each select="metadata/rating"><Rating><xsl:value-of select="."/></Rating></xsl:for-each>
      <xsl:for-each select="metadata/releaseDate"><ReleaseDate><xsl:value-of select="."/></ReleaseDate></xsl:for-each>
      <xsl:for-each select="metadata/runTime"><Duration><Duration><xsl:value-of select="."/></Duration></Duration></xsl:for-each>
    </Fields>
  </xsl:template>
</xsl:stylesheet>
