/*
 * Supplies DiceRenderer with a Renderable's description, optionally prefixed by its SQL id, and
 * always uses the description as the tooltip, so the full text can still be read when a narrow
 * cell cuts it.
 */
package org.brametro.dice.app.gui;

import org.brametro.dice.domain.Renderable;

/**
 * Renders {@link Renderable}s by their description, or by their code and description. Other
 * values are rendered by their toString(), null as an empty text.
 */
public class RenderableRenderer extends DiceRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction, so one renderer instance never mixes both forms.
	 */
	private final boolean codeAndDescr;

	/**
	 * Renders the description only.
	 */
	public RenderableRenderer(boolean centered) {
		this(centered, false);
	}

	/**
	 * @param codeAndDescr true to render "code - description", the code being the SQL id
	 */
	public RenderableRenderer(boolean centered, boolean codeAndDescr) {
		super(centered);
		this.codeAndDescr = codeAndDescr;
		setName("RenderableRenderer");
	}

	@Override
	public String getValueText(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Renderable) {
			Renderable renderable = (Renderable) value;
			if (codeAndDescr) {
				// E.g. id 3 with description "Metal" renders as "3 - Metal".
				return renderable.getSQLId() + " - " + renderable.getDescr();
			}
			return renderable.getDescr();
		}
		return String.valueOf(value);
	}

	@Override
	public String getValueTooltip(Object value) {
		if (value instanceof Renderable) {
			return ((Renderable) value).getDescr();
		}
		return null;
	}

}
