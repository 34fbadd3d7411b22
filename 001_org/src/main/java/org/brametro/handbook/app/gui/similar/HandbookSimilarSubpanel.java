/*
 * Base Swing panel for one similarity criterion: it keeps the axis it was built for, and each
 * subclass supplies the tab label, the similarity service, the input fields and the conversion of
 * those fields into the parameter. The owning similar panel first constructs a subclass and then
 * calls initialize, which puts the subclass's fields in the north slot of this panel's border
 * layout.
 */
package org.brametro.handbook.app.gui.similar;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.brametro.handbook.domain.similar.SimilarityAxis;
import org.brametro.handbook.service.HandbookSimilarityService;

/**
 * One criterion of a {@link HandbookSimilarPanel}: the input of the parameter the entities are
 * compared to along one similarity axis, and the service that compares them.
 *
 * @param <P> the type of the parameter the user enters
 * @param <K> the entity id type
 * @param <A> the axis type
 */
public abstract class HandbookSimilarSubpanel<P, K extends Comparable<? super K>, A extends SimilarityAxis> extends JPanel {

	private static final long serialVersionUID = 1L;

	private final A axis;

	protected HandbookSimilarSubpanel(A axis) {
		// The border layout is what gives initialize a north slot for the input fields.
		super(new BorderLayout());
		this.axis = axis;
	}

	public A getAxis() {
		return axis;
	}

	/**
	 * @return the name of the criterion, shown on its tab
	 */
	public abstract String getSimilarLabel();

	/**
	 * @return the service of the current connection for this axis
	 */
	public abstract HandbookSimilarityService<?, K, A> getSimilarityService();

	/**
	 * @return the parameter the user entered
	 * @throws HandbookSimilarException when the input is missing or wrong
	 */
	public abstract P buildSimilarityParam() throws HandbookSimilarException;

	/**
	 * @return the input fields of the parameter
	 */
	protected abstract JPanel buildJPanelParams() throws Exception;

	/**
	 * Adds the input fields. Called by the similar panel once the subpanel is constructed, since
	 * the fields of the subclass are not set while this class's constructor runs.
	 */
	void initialize() throws Exception {
		// If buildJPanelParams throws, the exception reaches the caller before anything is added,
		// and the panel stays empty.
		add(buildJPanelParams(), BorderLayout.NORTH);
	}
}
