<?xml version="1.0" encoding="UTF-8"?>
<!-- The lines of mappe1.csv as an HTML table -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/Root">
    <html>
      <body>
        <table border="1">
          <tr><th>Name</th><th>City</th><th>Amount</th></tr>
          <xsl:for-each select="Line">
            <tr><td><xsl:value-of select="Name"/></td><td><xsl:value-of select="City"/></td><td><xsl:value-of select="Amount"/></td></tr>
          </xsl:for-each>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
