/*
 * Drives the Keff loading wizard on the event thread as a user would: it pastes three rows, steps
 * through source and separators, sets the last column's type and confirms the store. Set-up opens
 * the shared sample connection for lookups and a second connection of its own for the personal
 * database. Tear-down disposes the frame, closes that connection and restores user.home. Message
 * boxes are answered from the test thread by polling the open windows, and the stored rows are
 * checked through an export.
 */
package org.brametro.dice.app.gui.personal;

import static org.brametro.dice.app.gui.personal.KeffTableColumnType.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.brametro.dice.app.DicePluginsManager;
import org.brametro.dice.app.gui.SampleGuiSupport;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionJdbc;
import org.brametro.dice.domain.connection.personal.PersonalDB;
import org.brametro.handbook.domain.connection.DBConnectionParameters;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GUI test (needs a display, e.g. Xvfb): the three steps of the wizard, up to the store. Column
 * types are proposed from the lookups of the current connection (the shared sample database); the
 * calculations go to the personal database of a sample database of this test's own.
 */
public class LoadKeffDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String userHome;
    private DiceConnection own;
    private JFrame owner;
    private LoadKeffDialog dialog;

    @Before
    public void open() throws Exception {
        // Saved before sampleConnection() moves user.home to the temporary folder, so close() can
        // put it back.
        userHome = System.getProperty("user.home");
        SampleGuiSupport.sampleConnection(tmp.getRoot());
        // ERRORS is static and lives across tests, so it is emptied here to let the final check
        // see only this test's errors.
        SampleGuiSupport.ERRORS.clear();
        // As at start-up: the plugins are told of the lookups change the store announces.
        DicePluginsManager.INSTANCE.initialize();
        ResourceBundle bundle = ResourceBundle.getBundle("org.brametro.dice.database");
        DBConnectionParameters params = new DBConnectionParameters("personal keff dialog test");
        // A database name of its own, so the personal database written here is not the one behind
        // the shared current connection.
        params.setValue("url", bundle.getString("db1.url").replaceFirst("jdbc:h2:mem:[^;]*", "jdbc:h2:mem:personal-keff-dialog"));
        for (String key : new String[] { "user", "password", "driver" }) {
            params.setValue(key, bundle.getString("db1." + key));
        }
        params.setValue("dataroot", SampleGuiSupport.dataRoot().getAbsolutePath());
        own = new DiceConnectionJdbc(params);
    }

    @After
    public void close() throws Exception {
        // owner stays null when a test fails before creating it; disposing the frame also disposes
        // the dialog it owns.
        SwingUtilities.invokeAndWait(() -> {
            if (owner != null) {
                owner.dispose();
            }
        });
        own.close();
        System.setProperty("user.home", userHome);
    }

    private <T extends Component> T named(Class<T> type, String name) {
        for (T c : SampleGuiSupport.find(dialog.getContentPane(), type)) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        throw new AssertionError("No " + name);
    }

    /** Waits for a message box of the dialog and presses its button with the given text. */
    private static String answer(String buttonText) throws Exception {
        // Up to 200 tries 50 ms apart, about 10 seconds, because the box appears on the event
        // thread while this method runs on the test thread.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                List<JOptionPane> panes = SampleGuiSupport.find(w, JOptionPane.class);
                // Only dialogs that are showing and contain a JOptionPane are considered; the
                // message is read before the click closes the box.
                if (w instanceof JDialog && w.isShowing() && !panes.isEmpty()) {
                    String message = String.valueOf(panes.get(0).getMessage());
                    for (AbstractButton b : SampleGuiSupport.find(w, AbstractButton.class)) {
                        if (buttonText.equals(b.getText())) {
                            SwingUtilities.invokeAndWait(b::doClick);
                            return message;
                        }
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No message box with " + buttonText + ", errors " + SampleGuiSupport.ERRORS);
    }

    @Test
    public void loadsTheValidRowsOfAPastedTable() throws Exception {
        PersonalDB personalDB = own.getPersonalDB();
        SwingUtilities.invokeAndWait(() -> {
            owner = new JFrame();
            dialog = new LoadKeffDialog(owner, personalDB);
            dialog.setVisible(true);
            // Three rows of seven columns; the message checked below expects only 2 of the 3 to
            // load, and the last column, v2, gets no detected type.
            named(JTextArea.class, "JTextAreaPaste").setText(
                    "HEU-MET-FAST-001\t001\tMCNP\tENDF/B-VII.1\t0.99870\t0.00010\tv2\n"
                            + "HEU-MET-FAST-001\t002\tMYCODE\tENDF/B-VII.1\t1.00210\t0.00015\tv2\n"
                            + "HEU-MET-FAST-001\t009\tKENO\tENDF/B-VII.1\t1.1\t0.0001\tv2\n");
            named(AbstractButton.class, "JButtonSourceNextStep").doClick();
            named(AbstractButton.class, "JButtonSeparatorsNextStep").doClick();
        });
        JTable table = named(JTable.class, "JTableColumns");
        KeffTableTableModel model = (KeffTableTableModel) table.getModel();
        // UNASSIGNED comes last: the detector gives no type to the v2 column.
        assertArrayEquals(new KeffTableColumnType[] { EVAL_ID, CASE_ID, CODENAME, LIBRARY, KEFF, DKEFF, UNASSIGNED },
                model.getColumnsDefinitions());
        // The user gives the last column its type in the first row, with the type editor.
        SwingUtilities.invokeAndWait(() -> {
            // View column 7 is model column 6, since view column 0 holds the row labels; view row
            // 0 holds the types.
            assertTrue(table.getCellRenderer(0, 7) instanceof KeffTableColumnTypeCellRenderer);
            assertTrue(table.editCellAt(0, 7));
            // Choosing in the combo box ends the edit.
            ((JComboBox<?>) table.getEditorComponent()).setSelectedItem(FREE_TEXT);
        });
        assertEquals(FREE_TEXT, model.getColumnsDefinitions()[6]);

        // invokeLater, not invokeAndWait: the click opens a modal message box, and the test thread
        // must keep running to answer it.
        SwingUtilities.invokeLater(() -> named(AbstractButton.class, "JButtonColumnsNextStep").doClick());
        // The rows of cases 001 and 002 are valid and 009 is not, hence 2 of 3.
        assertTrue(answer("Load valid ones").contains("Only 2 calculation(s) will be loaded on the 3 given"));
        assertEquals("Personal Keff values loaded", answer("OK"));
        // The dialog closes itself once the message is answered (and saves its settings then).
        for (int i = 0; i < 200 && dialog.isDisplayable(); i++) {
            Thread.sleep(50);
        }
        assertFalse(dialog.isDisplayable());

        // The list is the failure message, so any recorded error shows in the report.
        assertEquals(SampleGuiSupport.ERRORS.toString(), 0, SampleGuiSupport.ERRORS.size());
        File export = tmp.newFile("export.txt");
        personalDB.export(export);
        List<String> exported = Files.readAllLines(export.toPath(), Charset.defaultCharset());
        assertEquals(2, exported.size());
        // The export keeps the v2 text and the numbers as typed, 1.00210 with its trailing zero,
        // and an empty field follows the case number.
        assertTrue(exported.toString(), exported.contains("HEU-MET-FAST-001\t002\t\tMYCODE\tENDF/B-VII.1\tv2\t1.00210\t0.00015"));
    }
}
