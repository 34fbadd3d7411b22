<?xml version="1.0" encoding="UTF-8"?>
<!-- Summary of one case of a criticality evaluation: the case data, then the evaluation data. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:output method="html" encoding="UTF-8" indent="yes"/>

	<!-- URL of the evaluation PDF; empty for none. -->
	<xsl:param name="pdf_url" select="''"/>

	<xsl:template match="/eval">
		<html>
			<head><title><xsl:value-of select="id"/> case <xsl:value-of select="case/key"/></title></head>
			<body>
				<h1><xsl:value-of select="id"/> case <xsl:value-of select="case/key"/></h1>
				<h2><xsl:value-of select="title"/></h2>
				<xsl:if test="$pdf_url != ''">
					<p><a href="{$pdf_url}">Evaluation PDF</a></p>
				</xsl:if>
				<h3>Case</h3>
				<table border="1">
					<xsl:apply-templates select="case/*"/>
				</table>
				<h3>Evaluation</h3>
				<table border="1">
					<xsl:apply-templates select="*[not(self::id or self::title or self::case)]"/>
				</table>
			</body>
		</html>
	</xsl:template>

	<!-- One row per element: its name (and attributes), then its text, or a nested table when it
	     holds elements. -->
	<xsl:template match="*">
		<tr>
			<th align="left" valign="top">
				<xsl:value-of select="translate(name(), '_', ' ')"/>
				<xsl:for-each select="@*">
					<xsl:text> (</xsl:text><xsl:value-of select="name()"/>: <xsl:value-of select="."/><xsl:text>)</xsl:text>
				</xsl:for-each>
			</th>
			<td>
				<xsl:choose>
					<xsl:when test="*">
						<table border="1"><xsl:apply-templates select="*"/></table>
					</xsl:when>
					<xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
				</xsl:choose>
			</td>
		</tr>
	</xsl:template>

</xsl:stylesheet>
