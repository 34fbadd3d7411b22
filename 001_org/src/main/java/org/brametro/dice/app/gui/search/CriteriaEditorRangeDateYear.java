/*
 * Edits a date range as a pair of four-digit year text fields, on top of the generic range editor
 * and using a strict yyyy format. Typed years are parsed into dates, and the upper bound is moved
 * to the last day of its year. Loading criteria turns the stored dates back into plain year
 * numbers.
 */
package org.brametro.dice.app.gui.search;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTextField;

import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.PairColumnAccessor;
import org.brametro.dice.domain.search.RangeCriteria;

public class CriteriaEditorRangeDateYear extends CriteriaEditorRange<Date> {

    /**
     * One instance is shared by every editor of this type. The static block makes it non-lenient,
     * so out-of-range values are rejected instead of being rolled over.
     */
    protected static final DateFormat formatYYYY = new SimpleDateFormat("yyyy");

    static {
        formatYYYY.setLenient(false);
    }

    public CriteriaEditorRangeDateYear(CriteriaEditorListener listener, String editorKey, String label, PairColumnAccessor columnAccessor) {
        super(listener, editorKey, label, columnAccessor, formatYYYY);

    }

    /**
     * A parsed year lands on 1 January. For the upper field it is moved to 31 December of the same
     * year, so "1999" in both fields spans 1 Jan 1999 to 31 Dec 1999, with the time of day left as
     * parsed.
     */
    @Override
    protected Date getFieldValue(JTextField tf, boolean toField) {
        Date result = super.getFieldValue(tf, toField);
        if (toField) {
            if (result != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(result);
                cal.set(Calendar.MONTH, Calendar.DECEMBER);
                cal.set(Calendar.DAY_OF_MONTH, 31);
                result = cal.getTime();
            }
        }
        return result;
    }

    @Override
    public void setCriteria(Criteria criteria) {
        if (!(criteria instanceof RangeCriteria)) {
            throw new IllegalArgumentException("Criteria not a RangeCriteria");
        }

        // Clears both fields first, so a bound that is null stays blank.
        reset();

        if (!criteria.isEmpty()) {
            RangeCriteria<Date> rangeCriteria = (RangeCriteria) criteria;
            if (rangeCriteria.getMin() != null) {
                getJTextFieldFrom().setText(String.valueOf(extractYear(rangeCriteria.getMin())));
            }
            if (rangeCriteria.getMax() != null) {
                getJTextFieldTo().setText(String.valueOf(extractYear(rangeCriteria.getMax())));
            }
        }

    }

    /**
     * Reads the year in the default time zone, the same calendar getFieldValue uses to adjust the
     * upper bound.
     */
    private int extractYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);

    }
}
