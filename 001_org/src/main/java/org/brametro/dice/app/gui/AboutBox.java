/*
 * Shows an About dialog whose HTML message lists Java, operating-system and network system
 * properties plus the application's edition and version strings, with buttons to copy the messages
 * or close the dialog. One key listener, registered through addMyKeyListener and on both buttons,
 * records the key codes pressed while Ctrl is held. When the end of that record matches a hidden
 * three-key sequence, a maintenance check runs and writes its report into the dialog's message
 * area. The checks compare handbook PDFs or HTML summaries against the evaluations of the current
 * database connection, try to parse every TSUNAMI sensitivity file, or send a test error to the
 * error handler.
 */
package org.brametro.dice.app.gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.brametro.dice.Versions;
import org.brametro.dice.app.Dice;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.alarm.AlarmEvalIdInfo;
import org.brametro.dice.domain.alarm.AlarmEvaluation;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvalIdInfo;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.brametro.dice.domain.crit.sensitivity.tsunami1d.Tsunami1DFileParser;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFileParser;
import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.dice.domain.fund.FundEvalIdInfo;
import org.brametro.dice.domain.fund.FundEvaluation;
import org.brametro.dice.domain.handbook.FilesPdf;
import org.brametro.dice.xml.HTMLSummary;
import org.brametro.settings.Settings;

public class AboutBox extends GenericBox {

    /**
     * Forwards only key presses to onKeyPressed; releases and typed characters are ignored, since
     * the shortcut tracking works on key codes.
     */
    private class EventHandler implements KeyListener {
        @Override
        public void keyPressed(KeyEvent e) {
            onKeyPressed(e);
        }

        @Override
        public void keyReleased(KeyEvent e) {

        }

        @Override
        public void keyTyped(KeyEvent e) {

        }
    }

    /**
     * Shared by the dialog and both buttons, so a single Ctrl-key history is kept whichever of
     * them has focus.
     */
    private EventHandler eventHandler = new EventHandler();
    private JPanel jPanelActions;
    private JButton jButtonCopyMessages;
    private JButton jButtonOk;
    /**
     * Key codes pressed while Ctrl was held, oldest first; emptied by any key press without Ctrl
     * and after each recognised sequence.
     */
    private List<Integer> ctrlKeysList = new ArrayList<Integer>();

    public AboutBox() {
        super("About " + Versions.getAppName(), true, null,
              ETopPanel.LONG, EBottomPanel.CUSTOM);
        addMyKeyListener(eventHandler);
        // Putting focus on Ok right after opening lets key presses reach the button's listener
        // without a click first.
        getJButtonOk().requestFocus();
    }

    @Override
    protected String getHTMLMessage() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
        buffer.append("<html>\n");
        buffer.append("<body>\n");
        buffer.append("<table border=0 cellpadding=1>");

        // Java
        buffer.append("<tr><td colspan=2><h4>Java</h4></td></tr>\n");
        buffer.append(buildPropertyTableRow("java.version", "Version"));
        buffer.append(buildPropertyTableRow("java.vendor", "Vendor"));
        buffer.append(buildPropertyTableRow("java.vm.name", "Virtual Machine"));
        buffer.append(buildPropertyTableRow("java.class.version",
                                            "Class version"));
        buffer.append(buildPropertyTableRow("java.home", "Java home"));

        // OS
        buffer.append("<tr><td colspan=2><h4>Operating system</h4></td></tr>\n");
        buffer.append(buildPropertyTableRow("os.name", "Name") + "\n");
        buffer.append(buildPropertyTableRow("os.version", "Version") + "\n");
        buffer.append(buildPropertyTableRow("os.arch", "Architecture") + "\n");

        // Networks
        buffer.append("<tr><td colspan=2><h4>Network</h4></td></tr>\n");
        buffer.append(buildPropertyTableRow("http.proxyHost", "HTTP proxy host")
                      + "\n");
        buffer.append(buildPropertyTableRow("http.proxyPort", "HTTP proxy port")
                      + "\n");
        buffer.append(buildPropertyTableRow("socksProxyHost", "SOCKS proxy host")
                      + "\n");
        buffer.append(buildPropertyTableRow("socksProxyPort", "SOCKS proxy port")
                      + "\n");

