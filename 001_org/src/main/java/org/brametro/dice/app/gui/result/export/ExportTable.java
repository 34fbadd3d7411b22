package org.brametro.dice.app.gui.result.export;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import org.brametro.dice.app.DiceErrorHandler;
import org.brametro.settings.Settings;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.UnicodeToolbox;

/**
 * Static helper that exports a table model as delimited text. It cannot be instantiated.
 */
public class ExportTable {
	
	/**
	 * Matches only non-empty text made entirely of ASCII characters. Newlines count as ASCII, so
	 * multi-line text can still match.
	 */
	private static final Pattern pureAsciiPattern =
		Pattern.compile("^[\\p{ASCII}]+$",Pattern.MULTILINE); 
	
	/**
	 * Directories are accepted so the user can navigate. Files are accepted for a .txt or .csv
	 * extension in any letter case.
	 */
	private static final FileFilter delimitedFileFilter =
		new FileFilter() {
			@Override
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				String extension = FileToolbox.getFileExtension(f).toLowerCase();
				if (extension != null) {
					if ("txt".equals(extension) ||
						"csv".equals(extension)) {
						return true;
					}
					return false;
				}
				return false;
			}
			@Override
			public String getDescription() {
				return "Delimited text files (*.txt; *.csv)";
			}
		};

	private ExportTable() {}
	
	public static void exportTable(
			TableModel tableModel,
			Component parentGuiComponent
		) {
		
		// Lets choose a file and some export options by using a file chooser
		// with an accessory
		JFileChooser chooser =
			new JFileChooser(Settings.getString("export.table.last_path"));
		ExportFileChooserAccessory accessory = new ExportFileChooserAccessory();
		chooser.addChoosableFileFilter(delimitedFileFilter);
		chooser.setMultiSelectionEnabled(false);
		// Only the delimited-text filter is offered, which lets chooser.accept below reject other
		// extensions.
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setAccessory(accessory);
		
		boolean more = true;
		int choice;
		File outputFile = null;
		// Loop until a file is selected that does not exist or may be overwritten
		while (more) {
			choice = chooser.showDialog(parentGuiComponent,"Save As");
			// User cancelled or closed the file chooser
			if (choice != JFileChooser.APPROVE_OPTION) {
				return;
			}
			// At this point, the user selected an output file
			outputFile = chooser.getSelectedFile();
			// In case the user entered no or an unaccepted extension, we add .txt
			// to the file and select it again in the file chooser
			String actualExtension = FileToolbox.getFileExtension(outputFile);
			// A missing or rejected extension gets .txt added. For example, "report" becomes
			// "report.txt", "report." becomes "report.txt", and "data.xls" becomes "data.xls.txt".
			if (actualExtension.length() == 0 || !chooser.accept(outputFile)) {
				if (outputFile.getName().endsWith(".")) {
					outputFile = new File(outputFile.getParentFile(),outputFile.getName()+"txt");
				} else {
					outputFile = new File(outputFile.getParentFile(),outputFile.getName()+".txt");
				}
				// The corrected name is pushed back so a repeated dialog and the final message
				// show it.
				chooser.setSelectedFile(outputFile);
			}
			// In case the selected output file already exists, the user is asked
			// to confirm if he really want to overwrite this file
			if (outputFile.exists()) {
				choice = JOptionPane.showConfirmDialog(parentGuiComponent,
						outputFile.getAbsolutePath() + " already exists, overwrite?");
				// Yes ends the loop, No shows the chooser again, and Cancel or closing the dialog
				// aborts the export.
				switch (choice) {
				case JOptionPane.YES_OPTION:
					more = false;
					break;
				case JOptionPane.NO_OPTION:
					break;
				default:
					return;
				}
			} else {
				more = false;
			}
		}
		
		// The chosen options are saved before writing, so they are kept even if the export fails.
		try {
			String encoding = accessory.getEncoding();
			String separator = accessory.getColumnsSeparator();
			Settings.setString(
					"export.table.last_path",
					chooser.getCurrentDirectory().getAbsolutePath());
			Settings.setString("export.encoding",encoding);
			Settings.setString("export.table.columns_separator",separator);
			
			export(tableModel,outputFile,encoding,separator);
			
		} catch (Throwable t) {
			DiceErrorHandler.errorHandler.catchError(t);
			return;
		}
			
		JOptionPane.showMessageDialog(
				parentGuiComponent,
				chooser.getSelectedFile() + " exported",
				"DICE Export",
				JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * ASCII conversion runs first, so the quoting check looks at the converted text.
	 */
	private static String encode(String s, String encoding, String separator) {
		
		// Lets see if there are characters not supported by US-ASCII encoding
		// and let's do our best to convert them to ASCII
		boolean containsNonAsciiChars = !pureAsciiPattern.matcher(s).matches();
		if ("US-ASCII".equals(encoding) && containsNonAsciiChars) {
			s = UnicodeToolbox.convertUtf8ToAscii(s);
		}
		
		// strings containing a quote, the separator or a new line character
		// will be enclosed between double-quotes; a double-quote character
		// inside the string is replaced by two double-quote characters.
		if (s.indexOf('"') >= 0 ||
			s.indexOf(separator) >= 0 ||
			s.indexOf('\n') >= 0) {
			// Example: with separator ";", the text a;"b" is written as "a;""b""". With an empty
			// separator, indexOf returns 0, so every string is quoted.
			StringBuilder doubleQuoted = new StringBuilder("\"");
			doubleQuoted.append(s.replaceAll("\"", "\"\""));
			doubleQuoted.append('"');
			s = doubleQuoted.toString();
		}
		return s;
	}
	
	private static void export(
			TableModel tableModel,
			File outputFile,
			String encoding,
			String separator) throws IOException {
		
		// Creating the writer truncates an existing file. An unknown charset name throws
		// UnsupportedEncodingException.
		PrintWriter writer = new PrintWriter(outputFile, encoding);
		// The header row holds the column names, with a separator only between columns.
		for(int c=0;c<tableModel.getColumnCount();c++) {
			if (c>0) {
				writer.print(separator);
			}
			String columnName = tableModel.getColumnName(c);
			writer.print(encode(columnName,encoding,separator));
		}
		writer.println();
		for(int r=0;r<tableModel.getRowCount();r++) {
			for(int c=0;c<tableModel.getColumnCount();c++) {
				if (c>0) {
					writer.print(separator);
				}
				Object value = tableModel.getValueAt(r,c);
				// Null cells and empty strings write nothing, leaving adjacent separators.
				if (value != null) {
					String str = String.valueOf(value);
					if (str.length() > 0) {
						writer.print(encode(str,encoding,separator));
					}
				}
			}
			// println ends each row with the platform line separator.
			writer.println();
		}
		writer.close();
		if (writer.checkError()) {
			throw new IOException("Error writing " + outputFile.getAbsolutePath());
		}
	}
	
}
