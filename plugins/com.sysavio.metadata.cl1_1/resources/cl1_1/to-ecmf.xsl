<?xml version="1.0" encoding="UTF-8"?>
<!-- CL1_1 (ADI) to ECMF: the ADI package becomes a Package; its title asset a Title, whose movie
     asset becomes the title's File; a poster asset a Poster with its File. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/ADI">
    <ECMFSpec>
      <Package>
        <xsl:apply-templates select="Asset[Metadata/AMS/@Asset_Class = 'title']"/>
        <xsl:apply-templates select="Asset[Metadata/AMS/@Asset_Class = 'poster']"/>
        <xsl:call-template name="fields"/>
      </Package>
    </ECMFSpec>
  </xsl:template>

  <xsl:template match="Asset[Metadata/AMS/@Asset_Class = 'title']">
    <Title>
      <xsl:apply-templates select="Asset[Content]"/>
      <xsl:call-template name="fields"/>
    </Title>
  </xsl:template>

  <xsl:template match="Asset[Metadata/AMS/@Asset_Class = 'poster']">
    <Poster>
      <xsl:apply-templates select="self::Asset[Content]" mode="file"/>
      <xsl:call-template name="fields"/>
    </Poster>
  </xsl:template>

  <xsl:template match="Asset" mode="#default file">
    <File>
      <Fields>
        <Locator>
          <Uri><xsl:value-of select="Content/@Value"/></Uri>
          <Description><Text>ORIGINAL</Text></Description>
        </Locator>
        <xsl:for-each select="Metadata/App_Data[@Name = 'Content_FileSize']">
          <Size><length><xsl:value-of select="@Value"/></length></Size>
        </xsl:for-each>
      </Fields>
    </File>
  </xsl:template>

  <xsl:template name="fields">
    <Fields>
      <Identifier>
        <ProviderId><xsl:value-of select="Metadata/AMS/@Provider_ID"/></ProviderId>
        <AssetId><xsl:value-of select="Metadata/AMS/@Asset_ID"/></AssetId>
      </Identifier>
      <xsl:for-each select="Metadata/App_Data[@Name = 'Title']"><Title><xsl:value-of select="@Value"/></Title></xsl:for-each>
      <xsl:for-each select="Metadata/App_Data[@Name = 'Summary_Short']"><Description><xsl:value-of select="@Value"/></Description></xsl:for-each>
      <xsl:for-each select="Metadata/App_Data[@Name = 'Genre']"><Genre><xsl:value-of select="@Value"/></Genre></xsl:for-each>
      <xsl:for-each select="Metadata/App_Data[@Name = 'Rating']"><Rating><xsl:value-of select="@Value"/></Rating></xsl:for-each>
      <xsl:for-each select="Metadata/App_Data[@Name = 'Licensing_Window_Start']"><ReleaseDate><xsl:value-of select="@Value"/></ReleaseDate></xsl:for-each>
      <xsl:for-each select="Metadata/App_Data[@Name = 'Run_Time']"><Duration><Duration><xsl:value-of select="@Value"/></Duration></Duration></xsl:for-each>
    </Fields>
  </xsl:template>
</xsl:stylesheet>
