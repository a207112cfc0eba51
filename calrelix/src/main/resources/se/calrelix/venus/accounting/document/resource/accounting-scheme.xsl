<?xml version="1.0" encoding="UTF-8"?>
<!--
  Räkenskapsschema, rapportdata: en report-node per fält med avsnitt (section, de överordnade
  nodernas rubriker), blankettkod, benämning, kontonas nummer och summan av deras saldon.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" encoding="UTF-8" indent="no"/>

    <xsl:template match="/result">
        <report>
            <xsl:for-each select=".//field">
                <report-node company-name="{/result/@company-name}" label="{/result/@label}" form="{/result/@form}"
                             description="{/result/@description}" report-date="{/result/@report-date}"
                             code="{@code}" field-description="{@description}"
                             balance="{format-number(sum(account/@accumulated-balance), '0.00')}">
                    <xsl:attribute name="section">
                        <xsl:for-each select="ancestor::node">
                            <xsl:if test="position() &gt; 1"> - </xsl:if>
                            <xsl:value-of select="@label"/>
                        </xsl:for-each>
                    </xsl:attribute>
                    <xsl:attribute name="accounts">
                        <xsl:for-each select="account">
                            <xsl:sort select="@number"/>
                            <xsl:if test="position() &gt; 1">, </xsl:if>
                            <xsl:value-of select="@number"/>
                        </xsl:for-each>
                    </xsl:attribute>
                </report-node>
            </xsl:for-each>
        </report>
    </xsl:template>
</xsl:stylesheet>
