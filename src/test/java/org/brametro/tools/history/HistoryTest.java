package org.brametro.tools.history;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HistoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static List<Object> items(HistoryComboBoxModel model) {
		List<Object> result = new ArrayList<Object>();
		for (int i = 0; i < model.getSize(); i++) {
			result.add(model.getElementAt(i));
		}
		return result;
	}

	@Test
	public void modelShowsMostRecentFirstWithoutDuplicatesUpToMaxSize() {
		History history = new History(3);
		HistoryComboBoxModel model = new HistoryComboBoxModel(history);
		final int[] changes = { 0 };
		model.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {}
			public void intervalRemoved(ListDataEvent e) {}
			public void contentsChanged(ListDataEvent e) {
				changes[0]++;
			}
		});
		for (String query : new String[] { "a", "b", "c", "d", "b" }) {
			history.add(query);
		}
		assertEquals(Arrays.<Object>asList("b", "d", "c"), items(model));
		assertEquals(5, changes[0]);
	}

	@Test
	public void loadKeepsOnlyFilesOfTheSameVersion() throws Exception {
		File f = new File(tmp.getRoot(), "dice_search_history_crit.bin");
		History saved = new History(10);
		saved.add("x");
		saved.add("y");
		saved.save(f, "v1");

		History sameVersion = new History(10);
		sameVersion.load(f, "v1");
		assertEquals(Arrays.<Object>asList("y", "x"), items(new HistoryComboBoxModel(sameVersion)));

		History otherVersion = new History(10);
		otherVersion.load(f, "v2");
		otherVersion.load(new File(tmp.getRoot(), "missing.bin"), "v1");
		assertEquals(0, otherVersion.size());
	}
}
