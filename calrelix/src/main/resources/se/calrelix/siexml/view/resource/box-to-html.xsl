<?xml version="1.0" encoding="UTF-8"?>
<!--
  HTML view of content.xml in a box archive, run by the web browser. The texts come from
  report.xml beside this file, the layout from layout/ and the scripts from script/; the links are
  relative to content.xml at the root of the archive.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:output method="html" encoding="UTF-8"/>

    <xsl:variable name="report" select="document('report.xml')/report"/>

    <xsl:template match="/box">
        <html>
            <head>
                <title><xsl:value-of select="organisation/@name"/></title>
                <link rel="stylesheet" type="text/css" href="resource/layout/box.css"/>
                <link rel="stylesheet" type="text/css" media="screen" href="resource/layout/screen.css"/>
                <link rel="stylesheet" type="text/css" media="print" href="resource/layout/print.css"/>
                <script type="text/javascript" src="resource/script/box-utils.js"></script>
                <script type="text/javascript" src="resource/script/box.js"></script>
            </head>
            <body>
                <div class="page">
                    <p class="report-title"><xsl:value-of select="$report/@title"/></p>
                    <xsl:apply-templates select="organisation"/>
                    <xsl:apply-templates select="identifiers"/>
                </div>
            </body>
        </html>
    </xsl:template>

    <xsl:template match="identifiers">
        <div class="identifiers">
            <h3><xsl:call-template name="label"><xsl:with-param name="key" select="'file'"/></xsl:call-template></h3>
            <p>
                <xsl:call-template name="label"><xsl:with-param name="key" select="'program'"/></xsl:call-template>:
                <xsl:value-of select="concat(program/@name, ' ', program/@version)"/>
                <br/>
                <xsl:call-template name="label"><xsl:with-param name="key" select="'generated'"/></xsl:call-template>:
                <xsl:value-of select="concat(generated/@date, ' ', generated/@by)"/>
            </p>
            <xsl:if test="comments">
                <p class="comments"><xsl:value-of select="comments"/></p>
            </xsl:if>
        </div>
    </xsl:template>

    <xsl:template match="organisation">
        <h1><xsl:value-of select="@name"/></h1>
        <xsl:if test="corporate-identity-number">
            <p>
                <xsl:call-template name="label"><xsl:with-param name="key" select="'corporate-identity-number'"/></xsl:call-template>:
                <xsl:value-of select="corporate-identity-number"/>
            </p>
        </xsl:if>
        <xsl:for-each select="address">
            <p class="address">
                <xsl:for-each select="contact | address-line">
                    <xsl:value-of select="."/><br/>
                </xsl:for-each>
                <xsl:value-of select="concat(zip, ' ', city)"/>
            </p>
        </xsl:for-each>
        <xsl:apply-templates select="financial-years/year">
            <xsl:sort select="@begins" order="descending"/>
        </xsl:apply-templates>
    </xsl:template>

    <xsl:template match="year">
        <div class="year">
            <h2>
                <xsl:call-template name="label"><xsl:with-param name="key" select="'year'"/></xsl:call-template>
                <xsl:value-of select="concat(' ', @begins, ' &#8210; ', @ends)"/>
            </h2>
            <h3 class="toggle"><xsl:call-template name="label"><xsl:with-param name="key" select="'accounts'"/></xsl:call-template></h3>
            <table class="accounts">
                <tr>
                    <th><xsl:call-template name="label"><xsl:with-param name="key" select="'number'"/></xsl:call-template></th>
                    <th><xsl:call-template name="label"><xsl:with-param name="key" select="'label'"/></xsl:call-template></th>
                    <th class="amount"><xsl:call-template name="label"><xsl:with-param name="key" select="'opening-balance'"/></xsl:call-template></th>
                    <th class="amount"><xsl:call-template name="label"><xsl:with-param name="key" select="'closing-balance'"/></xsl:call-template></th>
                    <th class="amount"><xsl:call-template name="label"><xsl:with-param name="key" select="'result'"/></xsl:call-template></th>
                </tr>
                <xsl:for-each select="accounts/account[@opening-balance or @closing-balance or @result]">
                    <tr>
                        <td><xsl:value-of select="@number"/></td>
                        <td><xsl:value-of select="@label"/></td>
                        <td class="amount"><xsl:value-of select="@opening-balance"/></td>
                        <td class="amount"><xsl:value-of select="@closing-balance"/></td>
                        <td class="amount"><xsl:value-of select="@result"/></td>
                    </tr>
                </xsl:for-each>
            </table>
            <h3 class="toggle"><xsl:call-template name="label"><xsl:with-param name="key" select="'vouchers'"/></xsl:call-template></h3>
            <table class="vouchers">
                <tr>
                    <th><xsl:call-template name="label"><xsl:with-param name="key" select="'number'"/></xsl:call-template></th>
                    <th><xsl:call-template name="label"><xsl:with-param name="key" select="'date'"/></xsl:call-template></th>
                    <th><xsl:call-template name="label"><xsl:with-param name="key" select="'account'"/></xsl:call-template></th>
                    <th><xsl:call-template name="label"><xsl:with-param name="key" select="'label'"/></xsl:call-template></th>
                    <th class="amount"><xsl:call-template name="label"><xsl:with-param name="key" select="'debit'"/></xsl:call-template></th>
                    <th class="amount"><xsl:call-template name="label"><xsl:with-param name="key" select="'credit'"/></xsl:call-template></th>
                </tr>
                <xsl:for-each select="vouchers/voucher-number-series/voucher">
                    <tr class="voucher">
                        <td><xsl:value-of select="concat(../@number, ' ', @number)"/></td>
                        <td><xsl:value-of select="@voucher-date"/></td>
                        <td colspan="4"><xsl:value-of select="@label"/></td>
                    </tr>
                    <xsl:for-each select="transaction">
                        <tr>
                            <td></td>
                            <td></td>
                            <td><xsl:value-of select="@account-number"/></td>
                            <td><xsl:value-of select="@label"/></td>
                            <td class="amount"><xsl:if test="number(@balance) &gt;= 0"><xsl:value-of select="@balance"/></xsl:if></td>
                            <td class="amount"><xsl:if test="number(@balance) &lt; 0"><xsl:value-of select="substring(@balance, 2)"/></xsl:if></td>
                        </tr>
                    </xsl:for-each>
                </xsl:for-each>
            </table>
        </div>
    </xsl:template>

    <xsl:template name="label">
        <xsl:param name="key"/>
        <xsl:value-of select="$report/label[@key = $key]"/>
    </xsl:template>

</xsl:stylesheet>