        // App
        buffer.append("<tr><td colspan=2><h4>" + Versions.getAppName()
                      + "</h4></td></tr>\n");
        // The application rows come from Versions rather than from system properties, so they are
        // appended directly instead of through buildPropertyTableRow.
        buffer.append("<tr><td>Edition : </td><td><b>").append(Versions.getEditionName())
                .append("</b></td>");
        buffer.append("<tr><td>Build : </td><td><b>").append(Versions.getVersionSource())
                .append("</b></td>");
        buffer.append("<tr><td>Settings : </td><td><b>").append(Versions.getVersionSettings())
                .append("</b></td>");
        buffer.append("<tr><td>Servlet : </td><td><b>").append(Versions.getVersionServlet())
                .append("</b></td>");

        buffer.append("</table>\n");
        buffer.append("</body>\n");
        buffer.append("</html>\n");
        return buffer.toString();
    }

    /**
     * Returns an HTML table row showing <i>propertyDisplayName</i> and the value of the system property <i>propertyName</i>.
     * @return the HTML table row
     */
    private String buildPropertyTableRow(String propertyName,
            String propertyDisplayName) {
        StringBuilder result = new StringBuilder();
        result.append("<tr><td>");
        result.append(propertyDisplayName);
        result.append(" : ");
        result.append("</td><td>");
        String value;
        // getProperty throws SecurityException when a security manager denies access; the row then
        // shows a fixed text instead of failing the whole dialog.
        try {
            value = System.getProperty(propertyName);
        } catch (SecurityException e) {
            value = "can't read !";
        }
        // An undefined property, such as http.proxyHost when no proxy is configured, comes back as
        // null and is shown as "not set".
        if (value == null) {
            value = "not set";
        }
        result.append("<b>");
        result.append(value);
        result.append("</b>");
        result.append("</td></tr>");
        return result.toString();
    }

    @Override
    protected JPanel getBottomPanelImpl() {
        // Built once; later calls return the same panel, so the buttons are never added twice.
        if (jPanelActions == null) {
            jPanelActions = new JPanel();
            jPanelActions.setName("JPanelActions");
            jPanelActions.setLayout(new FlowLayout());
            jPanelActions.add(getJButtonCopyMessages(),
                              getJButtonCopyMessages().getName());
            jPanelActions.add(getJButtonOk(), getJButtonOk().getName());
        }
        return jPanelActions;
    }

    /**
     * This method initializes jButtonCopyMessages	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getJButtonCopyMessages() {
        if (jButtonCopyMessages == null) {
            jButtonCopyMessages = new JButton("Copy messages");
            jButtonCopyMessages.setToolTipText("Copy messages to clipboard");
            jButtonCopyMessages.setName("jButtonCopyMessages");
            jButtonCopyMessages.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    copyMessageToClipboard();
                }
            });
            // Listening here as well keeps the Ctrl sequences working while this button has focus.
            jButtonCopyMessages.addKeyListener(eventHandler);
        }
        return jButtonCopyMessages;
    }

    /**
     * This method initializes jButtonOk	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getJButtonOk() {
        if (jButtonOk == null) {
            jButtonOk = new JButton();
            jButtonOk.setName("JButtonOk");
            jButtonOk.setText("   Ok   ");
            jButtonOk.setAction(new AbstractAction("Ok") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Errors while disposing go to the shared error handler instead of escaping
                    // into the Swing event thread.
                    try {
                        dispose();
                    } catch (Throwable t) {
                        DiceErrorHandler.errorHandler.catchError(t);
                    }
                }
            });
            jButtonOk.addKeyListener(eventHandler);
        }
        return jButtonOk;
    }

    /**
     * Tells whether the last seq.length entries of ctrlKeysList equal seq, in order. Example: with
     * the list [X, T, 1, D] and seq {T, 1, D}, the offset is 4 - 3 = 1 and entries 1 to 3 match,
     * so it returns true. A list shorter than seq returns false at once.
     */
    private boolean iskeySequence(int[] seq) {
        if (ctrlKeysList.size() < seq.length) {
            return false;
        }
        int listOffset = ctrlKeysList.size() - seq.length;
        for (int i = 0; i < seq.length; i++) {
            if (ctrlKeysList.get(listOffset + i).intValue() != seq[i]) {
                return false;
            }
        }
        return true;
    }

    private void onKeyPressed(KeyEvent keyEvent) {
        // Holding Ctrl extends the history, and a press without Ctrl empties it. The three keys of
        // a sequence must therefore follow each other with Ctrl down and no plain key in between.
        if ((keyEvent.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
            // Pressing the Ctrl key itself also carries the Ctrl modifier, so it is skipped to
            // keep it out of the sequences.
            if (keyEvent.getKeyCode() != KeyEvent.VK_CONTROL) {
                ctrlKeysList.add(new Integer(keyEvent.getKeyCode()));
            }
        } else {
            ctrlKeysList.clear();
        }
        // Each match empties the list before running its check, so the next sequence starts from
        // scratch. Ctrl+P, D, F runs the PDF check.
        if (iskeySequence(new int[] { KeyEvent.VK_P, KeyEvent.VK_D, KeyEvent.VK_F })) {
            ctrlKeysList.clear();
            checkPdfs();
        }
        // Ctrl+T, 1, D parses the TSUNAMI-1D files; Ctrl+T, 3, D below does the same for
        // TSUNAMI-3D.
        if (iskeySequence(new int[] { KeyEvent.VK_T, KeyEvent.VK_1,
                            KeyEvent.VK_D })) {
            ctrlKeysList.clear();
            checkTsunami1D();
        }
        if (iskeySequence(new int[] { KeyEvent.VK_T, KeyEvent.VK_3,
                            KeyEvent.VK_D })) {
            ctrlKeysList.clear();
            checkTsunami3D();
        }
        // Ctrl+B, U, G reports the handler's class and feeds it a made-up exception to exercise
        // the bug reporting path.
        if (iskeySequence(new int[] { KeyEvent.VK_B, KeyEvent.VK_U,
                            KeyEvent.VK_G })) {
            ctrlKeysList.clear();
            clearMessage(false);
            appendMessage("Test bug report\n");
            if (DiceErrorHandler.errorHandler == null) {
                appendMessage("No error handler set (null)!\n");
            } else {
                appendMessage(DiceErrorHandler.errorHandler.getClass().toString());
                DiceErrorHandler.errorHandler.catchError(new InvalidAlgorithmParameterException("Wrong bug"));
            }
        }
        // Ctrl+H, T, M runs the HTML summary check.
        if (iskeySequence(new int[] { KeyEvent.VK_H, KeyEvent.VK_T,
                            KeyEvent.VK_M })) {
            ctrlKeysList.clear();
            checkHtmlSummaries();
        }
    }

    /**
     * Checks the Pdf files of CRITs, Alarms & Funds against the handbook files.
     */
    private void checkPdfs() {
        // A single try covers all three themes. An exception in the CRIT listing, for instance,
        // reaches the error handler and the alarm and fund checks are skipped.
        try {
            clearMessage(false);
            File handbookRoot = new File(Settings.getString("handbook.root"));
            List<CritEvalIdInfo> critEvalIds = Dice.dbConnectionManager.getCurrentConnection().getCritService()
                    .listEvaluations();
            // The evaluation ids are sorted alphabetically before each list is handed to FilesPdf.
            Collections.sort(critEvalIds, CritEvalId.AlphabeticalOrder.INSTANCE);
            appendMessage(FilesPdf.checkCritPdfs(handbookRoot, critEvalIds));

            List<AlarmEvalIdInfo> alarmEvalIds = Dice.dbConnectionManager.getCurrentConnection().getAlarmService()
                    .listEvaluations();
            Collections.sort(alarmEvalIds, AlarmEvalId.AlphabeticalOrder.INSTANCE);
            appendMessage(FilesPdf.checkAlarmPdfs(handbookRoot, alarmEvalIds));

            List<FundEvalIdInfo> fundEvalIds = Dice.dbConnectionManager.getCurrentConnection().getFundService()
                    .listEvaluations();
            Collections.sort(fundEvalIds, FundEvalId.AlphabeticalOrder.INSTANCE);
            appendMessage(FilesPdf.checkFundPdfs(handbookRoot, fundEvalIds));
        } catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
        }
    }

    /**
     * Loads every evaluation of each theme in full from the current connection, with one
     * loadEvaluation call per id, and appends HTMLSummary's result for each theme. Any failure
     * ends the whole check through the error handler.
     */
    private void checkHtmlSummaries() {
        try {
            clearMessage(false);
            File handbookRoot = new File(Settings.getString("handbook.root"));
            List<CritEvalIdInfo> critEvalIds = Dice.dbConnectionManager.getCurrentConnection().getCritService()
                    .listEvaluations();
            List<CritEvaluation> critEvals = new ArrayList<CritEvaluation>();
            Collections.sort(critEvalIds, CritEvalId.AlphabeticalOrder.INSTANCE);
            // Each evaluation is loaded separately, so the running time grows with the number of
            // evaluations in the database.
            for (CritEvalIdInfo critEvalId : critEvalIds) {
                critEvals.add(Dice.dbConnectionManager.getCurrentConnection().getCritService()
                                      .loadEvaluation(critEvalId));
            }
            appendMessage(HTMLSummary.checkCritSummaries(handbookRoot, critEvals));

            List<AlarmEvalIdInfo> alarmEvalIds = Dice.dbConnectionManager.getCurrentConnection().getAlarmService()
                    .listEvaluations();
            Collections.sort(alarmEvalIds, AlarmEvalId.AlphabeticalOrder.INSTANCE);
            List<AlarmEvaluation> alarmEvals = new ArrayList<AlarmEvaluation>();
            Collections.sort(alarmEvalIds);
            for (AlarmEvalIdInfo alarmEvalId : alarmEvalIds) {
                alarmEvals.add(Dice.dbConnectionManager.getCurrentConnection().getAlarmService()
                                       .loadEvaluation(alarmEvalId));
            }
            appendMessage(HTMLSummary.checkAlarmSummaries(handbookRoot, alarmEvals));

            List<FundEvalIdInfo> fundEvalIds = Dice.dbConnectionManager.getCurrentConnection().getFundService()
                    .listEvaluations();
            Collections.sort(fundEvalIds, FundEvalId.AlphabeticalOrder.INSTANCE);
            List<FundEvaluation> fundEvals = new ArrayList<FundEvaluation>();
            Collections.sort(fundEvalIds, FundEvalId.AlphabeticalOrder.INSTANCE);
            for (FundEvalIdInfo fundEvalId : fundEvalIds) {
                fundEvals.add(Dice.dbConnectionManager.getCurrentConnection().getFundService()
                                      .loadEvaluation(fundEvalId));
            }
            appendMessage(HTMLSummary.checkFundSummaries(handbookRoot, fundEvals));
        } catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
        }
    }

    /**
     * Try to open each Tsunami1D files.
     */
    private void checkTsunami1D() {
        try {
            clearMessage(false);
            File ornlSensitivitiesRoot = new File(Settings.getString("sensitivities.ornl.tsunami.root"));
            // Tsunami-1D
            File ornlTsunami1DSensitivitiesRoot = new File(ornlSensitivitiesRoot, "TSUNAMI-1D");
            // Every entry of the TSUNAMI-1D folder is tried, whatever its name.
            File[] files = ornlTsunami1DSensitivitiesRoot.listFiles();
            int nbOk = 0;
            for (int i = 0; i < files.length; i++) {
                // Each file has its own try, so a file that fails to parse is reported by name and
                // the scan goes on.
                try {
                    Tsunami1DFileParser.parse(files[i]);
                    nbOk++;
                    // A progress dot is written only for successfully parsed files at index 0,
                    // 100, 200 and so on. For example, 250 good files give three dots, then "250
                    // Tsunami1D files parsed".
                    if (i % 100 == 0) {
                        appendMessage(".");
                    }
                } catch (Throwable e) {
                    appendMessage("\nnot Tsunami1D : " + files[i].getName());
                }
            }
            appendMessage("\n" + nbOk + " Tsunami1D files parsed\n");
        } catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
        }
    }

    /**
     * Try to open each Tsunami3D files.
     */
    private void checkTsunami3D() {
        // Same scan as checkTsunami1D, using the TSUNAMI-3D subfolder and Tsunami3DFileParser
        // instead.
        try {
            clearMessage(false);
            File ornlSensitivitiesRoot = new File(Settings.getString("sensitivities.ornl.tsunami.root"));
            // Tsunami-3D
            File ornlTsunami3DSensitivitiesRoot = new File(ornlSensitivitiesRoot, "TSUNAMI-3D");
            File[] files = ornlTsunami3DSensitivitiesRoot.listFiles();
            int nbOk = 0;
            for (int i = 0; i < files.length; i++) {
                try {
                    Tsunami3DFileParser.parse(files[i]);
                    nbOk++;
                    if (i % 100 == 0) {
                        appendMessage(".");
                    }
                } catch (Throwable e) {
                    appendMessage("\nnot Tsunami3D : " + files[i].getName());
                }
            }
            appendMessage("\n" + nbOk + " Tsunami3D files parsed\n");
        } catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
        }
    }
}
