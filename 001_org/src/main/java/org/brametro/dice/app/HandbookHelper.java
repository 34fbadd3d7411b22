package org.brametro.dice.app;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.brametro.dice.Versions;
import org.brametro.dice.domain.alarm.AlarmEvalId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.fund.FundEvalId;
import org.brametro.dice.domain.handbook.FilesPdf;
import org.brametro.settings.Settings;
import org.brametro.tools.ExecuteCmd;

/**
 * Static handbook helper
 */
public class HandbookHelper
{
    //----------------------------------------------------------------
    // CLASS ATTRIBUTES
    //----------------------------------------------------------------

    /** Log4J Logger */
    private static final Logger logger = Logger.getLogger(HandbookHelper.class);

    //----------------------------------------------------------------
    // INITIALIZATION: PRIVATE CONTRUCTOR
    //----------------------------------------------------------------

    /** Private constructor */
    private HandbookHelper()
    {
        // nothing to do. The class is static
    }

    //----------------------------------------------------------------
    // PUBLIC CRITERION HANDBOOK EVALUATION METHODS (U)
    //----------------------------------------------------------------

    /**
     * Open handbook evaluation PDF for given criticality evaluation id
     * 
     * @requires
     *   <pre>
     *   parentComponent and evaluation name is not null
     *  </pre>
     * 
     * @effects 
     *  <pre>
     *   attempts to open a PDF viewer with the handbook evaluation
     *   of given evaluation id and signals any error 
     *   (i.e. PDF viewer not found).
     *  </pre>
     */
    public static void openPDF(
            Component parentComponent,
            CritEvalId critEvalId)
    {
        // The three overloads differ only in the id type passed to FilesPdf, and all send failures
        // to the error handler.
        try
        {
            // The handbook root is read from Settings on every call, so a path changed in the
            // Settings dialog applies at once.
            File handbookRoot = new File(Settings.getString(SettingsKeys.HANDBOOK_ROOT));
            File pdfFile = FilesPdf.getEvaluationFile(handbookRoot, critEvalId);
            openPDF(parentComponent, pdfFile, handbookRoot, critEvalId.toString());
        }
        catch(Throwable t)
        {
            DiceErrorHandler.errorHandler.catchError(t);
        }
    }
    
    /**
     * Open handbook evaluation PDF for given alarm evaluation id
     * 
     * @requires
     *   <pre>
     *   parentComponent and evaluation name is not null
     *  </pre>
     * 
     * @effects 
     *  <pre>
     *   attempts to open a PDF viewer with the handbook evaluation
     *   of given evaluation id and signals any error 
     *   (i.e. PDF viewer not found).
     *  </pre>
     */
    public static void openPDF(
            Component parentComponent,
            AlarmEvalId alarmEvalId)
    {
        try
        {
            File handbookRoot = new File(Settings.getString(SettingsKeys.HANDBOOK_ROOT));
            File pdfFile = FilesPdf.getEvaluationFile(handbookRoot, alarmEvalId);
            openPDF(parentComponent, pdfFile, handbookRoot, alarmEvalId.toString());
        }
        catch(Throwable t)
        {
            DiceErrorHandler.errorHandler.catchError(t);
        }
    }

    /**
     * Open handbook evaluation PDF for given fund evaluation id
     * 
     * @requires
     *   <pre>
     *   parentComponent and evaluation name is not null
     *  </pre>
     * 
     * @effects 
     *  <pre>
     *   attempts to open a PDF viewer with the handbook evaluation
     *   of given evaluation id and signals any error 
     *   (i.e. PDF viewer not found).
     *  </pre>
     */
    public static void openPDF(
            Component parentComponent,
            FundEvalId fundEvalId)
    {
        try
        {
            File handbookRoot = new File(Settings.getString(SettingsKeys.HANDBOOK_ROOT));
            File pdfFile = FilesPdf.getEvaluationFile(handbookRoot, fundEvalId);
            openPDF(parentComponent, pdfFile, handbookRoot, fundEvalId.toString());
        }
        catch(Throwable t)
        {
            DiceErrorHandler.errorHandler.catchError(t);
        }
    }

    // Private factorization of open routines
    private static void openPDF(
            Component parentComponent,
            File pdfFile,
            File handbookRoot, 
            String evalIdStr)
    {
        // A null file means no PDF was found under the root; the user gets a dialog naming the
        // folder rather than an error report.
        if (pdfFile == null)
        {
            StringBuffer sbMessage = new StringBuffer();
            sbMessage.append("Cannot find "+evalIdStr+" PDF file.\n");
            sbMessage.append("(The following folder was used : \n");
            try
            {
                // The canonical path is preferred; if resolving it fails, the absolute path is
                // shown instead.
                sbMessage.append(handbookRoot.getCanonicalPath()+"\n");
            }
            catch (IOException e)
            {
                sbMessage.append(handbookRoot.getAbsolutePath()+"\n");
            }
            sbMessage.append("you can correct this path in Settings dialog if needed)");

            JOptionPane.showMessageDialog(
                    parentComponent, 
                    sbMessage.toString(), 
                    Versions.getAppName()+" - Error", 
                    JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            openPDF(parentComponent, pdfFile);
        }
    }

    //----------------------------------------------------------------
    // PDF open utility (U)
    //----------------------------------------------------------------

    /**
     * Open given PDF file (U,E)
     * 
     * @requires
     *   <pre>
     *   pdfFile is not null and exists
     *  </pre>
     * 
     * @effects 
     *   <pre>
     *   Attempts to open a PDF viewer, and display the given 
     *   pdfFile in it.
     *   If no PDF viewer can be found or there is another error
     *   then the error is passed to the error handler. 
     *   </pre>
     * 
     */
    public static void openPDF(Component parentComponent, File pdfFile)
    {
        try
        {
            // Check if a PDF viewer is set up in the properties
            String pdfViewer = Settings.getString(SettingsKeys.VIEWER_PDF);
            String pdfFilename = pdfFile.toString();

            String[] commandLine;
            // A non-empty viewer setting overrides the Windows file association.
            if (pdfViewer.length() > 0) 
            {
                // use external PDF viewer specified in Settings
                commandLine = new String[] { pdfViewer, pdfFilename };
            } 
            else 
            {
                commandLine = ExecuteCmd.getWindowsFileAssociationCommand(pdfFilename);
                // With no association found, an IOException is thrown so this case ends in the
                // error handler like a failed launch.
                if (commandLine == null) 
                {
                    throw new IOException("Can't find PDF viewer");
                }
            }

            // Execute the command and get any output
            Command command = new Command(commandLine);
            command.execute();
            String output = command.getOutput();
            // Output is only logged; error output does not raise, so a viewer that writes to
            // stderr still counts as opened.
            if (output.length() > 0) 
            {
                logger.debug("Output: " + output);
            }
            String errorOutput = command.getErrorOutput();
            if (errorOutput.length() > 0) 
            {
                logger.error("ErrorOutput: " + errorOutput);
            }
        }
        // PDF did not want to open, pass the error to the error handler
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
