<?xml version="1.0" encoding="UTF-8"?>
<!--
  Dagbok, första transformeringen: box-dokumentet (med period-start, period-end och show-history
  på roten) blir report/period med en voucher per verifikation i perioden, i datumordning.
  Varje voucher har en transaction per rad och, om verifikationen ersatt en tidigare,
  has-history och, när show-history är true, en substituted-transaction per rad i de ersatta versionerna.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" encoding="UTF-8" indent="no"/>

    <xsl:variable name="start" select="number(translate(/box/@period-start, '-', ''))"/>
    <xsl:variable name="end" select="number(translate(/box/@period-end, '-', ''))"/>

    <xsl:template match="/box">
        <report organisation-name="{organisation/@name}">
            <period begins="{@period-start}" ends="{@period-end}">
                <xsl:for-each select="organisation/financial-years/year/vouchers/voucher-number-series/voucher[number(translate(@voucher-date, '-', '')) &gt;= $start and number(translate(@voucher-date, '-', '')) &lt;= $end]">
                    <xsl:sort select="translate(@voucher-date, '-', '')" data-type="number"/>
                    <xsl:sort select="../@number"/>
                    <xsl:sort select="@number" data-type="number"/>
                    <voucher number="{../@number}{@number}" date="{@voucher-date}" label="{@label}">
                        <xsl:if test="substituted-voucher">
                            <xsl:attribute name="has-history">true</xsl:attribute>
                        </xsl:if>
                        <xsl:apply-templates select="transaction"/>
                        <xsl:apply-templates select=".//substituted-voucher[/box/@show-history = 'true']/transaction"/>
                    </voucher>
                </xsl:for-each>
            </period>
        </report>
    </xsl:template>

    <xsl:template match="transaction">
        <xsl:variable name="name">
            <xsl:choose>
                <xsl:when test="parent::substituted-voucher">substituted-transaction</xsl:when>
                <xsl:otherwise>transaction</xsl:otherwise>
            </xsl:choose>
        </xsl:variable>
        <xsl:variable name="number" select="@account-number"/>
        <xsl:element name="{$name}">
            <xsl:attribute name="row"><xsl:value-of select="@row"/></xsl:attribute>
            <xsl:attribute name="account-number"><xsl:value-of select="$number"/></xsl:attribute>
            <xsl:attribute name="account-label"><xsl:value-of select="ancestor::year/accounts/account[@number = $number]/@label"/></xsl:attribute>
            <xsl:attribute name="debit"><xsl:if test="not(starts-with(@balance, '-'))"><xsl:value-of select="@balance"/></xsl:if></xsl:attribute>
            <xsl:attribute name="credit"><xsl:value-of select="substring-after(@balance, '-')"/></xsl:attribute>
            <xsl:attribute name="signature"><xsl:value-of select="../@signature"/></xsl:attribute>
            <xsl:attribute name="date"><xsl:value-of select="../@voucher-date"/></xsl:attribute>
        </xsl:element>
    </xsl:template>
</xsl:stylesheet>
