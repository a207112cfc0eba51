<?xml version="1.0" encoding="UTF-8"?>
<!--
  Voucher history of a SIE voucher whose removed (#BTRANS) and added (#RTRANS) rows carry no
  date. The voucher keeps its present rows, the untyped ones, and gets the version it replaced as
  a substituted voucher: the removed rows back in place and the added rows, the untyped rows
  sharing an added row's number, left out. SieToBoxConverter keeps only the children of the
  result.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:output method="xml" encoding="UTF-8" indent="no"/>

    <xsl:template match="/voucher">
        <voucher>
            <xsl:copy-of select="transaction[not(@type)]"/>
            <substituted-voucher>
                <xsl:copy-of select="@*[name() != 'registration-date']"/>
                <xsl:for-each select="transaction[@type = 'removed'] | transaction[not(@type)][not(@row = ../transaction[@type = 'added']/@row)]">
                    <transaction>
                        <xsl:copy-of select="@*[name() != 'type' and name() != 'date']"/>
                        <xsl:copy-of select="*"/>
                    </transaction>
                </xsl:for-each>
            </substituted-voucher>
        </voucher>
    </xsl:template>

</xsl:stylesheet>
