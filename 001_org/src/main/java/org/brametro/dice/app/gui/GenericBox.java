/*
 * Builds a fixed-size window that cannot be resized and shows a read-only message in a text pane,
 * with an optional header of application labels above it and an optional button panel below it.
 * The constructor stores the top and bottom choices before initialize() runs, because the lazy
 * getters read them to decide which pieces to build and how many rows the header gets. The
 * subclass's getHTMLMessage() supplies the first message, and the resource text for messageKey
 * replaces it when a key is given. The same messageKey also names a boolean setting, the key plus
 * ".show". setVisible reads that setting, and the Ok button's "do not show anymore" check box
 * clears it.
 */
package org.brametro.dice.app.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyListener;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

import org.brametro.dice.Versions;
import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.settings.Settings;
import org.brametro.tools.Frames;
import org.brametro.tools.WindowToolbox;

/**
 * A generic utility box, with a top panel (optional), an html infos area
 * and a bottom panel (optional).
 */
public abstract class GenericBox extends JFrame {

  /** resource name. */
  protected static final String RESOURCE_NAME = "messages";

  /** message key. */
  protected static final String MESSAGE_NO_CONNECTION = "no_connection.message";

  /** startup message key. */
  public static final String MESSAGE_STARTUP = "startup.message";

  /** message key. */
  public static final String MESSAGE_DISCLAIMER = "disclaimer.message";

  /** message key. */
  public static final String MESSAGE_EXPORT = "export.message";

  /** missing resource html. */
  protected static final String MISSING_RESOURCE_HTML = "<html><head></head><body>Missing resource</body></html>";

  /** postfix. */
  private static final String SETTINGS_POSTFIX = ".show";

  /**
   * Top panel.
   */
  public enum ETopPanel {
    /** None. */
    NONE,
    /** One line. */
    SHORT,
    /** Multiple lines. */
    LONG
  }

  /**
   * Bottom panel.
   */
  public enum EBottomPanel {
    /** None. */
    NONE,
    /** Custom. */
    CUSTOM,
    /** Ok. */
    OK,
    /** Ok but do not show anymore. */
    OK_DONOTSHOWANYMORE;
  }

  /** background color. */
  private static final Color BACKGROUND_COLOR = Color.WHITE;

  /** top text color. */
  private static final Color TOP_TEXT_COLOR = new Color(5, 30, 120);

  /** jFrameContentPane. */
  private JPanel jFrameContentPane = null;

  /** topPanel. */
  private JPanel topPanel = null;

  /** jLabelCopyright. */
  private JLabel jLabelCopyright = null;

  /** jLabelDICE. */
  private JLabel jLabelDICE = null;

  /** jLabelDICE2. */
  private JLabel jLabelDICE2 = null;

  /** jLabelVersion. */
  private JLabel jLabelVersion = null;

  /** jLabelVersion2. */
  private JLabel jLabelVersion2 = null;

  /** jScrollPane. */
  private JScrollPane jScrollPane = null;

  /** jTextPaneInfos. */
  private JTextPane jTextPaneInfos = null;

  /** bottomPanel. */
  private JPanel bottomPanel = null;

  /** jPanelActions. */
  private JPanel jPanelActions = null;

  /** jButtonOk. */
  private JButton jButtonOk = null;

  /** jCheckBoxDoNotShowAnymore. */
  private JCheckBox jCheckBoxDoNotShowAnymore = null;

  /** messageKey. */
  private String messageKey;

  /** top. */
  private ETopPanel top;

  /** bottom. */
  private EBottomPanel bottom;

  /**
   * This is the default constructor.
   * 
   * @param title Title.
   * @param listenESC ESC key is a close action ?
   * @param messageKey Message key.
   * @param top Top panel.
   * @param bottom Bottom panel.
   * @throws HeadlessException HeadlessException.
   */
  public GenericBox(String title, final boolean listenESC, final String messageKey, final ETopPanel top,
      final EBottomPanel bottom) throws HeadlessException {
    // The frame starts out titled with the application name, and a non-null title replaces it only
    // after initialize() has built the content.
    super(Versions.getAppName());
    // These three fields must be set before initialize(), because getJFrameContentPane,
    // getTopPanel and getBottomPanel branch on top and bottom, and the Ok action reads messageKey.
    this.messageKey = messageKey;
    this.top = top;
    this.bottom = bottom;
    initialize();
    if (title != null) {
      setTitle(title);
    }
    if (listenESC) {
      WindowToolbox.addESCHandler(this);
    }
    // This runs after initialize(), so the resource text overwrites whatever getHTMLMessage() put
    // in the pane.
    if (messageKey != null) {
      setMessageFromResource(messageKey);
    }
  }

