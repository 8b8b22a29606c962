<?xml version="1.0" encoding="UTF-8"?>
<!-- Copies the Rapid document and gives each element that the pages refer to by symbol a unique
     symbol attribute. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:r="http://www.talrefen.ac.uk/rapid">

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="r:variable|r:fileupload|r:selection|r:navigate|r:submit|r:deletejob|r:loadfile|r:savefile">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:attribute name="symbol"><xsl:value-of select="concat(local-name(), count(preceding::*) + count(ancestor::*))"/></xsl:attribute>
      <xsl:apply-templates select="node()"/>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
