<?xml version="1.0" encoding="UTF-8"?>
<!--
  SIE to box. The input is the result element that SieToBoxConverter builds from the SIE rows:
  one element per row, named by its lowercased label, with the fields as attribute-0, attribute-1
  and so on; voucher-number-series, dimension, objekt and object-balance elements derived from
  them; and the trans, btrans and rtrans rows last, each keyed to its voucher by ver
  ("series-number") and ordered by row-number and row-sorting-order. The output is a box document
  of the elements BoxNodeChildFactory shows, with dates as yyyy-MM-dd and amounts with a dot.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:output method="xml" encoding="UTF-8" indent="no"/>

    <xsl:key name="transactions" match="trans|btrans|rtrans" use="@ver"/>
    <xsl:key name="vouchers" match="ver" use="@attribute-0"/>
    <xsl:key name="objects" match="objekt" use="@attribute-0"/>
    <xsl:key name="balances" match="ib|ub|res" use="concat(name(), '|', @attribute-0, '|', @attribute-1)"/>
    <xsl:key name="sru" match="sru" use="@attribute-0"/>
    <xsl:key name="units" match="enhet" use="@attribute-0"/>
    <xsl:key name="object-balances" match="object-balance" use="concat(@year, '|', @account-number)"/>

    <xsl:template match="/result">
        <box>
            <identifiers>
                <xsl:for-each select="program[1]">
                    <program name="{@attribute-0}" version="{@attribute-1}"/>
                </xsl:for-each>
                <xsl:for-each select="gen[1]">
                    <generated>
                        <xsl:attribute name="date">
                            <xsl:call-template name="date">
                                <xsl:with-param name="value" select="@attribute-0"/>
                            </xsl:call-template>
                        </xsl:attribute>
                        <xsl:if test="normalize-space(@attribute-1) != ''">
                            <xsl:attribute name="by"><xsl:value-of select="@attribute-1"/></xsl:attribute>
                        </xsl:if>
                    </generated>
                </xsl:for-each>
                <xsl:for-each select="prosa[normalize-space(@attribute-0) != ''][1]">
                    <comments><xsl:value-of select="@attribute-0"/></comments>
                </xsl:for-each>
            </identifiers>
            <organisation name="{fnamn/@attribute-0}">
                <xsl:if test="fnr">
                    <xsl:attribute name="id"><xsl:value-of select="fnr/@attribute-0"/></xsl:attribute>
                </xsl:if>
                <xsl:if test="ftyp">
                    <xsl:attribute name="organisation-type"><xsl:value-of select="ftyp/@attribute-0"/></xsl:attribute>
                </xsl:if>
                <xsl:if test="normalize-space(orgnr/@attribute-0) != ''">
                    <corporate-identity-number><xsl:value-of select="orgnr/@attribute-0"/></corporate-identity-number>
                </xsl:if>
                <xsl:apply-templates select="adress[1]"/>
                <xsl:if test="dimension">
                    <dimensions>
                        <xsl:apply-templates select="dimension"/>
                    </dimensions>
                </xsl:if>
                <financial-years>
                    <xsl:apply-templates select="rar">
                        <xsl:sort select="@attribute-1"/>
                    </xsl:apply-templates>
                </financial-years>
            </organisation>
        </box>
    </xsl:template>

    <!-- #ADRESS kontakt utdelningsadr postadr tel; the converter has split postadr into zip, city and country when it could -->
    <xsl:template match="adress">
        <xsl:if test="normalize-space(concat(@attribute-0, @attribute-1, @attribute-2, @attribute-3)) != ''">
            <address>
                <xsl:if test="normalize-space(@attribute-0) != ''">
                    <contact><xsl:value-of select="@attribute-0"/></contact>
                </xsl:if>
                <xsl:if test="normalize-space(@attribute-1) != ''">
                    <address-line><xsl:value-of select="@attribute-1"/></address-line>
                </xsl:if>
                <xsl:choose>
                    <xsl:when test="@zip">
                        <zip><xsl:value-of select="normalize-space(@zip)"/></zip>
                        <city><xsl:value-of select="normalize-space(@city)"/></city>
                        <xsl:if test="@country != ''">
                            <country><xsl:value-of select="@country"/></country>
                        </xsl:if>
                    </xsl:when>
                    <xsl:when test="normalize-space(@attribute-2) != ''">
                        <city><xsl:value-of select="@attribute-2"/></city>
                    </xsl:when>
                </xsl:choose>
                <xsl:if test="normalize-space(@attribute-3) != ''">
                    <telephone><xsl:value-of select="@attribute-3"/></telephone>
                </xsl:if>
            </address>
        </xsl:if>
    </xsl:template>

    <xsl:template match="dimension">
        <dimension>
            <xsl:copy-of select="@*"/>
            <xsl:for-each select="key('objects', @id)">
                <object id="{@attribute-1}">
                    <xsl:if test="@attribute-2">
                        <xsl:attribute name="label"><xsl:value-of select="@attribute-2"/></xsl:attribute>
                    </xsl:if>
                </object>
            </xsl:for-each>
        </dimension>
    </xsl:template>

    <!-- #RAR årsnr start slut: a year holds the accounts with that year's balances and the vouchers dated within it -->
    <xsl:template match="rar">
        <xsl:variable name="index" select="@attribute-0"/>
        <xsl:variable name="begins" select="number(@attribute-1)"/>
        <xsl:variable name="ends" select="number(@attribute-2)"/>
        <year>
            <xsl:attribute name="begins">
                <xsl:call-template name="date">
                    <xsl:with-param name="value" select="@attribute-1"/>
                </xsl:call-template>
            </xsl:attribute>
            <xsl:attribute name="ends">
                <xsl:call-template name="date">
                    <xsl:with-param name="value" select="@attribute-2"/>
                </xsl:call-template>
            </xsl:attribute>
            <accounts>
                <xsl:if test="../kptyp">
                    <xsl:attribute name="accounting-plan-type"><xsl:value-of select="../kptyp/@attribute-0"/></xsl:attribute>
                </xsl:if>
                <xsl:for-each select="../konto">
                    <xsl:call-template name="account">
                        <xsl:with-param name="index" select="$index"/>
                    </xsl:call-template>
                </xsl:for-each>
            </accounts>
            <vouchers>
                <xsl:for-each select="../voucher-number-series">
                    <xsl:variable name="series" select="key('vouchers', @number)[number(@attribute-2) &gt;= $begins and number(@attribute-2) &lt;= $ends]"/>
                    <xsl:if test="$series">
                        <voucher-number-series number="{@number}">
                            <xsl:apply-templates select="$series"/>
                        </voucher-number-series>
                    </xsl:if>
                </xsl:for-each>
            </vouchers>
        </year>
    </xsl:template>

    <!-- #KONTO kontonr kontonamn, with #IB, #UB and #RES of the year, #ENHET, #SRU and the object balances -->
    <xsl:template name="account">
        <xsl:param name="index"/>
        <xsl:variable name="number" select="@attribute-0"/>
        <account number="{$number}" label="{@attribute-1}">
            <xsl:for-each select="key('balances', concat('ib|', $index, '|', $number))[1]">
                <xsl:attribute name="opening-balance">
                    <xsl:call-template name="amount">
                        <xsl:with-param name="value" select="@attribute-2"/>
                    </xsl:call-template>
                </xsl:attribute>
            </xsl:for-each>
            <xsl:for-each select="key('balances', concat('ub|', $index, '|', $number))[1]">
                <xsl:attribute name="closing-balance">
                    <xsl:call-template name="amount">
                        <xsl:with-param name="value" select="@attribute-2"/>
                    </xsl:call-template>
                </xsl:attribute>
            </xsl:for-each>
            <xsl:for-each select="key('balances', concat('res|', $index, '|', $number))[1]">
                <xsl:attribute name="result">
                    <xsl:call-template name="amount">
                        <xsl:with-param name="value" select="@attribute-2"/>
                    </xsl:call-template>
                </xsl:attribute>
            </xsl:for-each>
            <xsl:for-each select="key('units', $number)[1]">
                <xsl:attribute name="unit"><xsl:value-of select="@attribute-1"/></xsl:attribute>
            </xsl:for-each>
            <xsl:for-each select="key('sru', $number)">
                <sru><xsl:value-of select="@attribute-1"/></sru>
            </xsl:for-each>
            <xsl:for-each select="key('object-balances', concat($index, '|', $number))">
                <object dimension="{@dimension}" id="{@id}">
                    <xsl:if test="@opening-balance">
                        <xsl:attribute name="opening-balance">
                            <xsl:call-template name="amount">
                                <xsl:with-param name="value" select="@opening-balance"/>
                            </xsl:call-template>
                        </xsl:attribute>
                    </xsl:if>
                    <xsl:if test="@closing-balance">
                        <xsl:attribute name="closing-balance">
                            <xsl:call-template name="amount">
                                <xsl:with-param name="value" select="@closing-balance"/>
                            </xsl:call-template>
                        </xsl:attribute>
                    </xsl:if>
                </object>
            </xsl:for-each>
        </account>
    </xsl:template>

    <!-- #VER serie vernr verdatum vertext regdatum sign, with its rows joined by key -->
    <xsl:template match="ver">
        <xsl:variable name="key">
            <xsl:choose>
                <xsl:when test="@no-voucher-number">
                    <xsl:value-of select="concat('no-voucher-number-', @no-voucher-number)"/>
                </xsl:when>
                <xsl:otherwise>
                    <xsl:value-of select="concat(@attribute-0, '-', @attribute-1)"/>
                </xsl:otherwise>
            </xsl:choose>
        </xsl:variable>
        <voucher>
            <xsl:attribute name="number">
                <xsl:choose>
                    <xsl:when test="normalize-space(@attribute-1) != ''">
                        <xsl:value-of select="@attribute-1"/>
                    </xsl:when>
                    <xsl:otherwise>
                        <xsl:value-of select="count(preceding-sibling::ver[@attribute-0 = current()/@attribute-0]) + 1"/>
                    </xsl:otherwise>
                </xsl:choose>
            </xsl:attribute>
            <xsl:attribute name="label"><xsl:value-of select="@attribute-3"/></xsl:attribute>
            <xsl:attribute name="voucher-date">
                <xsl:call-template name="date">
                    <xsl:with-param name="value" select="@attribute-2"/>
                </xsl:call-template>
            </xsl:attribute>
            <xsl:attribute name="registration-date">
                <xsl:call-template name="date">
                    <xsl:with-param name="value" select="@attribute-4"/>
                </xsl:call-template>
            </xsl:attribute>
            <xsl:attribute name="signature"><xsl:value-of select="@attribute-5"/></xsl:attribute>
            <!-- With dated removed or added rows, the other rows are dated by the voucher, so the converter can tell the versions apart -->
            <xsl:variable name="rows" select="key('transactions', $key)"/>
            <xsl:variable name="default-date">
                <xsl:if test="$rows[self::btrans or self::rtrans][normalize-space(@attribute-3) != '']">
                    <xsl:value-of select="@attribute-2"/>
                </xsl:if>
            </xsl:variable>
            <xsl:for-each select="$rows">
                <xsl:sort select="@row-number" data-type="number"/>
                <xsl:sort select="@row-sorting-order" data-type="number"/>
                <xsl:apply-templates select=".">
                    <xsl:with-param name="default-date" select="string($default-date)"/>
                </xsl:apply-templates>
            </xsl:for-each>
        </voucher>
    </xsl:template>

    <!-- #TRANS kontonr {objektlista} belopp transdat transtext kvantitet sign; #BTRANS rows were removed and #RTRANS rows added on their transdat -->
    <xsl:template match="trans|btrans|rtrans">
        <xsl:param name="default-date"/>
        <xsl:variable name="date" select="concat(normalize-space(@attribute-3), substring($default-date, 1, 8 * (normalize-space(@attribute-3) = '')))"/>
        <transaction row="{@row-number}" account-number="{@attribute-0}">
            <xsl:attribute name="balance">
                <xsl:call-template name="amount">
                    <xsl:with-param name="value" select="@attribute-2"/>
                </xsl:call-template>
            </xsl:attribute>
            <xsl:attribute name="label"><xsl:value-of select="@attribute-4"/></xsl:attribute>
            <xsl:attribute name="quantity"><xsl:value-of select="@attribute-5"/></xsl:attribute>
            <xsl:attribute name="signature"><xsl:value-of select="@attribute-6"/></xsl:attribute>
            <xsl:if test="$date != ''">
                <xsl:attribute name="date">
                    <xsl:call-template name="date">
                        <xsl:with-param name="value" select="$date"/>
                    </xsl:call-template>
                </xsl:attribute>
            </xsl:if>
            <xsl:if test="self::btrans">
                <xsl:attribute name="type">removed</xsl:attribute>
            </xsl:if>
            <xsl:if test="self::rtrans">
                <xsl:attribute name="type">added</xsl:attribute>
            </xsl:if>
            <xsl:copy-of select="object"/>
        </transaction>
    </xsl:template>

    <!-- yyyyMMdd as yyyy-MM-dd; anything else is written as it is -->
    <xsl:template name="date">
        <xsl:param name="value"/>
        <xsl:choose>
            <xsl:when test="string-length($value) = 8 and translate($value, '0123456789', '') = ''">
                <xsl:value-of select="concat(substring($value, 1, 4), '-', substring($value, 5, 2), '-', substring($value, 7, 2))"/>
            </xsl:when>
            <xsl:otherwise>
                <xsl:value-of select="$value"/>
            </xsl:otherwise>
        </xsl:choose>
    </xsl:template>

    <!-- An amount with two decimals and a dot; a decimal comma is read as a dot -->
    <xsl:template name="amount">
        <xsl:param name="value"/>
        <xsl:variable name="number" select="number(translate($value, ',', '.'))"/>
        <xsl:choose>
            <xsl:when test="$number = $number">
                <xsl:value-of select="format-number($number, '0.00')"/>
            </xsl:when>
            <xsl:otherwise>
                <xsl:value-of select="translate($value, ',', '.')"/>
            </xsl:otherwise>
        </xsl:choose>
    </xsl:template>

</xsl:stylesheet>
