package org.brametro.dice.app;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;
import org.brametro.tools.WindowToolbox;

/**
 * Text files helper
 */
public class TextFilesHelper
{
    //----------------------------------------------------------------
    // CLASS ATTRIBUTES
    //----------------------------------------------------------------

    /** Log4j Logger */
    private static final Logger logger = Logger.getLogger(TextFilesHelper.class);    

    //----------------------------------------------------------------
    // INITIALIZATION : PRIVATE CONSTRUCTOR 
    //----------------------------------------------------------------


    private TextFilesHelper()
    {
        // nothing to do
    }

    //----------------------------------------------------------------
    // PUBLIC METHODS : VIEWERS
    //----------------------------------------------------------------

    
    /**
     * Open a text file in the configured external viewer,
     * or in an internal text frame if none is set
     */
    public static void openTextFile(Component parentComponent, File textFile, String frameTitle)
    {
        openTextFile(parentComponent, DiceSettings.getInstance(), textFile, frameTitle);
    }

    /**
     * Open a text file in the external viewer set in the given settings,
     * or in an internal text frame if none is set
     */
    public static void openTextFile(Component parentComponent, DiceSettings settings, File textFile, String frameTitle)
    {
        try
        {
            String textViewer = settings.getString(SettingsKeys.VIEWER_TEXT);
            // A non-empty text viewer setting launches that program; an empty one opens the
            // internal frame.
            if (textViewer.length() > 0)
            {
                // use external viewer specified in settings
                String[] commandLine = new String[] { textViewer, textFile.toString() };

                // execute the command get any output
                Command command = new Command(commandLine);
                command.execute();
                String output = command.getOutput();
                if (output.length() > 0)
                {
                    logger.debug("Output: " + output);
                }
                String errorOutput = command.getErrorOutput();
                // Error output is only logged and is not treated as a failure.
                if (errorOutput.length() > 0)
                {
                    logger.error("ErrorOutput: " + errorOutput);
                }
            }
            else
            {
                // use default internal text viewer
                JFrame frame = new JFrame();
                // Disposing, not exiting, so closing the viewer leaves the application running.
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                // Screen size minus 550 by 100 pixels, e.g. 1920x1080 gives 1370x980.
                frame.setSize(d.width - 550, d.height - 100);
                WindowToolbox.centerWindowOnScreen(frame);
                frame.setResizable(true);
                frame.setTitle(frameTitle);

                JTextArea text = new JTextArea();
                // A monospaced font keeps columns in the text file aligned.
                text.setFont(new Font("Monospaced", Font.PLAIN, 12));
                FileReader fr = new FileReader(textFile);
                // The whole file is read before the frame is shown; a read error skips setVisible
                // and goes to the handler.
                text.read(fr, null);
                fr.close();
                JScrollPane sp = new JScrollPane(text,
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                frame.getContentPane().add(sp);
                frame.setVisible(true);
            }
        }
        // Text file did not want to open
        catch (IOException ioe)
        {
            DiceErrorHandler.errorHandler.catchError(ioe);
        }
        catch (Exception e)
        {
            DiceErrorHandler.errorHandler.catchError(e);
        }
    }
}
