<?xml version="1.0" encoding="UTF-8"?>
<!-- SIE type 3: Objektsaldon; the program keeps no objects, so the rows are those of type 2 -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:include href="box2sie-common.xsl"/>

    <xsl:template match="/box">
        <xsl:call-template name="identification">
            <xsl:with-param name="type" select="'3'"/>
        </xsl:call-template>
        <xsl:call-template name="accounts"/>
        <xsl:call-template name="balances"/>
        <xsl:call-template name="period-balances"/>
    </xsl:template>

</xsl:stylesheet>
