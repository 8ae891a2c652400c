<?xml version="1.0" encoding="UTF-8"?>
<!-- The report form (see report_frm.xsl) to XSL-FO: an A4 page with title, logo
     ($ImgPath/sailboat_sta.png) and table. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:import href="report_frm.xsl"/>
  <xsl:output method="xml" encoding="UTF-8"/>
  <xsl:param name="ImgPath" select="'.'"/>

  <xsl:template match="/report">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="1.5cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="A4">
        <fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="8pt">
          <fo:block>
            <fo:external-graphic src="url('{$ImgPath}/sailboat_sta.png')"/>
          </fo:block>
          <fo:block font-size="14pt" font-weight="bold" space-after="6pt">
            <xsl:apply-templates select="title"/>
          </fo:block>
          <fo:table table-layout="fixed" width="100%" border="0.5pt solid black">
            <xsl:for-each select="head/cell">
              <fo:table-column column-width="proportional-column-width(1)"/>
            </xsl:for-each>
            <fo:table-header>
              <xsl:apply-templates select="head"/>
            </fo:table-header>
            <fo:table-body>
              <xsl:apply-templates select="row"/>
              <xsl:if test="not(row)">
                <fo:table-row><fo:table-cell><fo:block/></fo:table-cell></fo:table-row>
              </xsl:if>
            </fo:table-body>
          </fo:table>
          <fo:block space-before="6pt"><xsl:apply-templates select="footer"/></fo:block>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <xsl:template match="row | head">
    <fo:table-row><xsl:apply-imports/></fo:table-row>
  </xsl:template>

  <xsl:template match="cell">
    <fo:table-cell border="0.5pt solid black" padding="2pt">
      <fo:block wrap-option="wrap">
        <xsl:if test="parent::head"><xsl:attribute name="font-weight">bold</xsl:attribute></xsl:if>
        <xsl:value-of select="."/>
      </fo:block>
    </fo:table-cell>
  </xsl:template>
</xsl:stylesheet>
