<?xml version="1.0" encoding="UTF-8"?>
<!--
  Räkenskapsschema, sammanslagning: result innehåller blanketten (form) och schemat
  (accounting-scheme). Resultatet är schemat där varje field fått blankettens benämning
  (description) och dess accounts och excluded-accounts.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" encoding="UTF-8" indent="no"/>

    <xsl:template match="/result">
        <accounting-scheme description="{accounting-scheme/@description}">
            <xsl:apply-templates select="accounting-scheme/node"/>
        </accounting-scheme>
    </xsl:template>

    <xsl:template match="node">
        <node label="{@label}">
            <xsl:apply-templates select="node | field"/>
        </node>
    </xsl:template>

    <xsl:template match="field">
        <xsl:variable name="code" select="@code"/>
        <xsl:variable name="formField" select="/result/form/field[@code = $code]"/>
        <field code="{$code}" description="{$formField/@label}">
            <xsl:copy-of select="$formField/accounts | $formField/excluded-accounts"/>
        </field>
    </xsl:template>
</xsl:stylesheet>
