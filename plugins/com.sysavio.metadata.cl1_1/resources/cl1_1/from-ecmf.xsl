<?xml version="1.0" encoding="UTF-8"?>
<!-- ECMF to CL1_1 (ADI): the Package becomes the ADI package, its Title the title asset with a
     movie asset per File, its Posters poster assets. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/ECMFSpec">
    <xsl:apply-templates select="Package"/>
  </xsl:template>

  <xsl:template match="Package">
    <ADI>
      <xsl:call-template name="metadata"><xsl:with-param name="class" select="'package'"/></xsl:call-template>
      <xsl:apply-templates select="Title | Poster"/>
    </ADI>
  </xsl:template>

  <xsl:template match="Title">
    <Asset>
      <xsl:call-template name="metadata"><xsl:with-param name="class" select="'title'"/></xsl:call-template>
      <xsl:for-each select="File">
        <Asset>
          <Metadata>
            <AMS Asset_Class="movie"/>
            <xsl:call-template name="size"/>
          </Metadata>
          <Content Value="{Fields/Locator/Uri}"/>
        </Asset>
      </xsl:for-each>
    </Asset>
  </xsl:template>

  <xsl:template match="Poster">
    <Asset>
      <xsl:call-template name="metadata"><xsl:with-param name="class" select="'poster'"/></xsl:call-template>
      <xsl:for-each select="File[1]"><Content Value="{Fields/Locator/Uri}"/></xsl:for-each>
    </Asset>
  </xsl:template>

  <xsl:template name="size">
    <xsl:for-each select="Fields/Size/length"><App_Data App="MOD" Name="Content_FileSize" Value="{.}"/></xsl:for-each>
  </xsl:template>

  <xsl:template name="metadata">
    <xsl:param name="class"/>
    <Metadata>
      <AMS Provider_ID="{Fields/Identifier/ProviderId}" Asset_ID="{Fields/Identifier/AssetId}" Asset_Class="{$class}"/>
      <xsl:for-each select="Fields/Title"><App_Data App="MOD" Name="Title" Value="{.}"/></xsl:for-each>
      <xsl:for-each select="Fields/Description"><App_Data App="MOD" Name="Summary_Short" Value="{.}"/></xsl:for-each>
      <xsl:for-each select="Fields/Genre"><App_Data App="MOD" Name="Genre" Value="{.}"/></xsl:for-each>
      <xsl:for-each select="Fields/Rating"><App_Data App="MOD" Name="Rating" Value="{.}"/></xsl:for-each>
      <xsl:for-each select="Fields/ReleaseDate"><App_Data App="MOD" Name="Licensing_Window_Start" Value="{.}"/></xsl:for-each>
      <xsl:for-each select="Fields/Duration/Duration"><App_Data App="MOD" Name="Run_Time" Value="{.}"/></xsl:for-each>
    </Metadata>
  </xsl:template>
</xsl:stylesheet>
