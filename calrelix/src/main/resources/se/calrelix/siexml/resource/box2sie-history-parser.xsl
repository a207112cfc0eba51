<?xml version="1.0" encoding="UTF-8"?>
<!--
  Box voucher history as typed rows for the SIE templates. Each substituted voucher is compared
  with the voucher that replaced it (rows match on account and amount): its rows missing from the
  newer version become transactions of type "removed", and rows of the newer version missing from
  it become transactions of type "added", both dated with the newer version's registration date.
  The substituted vouchers themselves are left out; everything else is copied.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:output method="xml" encoding="UTF-8" indent="no"/>

    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>

    <!-- The present rows, each added one directly after its "added" row, then the older changes; SieToBoxConverter
         reads removed rows that are followed by a present row as replaced by it -->
    <xsl:template match="voucher">
        <xsl:variable name="older" select="substituted-voucher"/>
        <xsl:copy>
            <xsl:apply-templates select="@*"/>
            <xsl:for-each select="transaction">
                <xsl:if test="$older and not($older/transaction[@account-number = current()/@account-number and @balance = current()/@balance])">
                    <transaction type="added" date="{../@registration-date}">
                        <xsl:copy-of select="@*"/>
                    </transaction>
                </xsl:if>
                <xsl:copy-of select="."/>
            </xsl:for-each>
            <xsl:apply-templates select="$older" mode="history"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="substituted-voucher" mode="history">
        <xsl:variable name="older" select="."/>
        <xsl:variable name="newer" select=".."/>
        <xsl:apply-templates select="substituted-voucher" mode="history"/>
        <xsl:for-each select="transaction">
            <xsl:if test="not($newer/transaction[@account-number = current()/@account-number and @balance = current()/@balance])">
                <transaction type="removed" date="{$newer/@registration-date}">
                    <xsl:copy-of select="@*"/>
                </transaction>
            </xsl:if>
        </xsl:for-each>
        <xsl:if test="$newer/self::substituted-voucher">
            <xsl:for-each select="$newer/transaction">
                <xsl:if test="not($older/transaction[@account-number = current()/@account-number and @balance = current()/@balance])">
                    <transaction type="added" date="{$newer/@registration-date}">
                        <xsl:copy-of select="@*"/>
                    </transaction>
                </xsl:if>
            </xsl:for-each>
        </xsl:if>
    </xsl:template>

</xsl:stylesheet>
