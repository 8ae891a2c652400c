<?xml version="1.0" encoding="UTF-8"?>
<!-- What the renderers of the report form share; report_frm_htm.xsl and report_frm_fo.xsl import
     it. The report form:
       <report>
         <title>text</title>
         <head><cell>column head</cell>...</head>
         <row><cell>value</cell>...</row>...
         <footer>text</footer>
       </report>
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <!-- The title and the footer: their text. -->
  <xsl:template match="title | footer">
    <xsl:value-of select="normalize-space(.)"/>
  </xsl:template>

  <!-- A row (or the heads): its cells, in order, each through the renderer's cell template. -->
  <xsl:template match="row | head">
    <xsl:apply-templates select="cell"/>
  </xsl:template>
</xsl:stylesheet>
