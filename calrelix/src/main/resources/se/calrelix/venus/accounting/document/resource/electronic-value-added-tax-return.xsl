<?xml version="1.0" encoding="UTF-8"?>
<!--
  Elektronisk momsdeklaration: report (organisation-number, last-period och fältens balance i hela
  kronor) blir eSKDUpload version 3.0, organisationsnumret med bindestreck före de fyra sista
  siffrorna. Fält som är noll utelämnas, utom ruta 49 (MomsBetala).
  Elementen står i den ordning dokumenttypen anger.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" encoding="ISO-8859-1" indent="yes"/>

    <xsl:template match="/report">
        <eSKDUpload Version="3.0">
            <xsl:variable name="number" select="translate(@organisation-number, '-', '')"/>
            <OrgNr><xsl:value-of select="concat(substring($number, 1, string-length($number) - 4), '-', substring($number, string-length($number) - 3))"/></OrgNr>
            <Moms>
                <Period><xsl:value-of select="@last-period"/></Period>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field05"/><xsl:with-param name="name">ForsMomsEjAnnan</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field06"/><xsl:with-param name="name">UttagMoms</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field07"/><xsl:with-param name="name">UlagMargbesk</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field08"/><xsl:with-param name="name">HyrinkomstFriv</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field20"/><xsl:with-param name="name">InkopVaruAnnatEg</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field21"/><xsl:with-param name="name">InkopTjanstAnnatEg</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field22"/><xsl:with-param name="name">InkopTjanstUtomEg</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field23"/><xsl:with-param name="name">InkopVaruSverige</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field24"/><xsl:with-param name="name">InkopTjanstSverige</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field35"/><xsl:with-param name="name">ForsVaruAnnatEg</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field36"/><xsl:with-param name="name">ForsVaruUtomEg</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field37"/><xsl:with-param name="name">InkopVaruMellan3p</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field38"/><xsl:with-param name="name">ForsVaruMellan3p</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field39"/><xsl:with-param name="name">ForsTjSkskAnnatEg</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field40"/><xsl:with-param name="name">ForsTjOvrUtomEg</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field41"/><xsl:with-param name="name">ForsKopareSkskSverige</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field42"/><xsl:with-param name="name">ForsOvrigt</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field10"/><xsl:with-param name="name">MomsUtgHog</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field11"/><xsl:with-param name="name">MomsUtgMedel</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field12"/><xsl:with-param name="name">MomsUtgLag</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field30"/><xsl:with-param name="name">MomsInkopUtgHog</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field31"/><xsl:with-param name="name">MomsInkopUtgMedel</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field32"/><xsl:with-param name="name">MomsInkopUtgLag</xsl:with-param></xsl:call-template>
                <xsl:call-template name="field"><xsl:with-param name="node" select="field48"/><xsl:with-param name="name">MomsIngAvdr</xsl:with-param></xsl:call-template>
                <MomsBetala><xsl:value-of select="field49/@balance"/></MomsBetala>
            </Moms>
        </eSKDUpload>
    </xsl:template>

    <xsl:template name="field">
        <xsl:param name="node"/>
        <xsl:param name="name"/>
        <xsl:if test="$node/@balance != '' and number($node/@balance) != 0">
            <xsl:element name="{$name}"><xsl:value-of select="$node/@balance"/></xsl:element>
        </xsl:if>
    </xsl:template>
</xsl:stylesheet>