  /**
   * Set visible.
   * 
   * @param b Set visible ?
   */
  @Override
  public void setVisible(final boolean b) {
    if (b) {
      // The setting name is the message key plus ".show", for example "startup.message.show". A
      // missing setting means the box is shown, and only a stored false suppresses it.
      if (messageKey != null && Settings.hasValue(messageKey + SETTINGS_POSTFIX)) {
        boolean show = Settings.getBoolean(messageKey + SETTINGS_POSTFIX);
        if (!show) {
          // Returning here leaves the frame hidden and gives the caller no sign that the request
          // was ignored.
          return;
        }
      }
      super.setVisible(true);
    } else {
      super.setVisible(false);
    }
  }

  /**
   * Gets the bottom panel implementation.
   * 
   * @return Bottom panel.
   */
  protected abstract JPanel getBottomPanelImpl();

  /**
   * Gets the HTML message.
   * 
   * @return HTML message.
   */
  protected abstract String getHTMLMessage();

  /**
   * Add a KeyListener.
   * 
   * @param keyListener keyListener.
   */
  protected void addMyKeyListener(final KeyListener keyListener) {
    // Listeners are attached to the text pane, not the frame, so they get key events only while
    // that pane has keyboard focus.
    getJTextPaneInfos().addKeyListener(keyListener);
  }

  /**
   * Clearing message (start html message).
   * 
   * @param html HTML content ?
   */
  protected void clearMessage(final boolean html) {
    // The text is emptied first and then the editor kit is swapped, which in Swing also installs a
    // fresh document of the kit's type. Passing true selects HTML rendering, and false selects
    // plain styled text.
    getJTextPaneInfos().setText("");
    if (html) {
      getJTextPaneInfos().setEditorKit(new HTMLEditorKit());
    } else {
      getJTextPaneInfos().setEditorKit(new StyledEditorKit());
    }
  }

  /**
   * Setting message (start html message).
   * 
   * @param content String content.
   */
  protected void setMessage(final String content) {
    getJTextPaneInfos().setText(content);
    // Setting the caret to 0 scrolls the view back to the top of the new content.
    getJTextPaneInfos().setCaretPosition(0);
  }

  /**
   * Setting message from resource (start html message).
   * 
   * @param messageKey Message key.
   */
  protected void setMessageFromResource(final String messageKey) {
    try {
      // Each call looks up the "messages" bundle through the default locale. A missing bundle and
      // a missing key both raise MissingResourceException.
      ResourceBundle prb = PropertyResourceBundle.getBundle(RESOURCE_NAME);
      String html = prb.getString(messageKey);
      setMessage(html);
    } catch (MissingResourceException e) {
      // On failure the placeholder is appended after the current content instead of replacing it,
      // so any text from getHTMLMessage() stays in the pane.
      appendMessage(MISSING_RESOURCE_HTML);
    }
  }

  /**
   * Appending message (start html message).
   * 
   * @param content String content.
   */
  protected void appendMessage(final String content) {
    Document doc = getJTextPaneInfos().getDocument();
    try {
      // Inserting at getLength() places the content after all existing text, and the null
      // attributes leave styling to the document.
      doc.insertString(doc.getLength(), content, null);
    } catch (BadLocationException e) {
      // Schould not happen.
      DiceErrorHandler.errorHandler.catchError(e);
    }
  }

  /**
   * This method initializes this.
   * 
   */
  private void initialize() {
    try {
      this.setName("GenericBox");
      // Closing the window disposes the frame instead of only hiding it.
      this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      this.setSize(503, 329);
      this.setResizable(false);
      this.setContentPane(getJFrameContentPane());
      // getHTMLMessage() is an abstract call made from the superclass constructor, so it runs
      // before any field initializers of the subclass. A null result leaves the pane empty.
      String html = getHTMLMessage();
      if (html != null) {
        getJTextPaneInfos().setText(html);
        getJTextPaneInfos().setCaretPosition(0);
      }
      Frames.initializeJFrame(GenericBox.class, this, "/images/dice32x32.gif");
      WindowToolbox.centerWindowOnScreen(this);
    } catch (Throwable t) {
      DiceErrorHandler.errorHandler.catchError(t);
    }
  }

  /**
   * This method initializes jFrameContentPane.
   * 
   * @return javax.swing.JPanel.
   */
  private JPanel getJFrameContentPane() {
    if (jFrameContentPane == null) {
      jFrameContentPane = new JPanel();
      jFrameContentPane.setName("JFrameContentPane");
      jFrameContentPane.setBackground(BACKGROUND_COLOR);
      jFrameContentPane.setLayout(new BorderLayout());
      // The scroll pane always takes the center. The header and the bottom panel are added only
      // when they are not NONE, so getBottomPanel is never reached with NONE.
      if (top != ETopPanel.NONE) {
        jFrameContentPane.add(getTopPanel(), BorderLayout.NORTH);
      }
      jFrameContentPane.add(getJScrollPane(), BorderLayout.CENTER);
      if (bottom != EBottomPanel.NONE) {
        jFrameContentPane.add(getBottomPanel(), BorderLayout.SOUTH);
      }
    }
    return jFrameContentPane;
  }

