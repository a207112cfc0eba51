<?xml version="1.0" encoding="UTF-8"?>
<!--
  Rows shared by the box2sie-type templates, which include this file through SieUriResolver. The
  input is a box document after box2sie-history-parser.xsl. The year with the latest start is
  year 0 of the SIE file, the one before it -1 and so on; only year 0 has vouchers.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:output method="text" encoding="UTF-8"/>

    <xsl:variable name="newline" select="'&#10;'"/>

    <!-- Present rows by year, month and account, for #PSALDO -->
    <xsl:key name="periods" match="voucher/transaction[not(@type)]" use="concat(generate-id(ancestor::year), '|', substring(translate(../@voucher-date, '-', ''), 1, 6), '|', @account-number)"/>

    <!-- #FLAGGA to #KPTYP -->
    <xsl:template name="identification">
        <xsl:param name="type"/>
        <xsl:variable name="organisation" select="organisation"/>
        <xsl:value-of select="concat('#FLAGGA 0', $newline)"/>
        <xsl:for-each select="identifiers/program[1]">
            <xsl:text>#PROGRAM </xsl:text>
            <xsl:call-template name="quote">
                <xsl:with-param name="value" select="@name"/>
            </xsl:call-template>
            <xsl:text> </xsl:text>
            <xsl:call-template name="quote">
                <xsl:with-param name="value" select="@version"/>
            </xsl:call-template>
            <xsl:value-of select="$newline"/>
        </xsl:for-each>
        <xsl:value-of select="concat('#FORMAT PC8', $newline)"/>
        <xsl:for-each select="identifiers/generated[1]">
            <xsl:value-of select="concat('#GEN ', translate(@date, '-', ''))"/>
            <xsl:if test="normalize-space(@by) != ''">
                <xsl:text> </xsl:text>
                <xsl:call-template name="quote">
                    <xsl:with-param name="value" select="@by"/>
                </xsl:call-template>
            </xsl:if>
            <xsl:value-of select="$newline"/>
        </xsl:for-each>
        <xsl:value-of select="concat('#SIETYP ', $type, $newline)"/>
        <xsl:if test="normalize-space($organisation/@id) != ''">
            <xsl:text>#FNR </xsl:text>
            <xsl:call-template name="quote">
                <xsl:with-param name="value" select="$organisation/@id"/>
            </xsl:call-template>
            <xsl:value-of select="$newline"/>
        </xsl:if>
        <xsl:if test="normalize-space($organisation/corporate-identity-number) != ''">
            <xsl:value-of select="concat('#ORGNR ', normalize-space($organisation/corporate-identity-number), $newline)"/>
        </xsl:if>
        <xsl:text>#FNAMN </xsl:text>
        <xsl:call-template name="quote">
            <xsl:with-param name="value" select="$organisation/@name"/>
        </xsl:call-template>
        <xsl:value-of select="$newline"/>
        <xsl:for-each select="$organisation/address[not(@label) or @label = 'invoice'][1]">
            <xsl:text>#ADRESS </xsl:text>
            <xsl:call-template name="quote">
                <xsl:with-param name="value" select="contact"/>
            </xsl:call-template>
            <xsl:text> </xsl:text>
            <xsl:call-template name="quote">
                <xsl:with-param name="value" select="address-line"/>
            </xsl:call-template>
            <xsl:text> </xsl:text>
            <xsl:call-template name="quote">
                <xsl:with-param name="value" select="normalize-space(concat(zip, ' ', city))"/>
            </xsl:call-template>
            <xsl:text> </xsl:text>
            <xsl:call-template name="quote">
                <xsl:with-param name="value" select="telephone"/>
            </xsl:call-template>
            <xsl:value-of select="$newline"/>
        </xsl:for-each>
        <xsl:if test="normalize-space($organisation/@organisation-type) != ''">
            <xsl:value-of select="concat('#FTYP ', $organisation/@organisation-type, $newline)"/>
        </xsl:if>
        <xsl:for-each select="$organisation/financial-years/year">
            <xsl:sort select="translate(@begins, '-', '')" data-type="number" order="descending"/>
            <xsl:value-of select="concat('#RAR ', 1 - position(), ' ', translate(@begins, '-', ''), ' ', translate(@ends, '-', ''), $newline)"/>
        </xsl:for-each>
        <xsl:for-each select="$organisation/financial-years/year">
            <xsl:sort select="translate(@begins, '-', '')" data-type="number" order="descending"/>
            <xsl:if test="position() = 1 and accounts/@accounting-plan-type">
                <xsl:value-of select="concat('#KPTYP ', accounts/@accounting-plan-type, $newline)"/>
            </xsl:if>
        </xsl:for-each>
    </xsl:template>

    <!-- #KONTO, #KTYP, #ENHET and #SRU from the accounts of year 0 -->
    <xsl:template name="accounts">
        <xsl:for-each select="organisation/financial-years/year">
            <xsl:sort select="translate(@begins, '-', '')" data-type="number" order="descending"/>
            <xsl:if test="position() = 1">
                <xsl:for-each select="accounts/account">
                    <xsl:value-of select="concat('#KONTO ', @number, ' ')"/>
                    <xsl:call-template name="quote">
                        <xsl:with-param name="value" select="@label"/>
                    </xsl:call-template>
                    <xsl:value-of select="$newline"/>
                    <xsl:choose>
                        <xsl:when test="starts-with(@number, '1')">
                            <xsl:value-of select="concat('#KTYP ', @number, ' T', $newline)"/>
                        </xsl:when>
                        <xsl:when test="starts-with(@number, '2')">
                            <xsl:value-of select="concat('#KTYP ', @number, ' S', $newline)"/>
                        </xsl:when>
                        <xsl:when test="starts-with(@number, '3')">
                            <xsl:value-of select="concat('#KTYP ', @number, ' I', $newline)"/>
                        </xsl:when>
                        <xsl:when test="contains('45678', substring(@number, 1, 1))">
                            <xsl:value-of select="concat('#KTYP ', @number, ' K', $newline)"/>
                        </xsl:when>
                    </xsl:choose>
                    <xsl:if test="normalize-space(@unit) != ''">
                        <xsl:value-of select="concat('#ENHET ', @number, ' ')"/>
                        <xsl:call-template name="quote">
                            <xsl:with-param name="value" select="@unit"/>
                        </xsl:call-template>
                        <xsl:value-of select="$newline"/>
                    </xsl:if>
                    <xsl:for-each select="sru">
                        <xsl:value-of select="concat('#SRU ', ../@number, ' ', normalize-space(.), $newline)"/>
                    </xsl:for-each>
                </xsl:for-each>
            </xsl:if>
        </xsl:for-each>
    </xsl:template>

    <!-- #IB, #UB and #RES of every year -->
    <xsl:template name="balances">
        <xsl:for-each select="organisation/financial-years/year">
            <xsl:sort select="translate(@begins, '-', '')" data-type="number" order="descending"/>
            <xsl:variable name="index" select="1 - position()"/>
            <xsl:for-each select="accounts/account[@opening-balance]">
                <xsl:value-of select="concat('#IB ', $index, ' ', @number, ' ', @opening-balance, $newline)"/>
            </xsl:for-each>
            <xsl:for-each select="accounts/account[@closing-balance]">
                <xsl:value-of select="concat('#UB ', $index, ' ', @number, ' ', @closing-balance, $newline)"/>
            </xsl:for-each>
            <xsl:for-each select="accounts/account[@result]">
                <xsl:value-of select="concat('#RES ', $index, ' ', @number, ' ', @result, $newline)"/>
            </xsl:for-each>
        </xsl:for-each>
    </xsl:template>

    <!-- #PSALDO: the change of every account month by month, summed from the vouchers of each year -->
    <xsl:template name="period-balances">
        <xsl:for-each select="organisation/financial-years/year">
            <xsl:sort select="translate(@begins, '-', '')" data-type="number" order="descending"/>
            <xsl:variable name="index" select="1 - position()"/>
            <xsl:variable name="year" select="generate-id()"/>
            <xsl:for-each select="vouchers/voucher-number-series/voucher/transaction[not(@type)][generate-id() = generate-id(key('periods', concat($year, '|', substring(translate(../@voucher-date, '-', ''), 1, 6), '|', @account-number))[1])]">
                <xsl:sort select="substring(translate(../@voucher-date, '-', ''), 1, 6)"/>
                <xsl:sort select="@account-number"/>
                <xsl:variable name="period" select="substring(translate(../@voucher-date, '-', ''), 1, 6)"/>
                <xsl:value-of select="concat('#PSALDO ', $index, ' ', $period, ' ', @account-number, ' {} ', format-number(sum(key('periods', concat($year, '|', $period, '|', @account-number))/@balance), '0.00'), $newline)"/>
            </xsl:for-each>
        </xsl:for-each>
    </xsl:template>

    <!-- #VER with its #TRANS, #BTRANS and #RTRANS rows, for year 0 -->
    <xsl:template name="vouchers">
        <xsl:for-each select="organisation/financial-years/year">
            <xsl:sort select="translate(@begins, '-', '')" data-type="number" order="descending"/>
            <xsl:if test="position() = 1">
                <xsl:for-each select="vouchers/voucher-number-series/voucher">
                    <xsl:sort select="../@number"/>
                    <xsl:sort select="@number" data-type="number"/>
                    <xsl:value-of select="concat('#VER ', ../@number, ' ', @number, ' ', translate(@voucher-date, '-', ''), ' ')"/>
                    <xsl:call-template name="quote">
                        <xsl:with-param name="value" select="@label"/>
                    </xsl:call-template>
                    <xsl:if test="@registration-date or @signature">
                        <xsl:value-of select="concat(' ', translate(@registration-date, '-', ''))"/>
                        <xsl:if test="not(@registration-date)">""</xsl:if>
                    </xsl:if>
                    <xsl:if test="@signature">
                        <xsl:text> </xsl:text>
                        <xsl:call-template name="quote">
                            <xsl:with-param name="value" select="@signature"/>
                        </xsl:call-template>
                    </xsl:if>
                    <xsl:value-of select="concat($newline, '{', $newline)"/>
                    <xsl:for-each select="transaction">
                        <xsl:choose>
                            <xsl:when test="@type = 'removed'">#BTRANS </xsl:when>
                            <xsl:when test="@type = 'added'">#RTRANS </xsl:when>
                            <xsl:otherwise>#TRANS </xsl:otherwise>
                        </xsl:choose>
                        <xsl:value-of select="concat(@account-number, ' {')"/>
                        <xsl:for-each select="object">
                            <xsl:if test="position() &gt; 1">
                                <xsl:text> </xsl:text>
                            </xsl:if>
                            <xsl:value-of select="concat(@dimension, ' ', @id)"/>
                        </xsl:for-each>
                        <xsl:value-of select="concat('} ', @balance)"/>
                        <xsl:if test="@date or normalize-space(@label) != '' or normalize-space(@signature) != ''">
                            <xsl:value-of select="concat(' ', translate(@date, '-', ''))"/>
                            <xsl:if test="not(@date)">""</xsl:if>
                            <xsl:text> </xsl:text>
                            <xsl:call-template name="quote">
                                <xsl:with-param name="value" select="@label"/>
                            </xsl:call-template>
                        </xsl:if>
                        <xsl:if test="normalize-space(@signature) != ''">
                            <xsl:text> "" </xsl:text>
                            <xsl:call-template name="quote">
                                <xsl:with-param name="value" select="@signature"/>
                            </xsl:call-template>
                        </xsl:if>
                        <xsl:value-of select="$newline"/>
                    </xsl:for-each>
                    <xsl:value-of select="concat('}', $newline)"/>
                </xsl:for-each>
            </xsl:if>
        </xsl:for-each>
    </xsl:template>

    <!-- A text field in quotes, with its quotes escaped and line breaks as spaces -->
    <xsl:template name="quote">
        <xsl:param name="value"/>
        <xsl:text>"</xsl:text>
        <xsl:call-template name="escape">
            <xsl:with-param name="value" select="translate($value, '&#9;&#10;&#13;', '   ')"/>
        </xsl:call-template>
        <xsl:text>"</xsl:text>
    </xsl:template>

    <xsl:template name="escape">
        <xsl:param name="value"/>
        <xsl:choose>
            <xsl:when test="contains($value, '&quot;')">
                <xsl:value-of select="concat(substring-before($value, '&quot;'), '\&quot;')"/>
                <xsl:call-template name="escape">
                    <xsl:with-param name="value" select="substring-after($value, '&quot;')"/>
                </xsl:call-template>
            </xsl:when>
            <xsl:otherwise>
                <xsl:value-of select="$value"/>
            </xsl:otherwise>
        </xsl:choose>
    </xsl:template>

</xsl:stylesheet>
