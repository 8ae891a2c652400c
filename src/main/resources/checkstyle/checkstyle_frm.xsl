<?xml version="1.0" encoding="UTF-8"?>
<!-- A Checkstyle result to the report form: a title naming the project, the column heads,
     one row an error and the number of errors. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:param name="PrjName"/>

  <xsl:template match="/checkstyle">
    <report>
      <title>Checkstyle report: <xsl:value-of select="$PrjName"/></title>
      <head>
        <cell>File</cell><cell>Line</cell><cell>Column</cell><cell>Severity</cell><cell>Message</cell>
      </head>
      <xsl:for-each select="file/error">
        <row>
          <cell><xsl:value-of select="../@name"/></cell>
          <cell><xsl:value-of select="@line"/></cell>
          <cell><xsl:value-of select="@column"/></cell>
          <cell><xsl:value-of select="@severity"/></cell>
          <cell><xsl:value-of select="@message"/></cell>
        </row>
      </xsl:for-each>
      <footer>Errors: <xsl:value-of select="count(file/error)"/></footer>
    </report>
  </xsl:template>
</xsl:stylesheet>