  /**
   * This method initializes topPanel.
   * 
   * @return javax.swing.JPanel.
   */
  private JPanel getTopPanel() {
    if (topPanel == null) {
      topPanel = new JPanel();
      topPanel.setName("TopPanel");
      topPanel.setBackground(BACKGROUND_COLOR);
      topPanel.setLayout(new GridBagLayout());

      int row = 0;

      GridBagConstraints gbc;

      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = row++;
      gbc.insets = new Insets(4, 4, 4, 4);
      topPanel.add(getJLabelDICE(), gbc);

      if (top == ETopPanel.LONG) {
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.insets = new Insets(4, 4, 4, 4);
        topPanel.add(getJLabelDICE2(), gbc);
      }

      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = row++;
      gbc.insets = new Insets(4, 4, 4, 4);
      topPanel.add(getJLabelVersion(), gbc);

      if (top == ETopPanel.LONG) {
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.insets = new Insets(4, 4, 4, 4);
        topPanel.add(getJLabelVersion2(), gbc);
      }

      if (top == ETopPanel.LONG) {
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.insets = new Insets(4, 4, 4, 4);
        topPanel.add(getJLabelCopyright(), gbc);
      }

    }
    return topPanel;
  }

  /**
   * This method initializes jLabelDICE.
   * 
   * @return javax.swing.JLabel.
   */
  private JLabel getJLabelDICE() {
    if (jLabelDICE == null) {
      jLabelDICE = new JLabel();
      jLabelDICE.setName("JLabelDICE");
      jLabelDICE.setFont(new Font("dialog.bold", Font.BOLD, 18));
      jLabelDICE.setForeground(TOP_TEXT_COLOR);
      jLabelDICE.setText(Versions.getAppName());
    }
    return jLabelDICE;
  }

  /**
   * This method initializes jLabelDICE2.
   * 
   * @return javax.swing.JLabel.
   */
  private JLabel getJLabelDICE2() {
    if (jLabelDICE2 == null) {
      jLabelDICE2 = new JLabel();
      jLabelDICE2.setName("JLabelDICE2");
      jLabelDICE2.setForeground(TOP_TEXT_COLOR);
      jLabelDICE2.setText("Database for the International Criticality Safety Benchmark Experiments");
    }
    return jLabelDICE2;
  }

  /**
   * This method initializes jLabelVersion.
   * 
   * @return javax.swing.JLabel.
   */
  private JLabel getJLabelVersion() {
    if (jLabelVersion == null) {
      jLabelVersion = new JLabel();
      jLabelVersion.setName("JLabelVersion");
      jLabelVersion.setFont(new Font("dialog.bold", Font.BOLD, 12));
      jLabelVersion.setForeground(TOP_TEXT_COLOR);
      jLabelVersion.setText(Versions.getEditionName());
    }
    return jLabelVersion;
  }

  /**
   * This method initializes jLabelVersion2.
   * 
   * @return javax.swing.JLabel.
   */
  private JLabel getJLabelVersion2() {
    if (jLabelVersion2 == null) {
      jLabelVersion2 = new JLabel();
      jLabelVersion2.setName("JLabelVersion2");
      jLabelVersion2.setFont(new Font("dialog.bold", Font.BOLD, 12));
      jLabelVersion2.setForeground(TOP_TEXT_COLOR);
      jLabelVersion2.setText("build " + Versions.getVersionSource());
    }
    return jLabelVersion2;
  }

  /**
   * This method initializes jLabelCopyright.
   * 
   * @return javax.swing.JLabel.
   */
  private JLabel getJLabelCopyright() {
    if (jLabelCopyright == null) {
      jLabelCopyright = new JLabel();
      jLabelCopyright.setName("JLabelCopyright");
      jLabelCopyright.setFont(new Font("dialog", Font.PLAIN, 12));
      jLabelCopyright.setForeground(TOP_TEXT_COLOR);
      jLabelCopyright.setText(Versions.getCopyright());
    }
    return jLabelCopyright;
  }

  /**
   * This method initializes jScrollPane.
   * 
   * @return javax.swing.JScrollPane.
   */
  private JScrollPane getJScrollPane() {
    if (jScrollPane == null) {
      jScrollPane = new JScrollPane();
      jScrollPane.setName("JScrollPane");
      // Horizontal scrolling is turned off, so the message scrolls only vertically inside the
      // fixed-size frame.
      jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      jScrollPane.setViewportView(getJTextPaneInfos());
    }
    return jScrollPane;
  }

