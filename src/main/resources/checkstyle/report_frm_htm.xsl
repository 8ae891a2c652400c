<?xml version="1.0" encoding="UTF-8"?>
<!-- The report form (see report_frm.xsl) to an HTML page: title, logo, table. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="report_frm.xsl"/>
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/report">
    <html>
      <head><title><xsl:apply-templates select="title"/></title></head>
      <body>
        <img src="sailboat_simple.png" alt=""/>
        <h1><xsl:apply-templates select="title"/></h1>
        <table border="1" cellspacing="0" cellpadding="3">
          <xsl:apply-templates select="head | row"/>
        </table>
        <p><xsl:apply-templates select="footer"/></p>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="row | head">
    <tr><xsl:apply-imports/></tr>
  </xsl:template>

  <xsl:template match="head/cell">
    <th><xsl:value-of select="."/></th>
  </xsl:template>

  <xsl:template match="row/cell">
    <td><xsl:value-of select="."/></td>
  </xsl:template>
</xsl:stylesheet>
