<?xml version="1.0" encoding="UTF-8"?>
<!-- Summary of a whole physics measurement evaluation: its data, then the list of its cases. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:output method="html" encoding="UTF-8" indent="yes"/>

	<!-- URL of the evaluation PDF; empty for none. -->
	<xsl:param name="pdf_url" select="''"/>

	<xsl:template match="/eval">
		<html>
			<head><title><xsl:value-of select="id"/></title></head>
			<body>
				<h1><xsl:value-of select="id"/></h1>
				<h2><xsl:value-of select="title"/></h2>
				<xsl:if test="$pdf_url != ''">
					<p><a href="{$pdf_url}">Evaluation PDF</a></p>
				</xsl:if>
				<table border="1">
					<xsl:apply-templates select="*[not(self::id or self::title or self::case or self::correlation)]"/>
				</table>
				<h3>Cases</h3>
				<table border="1">
					<tr><th>Case</th><th>Label</th><th>Comment</th></tr>
					<xsl:for-each select="case">
						<tr>
							<td><xsl:value-of select="key"/></td>
							<td><xsl:value-of select="label"/></td>
							<td>
								<xsl:value-of select="comment"/>
							</td>
						</tr>
					</xsl:for-each>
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