  /**
   * This method initializes jTextPaneInfos.
   * 
   * @return javax.swing.JTextPane.
   */
  private JTextPane getJTextPaneInfos() {
    if (jTextPaneInfos == null) {
      jTextPaneInfos = new JTextPane();
      jTextPaneInfos.setName("JTextPaneInfos");
      jTextPaneInfos.setOpaque(true);
      jTextPaneInfos.setBackground(BACKGROUND_COLOR);
      // The pane is read-only but its text can still be selected, which copyMessageToClipboard
      // relies on. HTML stays the editor kit until clearMessage(false) switches it.
      jTextPaneInfos.setEditable(false);
      jTextPaneInfos.setEditorKit(new HTMLEditorKit());
    }
    return jTextPaneInfos;
  }

  /**
   * Copy message to clipboard.
   */
  public void copyMessageToClipboard() {
    // Selecting the whole document before copy() puts all of it on the system clipboard. Resetting
    // the caret afterwards drops the selection and returns the view to the top.
    getJTextPaneInfos().selectAll();
    getJTextPaneInfos().copy();
    getJTextPaneInfos().setCaretPosition(0);
    JOptionPane.showMessageDialog(this, "Message copied to clipboard", Versions.getAppName(),
        JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * This method initializes bottomPanel.
   * 
   * @return javax.swing.JPanel.
   */
  private JPanel getBottomPanel() {
    if (bottomPanel == null) {
      // Only CUSTOM, OK and OK_DONOTSHOWANYMORE reach this switch, because getJFrameContentPane
      // filters out NONE.
      switch (bottom) {
        case CUSTOM:
          // For CUSTOM the subclass supplies the panel, and it is fetched during construction.
          // getBottomPanelImpl must not return null, since setBackground is called on the result,
          // and it may rely only on state that exists at that point.
          bottomPanel = getBottomPanelImpl();
          break;
        case OK:
          bottomPanel = getBottomPanelOk(false);
          break;
        case OK_DONOTSHOWANYMORE:
          bottomPanel = getBottomPanelOk(true);
          break;
        default:
          break;
      }
      bottomPanel.setBackground(BACKGROUND_COLOR);
    }
    return bottomPanel;
  }

  /**
   * This method initializes jPanelActions.
   * 
   * @param checkbox Add the "do not show anymore" check box ?
   * @return javax.swing.JPanel.
   */
  private JPanel getBottomPanelOk(final boolean checkbox) {
    // This getter caches its panel like the other getters, so the checkbox argument matters only
    // on the first call.
    if (jPanelActions == null) {
      jPanelActions = new JPanel();
      jPanelActions.setName("JPanelActions");
      jPanelActions.setLayout(new FlowLayout());
      // The component name is passed as the add constraint, which FlowLayout ignores; components
      // are laid out in the order they are added, button first.
      jPanelActions.add(getJButtonOk(), getJButtonOk().getName());
      if (checkbox) {
        jPanelActions.add(getJCheckBoxDoNotShowAnymore(), getJCheckBoxDoNotShowAnymore().getName());
      }
    }
    return jPanelActions;
  }

  /**
   * This method initializes jButtonOk.
   * 
   * @return javax.swing.JButton.
   */
  private JButton getJButtonOk() {
    if (jButtonOk == null) {
      jButtonOk = new JButton();
      jButtonOk.setName("JButtonOk");
      jButtonOk.setText("Ok");
      jButtonOk.setOpaque(false);
      // setAction replaces the text set above with the action's name, "Ok".
      jButtonOk.setAction(new AbstractAction("Ok") {
        @Override
        public void actionPerformed(final ActionEvent e) {
          try {
            // The check box getter creates an unselected box on demand, so for the plain OK
            // variant this test is false. When the box is ticked, false is stored under the key
            // plus ".show", and later setVisible(true) calls for boxes with the same key then
            // return without showing.
            if (getJCheckBoxDoNotShowAnymore().isSelected()) {
              Settings.setBoolean(messageKey + SETTINGS_POSTFIX, false);
            }
            // dispose() runs whether or not the setting was written. An exception from either step
            // goes to the error handler, and the frame then stays open.
            dispose();
          } catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
          }
        }
      });
    }
    return jButtonOk;
  }

  /**
   * This method initializes jCheckBoxDoNotShowAnymore.
   * 
   * @return javax.swing.JCheckBox.
   */
  private JCheckBox getJCheckBoxDoNotShowAnymore() {
    if (jCheckBoxDoNotShowAnymore == null) {
      // The box starts unselected, so the setting changes only if the user ticks it before
      // pressing Ok.
      jCheckBoxDoNotShowAnymore = new JCheckBox("Do not show anymore");
      jCheckBoxDoNotShowAnymore.setName("JCheckBoxDoNotShowAnymore");
      jCheckBoxDoNotShowAnymore.setOpaque(false);
    }
    return jCheckBoxDoNotShowAnymore;
  }

}
