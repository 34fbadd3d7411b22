/*
 * Decides at application start whether to check for, confirm and launch an update. checkUpdate
 * first reads a stored "next check" time from appName.nextupdate in the working directory unless
 * forced, then compares the local version with the last version listed in update.conf beside the
 * given folder URL. A handler built by reflection from the configured class gives a delay: zero or
 * less downloads Updater.jar next to update.conf and runs it as a separate Java process, and a
 * positive delay is written back as the next check time. The result is one of the WAIT,
 * UPDATE_STARTED or NO_UPDATE_NEEDED codes.
 */
package update.starter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import update.DownloadException;
import update.Downloader;
import update.UpdateCommon;
import update.UpdateException;
import update.UpdateInformations;

public class UpdateStarter extends UpdateCommon {

	/**
	 * Suffix of the file, in the working directory, that holds the next check time as decimal
	 * milliseconds on its first line.
	 */
	private static final String FILE_EXT_NEXTUPDATE = ".nextupdate";

	/**
	 * Prefix and suffix for the unique lock file whose path is passed to the updater process.
	 */
	private static final String LOCK_FILE_PREFIX = "update";

	private static final String LOCK_FILE_SUFFIX = ".lock";
	
	// Return values
	public static final int WAIT = 1;
	/**
	 * UPDATE_STARTED is returned once the updater process has been started; NO_UPDATE_NEEDED means
	 * the local version is already at or above the last available one.
	 */
	public static final int UPDATE_STARTED = 2;
	public static final int NO_UPDATE_NEEDED = 3;

	/**
	 * Class used to ask update confirmation. 
	 * This class must implements UpdateConfirmHandler
	 */
	private Class confirmHandlerClass;

	/**
	 * A null class falls back to UpdateConfirmAlways, so checkUpdate always has a handler class to
	 * instantiate.
	 */
	public UpdateStarter(Class confirmHandlerClass) {
		super();
		this.confirmHandlerClass = 
			confirmHandlerClass == null ? UpdateConfirmAlways.class : confirmHandlerClass;
	}

	private void checkJavaVersion() throws UpdateException {
		GetJavaVersion.getJavaVersion();
	}

	/**
	 * Check for updates
	 *  
	 * @param appName the application name, used to derive some file names : 
	 * ex appName.nextupdate
	 * @param appArgs the command line args to be replaced in application command line by updater
	 * @param forceNow flag which determine check update now or at next time 
	 * @param updateFolderUrl the folder on server
	 * @return an integer value which determine what as happened
	 * @throws UpdateException when there is a problem during update
	 */
	public int checkUpdate(String appName, String[] appArgs, boolean forceNow, URL updateFolderUrl) 
		throws UpdateException {

		// Current directory
		String currentDir = System.getProperty("user.dir"); 
		
		// A forced check skips the stored date; otherwise a time still in the future returns WAIT
		// without any network access.
		if (!forceNow) {
			// read next update date
			long nextUpdateDate = getOrCreateNextUpdateDate(currentDir, appName);
			long currentDate = System.currentTimeMillis();
			// if we have patience to wait, do it
			if (currentDate < nextUpdateDate) {
				return WAIT;
			}
		}
		// get local current version
		int localCurrentVersion = this.getLocalCurrentVersion(currentDir, appName);
		// get update informations
		URL updateConfFileUrl;
		try {
			// Resolved relative to the folder URL, so that URL needs a trailing slash: a path
			// ending in /app/ gives /app/update.conf, while one ending in /app gives /update.conf.
			updateConfFileUrl = new URL(updateFolderUrl, "update.conf");
		} catch (MalformedURLException e) {
			throw new UpdateException("Can't build update conf file URL");
		}
		UpdateInformations updateInfos = getUpdateInformations(updateConfFileUrl);
		int lastAvailableVersion = updateInfos.getLastVersion();
		// A negative version means update.conf could not supply one, which is reported as a
		// failure rather than treated as up to date.
		if (lastAvailableVersion < 0) {
			throw new UpdateException("Can't determine last available version");
		}
		if (lastAvailableVersion <= localCurrentVersion) {
			return NO_UPDATE_NEEDED;
		}
		// If an update is available
		// - Launch confirm window to update now or later
		// - Set the date of next update in .nextupdate configuration file
		// - If update now, launch Updater

		UpdateConfirmHandler confirmHandler;
		try {
			// newInstance needs a no-argument constructor it can reach; a class that does not
			// implement UpdateConfirmHandler fails here with ClassCastException rather than
			// UpdateException.
			confirmHandler = 
				(UpdateConfirmHandler) this.confirmHandlerClass.newInstance();
		} catch (InstantiationException e) {
			throw new UpdateException("Can't build confirm handler !");
		} catch (IllegalAccessException e) {
			throw new UpdateException("Can't build confirm handler !");
		}
		// Wait user answers the  question
		long updateWhen = confirmHandler.updateWhen(updateInfos, localCurrentVersion) ;
		// Zero or a negative delay means update now; a positive delay such as 86,400,000 ms stores
		// the current time plus one day as the next check time.
		if (updateWhen <= 0) {
			System.out.println("Update now");
	
			// Launch update now
			launchUpdate(currentDir, appName, appArgs, updateConfFileUrl);
	
			return UPDATE_STARTED;
		} else {
			// Update later
			long nextUpdateToSet = System.currentTimeMillis() + updateWhen;
			System.out.println("Update at time " + nextUpdateToSet);
			// Set date of next update
			setNextUpdateDate(currentDir, appName, nextUpdateToSet);
			return WAIT;
		}   
	}

	private File downloadUpdater(String currentDirStr, URL updaterUrl) throws UpdateException {

		// Keeps only the last path segment of the URL as the local file name, so a URL ending in
		// /dist/Updater.jar is saved as Updater.jar in the working directory.
		String jarFileName = updaterUrl.getFile();
		int iSlash = jarFileName.lastIndexOf("/");
		if (iSlash >= 0) {
			jarFileName = jarFileName.substring(iSlash + 1);
		}

		File destFile = new File(currentDirStr  + File.separator + jarFileName);
        // Registered before the download so the copied jar is removed when this JVM exits.
        destFile.deleteOnExit();
        
        // A leftover file of the same name is deleted first, and the whole update fails if that
        // delete does not succeed.
        if (destFile.exists()) {
		    boolean deleted = destFile.delete();
			if (!deleted) {
				throw new UpdateException("Can't download [" + jarFileName 
					+ "] : an old one is already present and I can't delete it"); 
			}
        } 
        	    
		Downloader downloader = new Downloader(null);
		try {
			downloader.download(updaterUrl, destFile, -1);
		} catch (DownloadException e) {
			throw new UpdateException("Can't download [" + updaterUrl + "] -> " + e.getMessage());
		}
		
		return destFile;
	}

	// not used	
	private String findJavaPath() {
		String javaHome = System.getProperty("java.home");
		// Next line is to be able to run in environment under VisualAge4D
		if (System.getProperty("java.vm.name").indexOf("VisualAge") >= 0)
			javaHome = "e:\\jdk1.3\\bin";
		File javaPath = new File(javaHome + File.separator + "bin" + File.separator + "java");
		return null;
	}

	/**
	 * Returns the stored time when it parses to zero or more; a missing, empty, unreadable,
	 * non-numeric or negative value leads to writing and returning 0, which is always in the past,
	 * so the check proceeds.
	 */
	private long getOrCreateNextUpdateDate(String currentDir, String appName) {

		File nextUpdateFile = new File(currentDir + File.separator + appName + FILE_EXT_NEXTUPDATE);

		long nextUpdateDate = -1;
		if (nextUpdateFile.exists()) {
			String line = null;
			try {
				// read date
				BufferedReader reader = new BufferedReader(new FileReader(nextUpdateFile));
				line = reader.readLine();
				// An empty file gives a null line and leaves the value at -1, so it is rewritten
				// as 0 below.
				if (line != null) {
					nextUpdateDate = Long.parseLong(line);
				}
				reader.close();
			} catch (FileNotFoundException e) {
				System.err.println("Problem in UpdateStarter.getOrCreateNextUpdateDate");
			} catch (IOException e) {
				System.out.println("Can't read [" + nextUpdateFile + "] -> " + e.toString());
			} catch (NumberFormatException e) {
				System.out.println("Can't interpret [" + nextUpdateFile + "] -> read ["
					 + line + "]");
			} 
		}	
		
		if (nextUpdateDate >= 0)
			return nextUpdateDate;
			
		// If date can't be read, set it to 0 to force next update	
		nextUpdateDate = 0;
			
		// Write date to next update file
		try {
			FileWriter writer = new FileWriter(nextUpdateFile);
			writer.write(Long.toString(nextUpdateDate));
			writer.close();
		} catch (IOException e) {
			System.out.println("Can't write [" + nextUpdateFile + "] -> " + e.toString());
			// Do nothing
		}	
		return nextUpdateDate;
	}
	
	/**
	 * Runs in this order: download Updater.jar, create the lock file, build the command, start the
	 * process, then wait until it either exits or reports that it has started.
	 */
	private void launchUpdate(String currentDirStr, String appName, String[] appArgs, URL updateConfFileUrl) throws UpdateException {

		// Launch update concurrently
		// java -jar Updater.jar CurrentDir ApplicationName UpdateConfUrl LockFile <args>*
		URL updaterUrl;
		try {
			// Resolved against the update.conf URL, so the updater jar must sit in the same server
			// folder.
			updaterUrl = new URL(updateConfFileUrl, "Updater.jar");
		} catch (MalformedURLException e) {
			throw new UpdateException("Can't build Updater.jar URL");
		}
		
		// Download updater in current directory
			File updaterFile = downloadUpdater(currentDirStr, updaterUrl);
		
		File currentDir = new File(currentDirStr);
		File lockFile;
		try {
			// createTempFile makes a new file with a unique name such as update followed by digits
			// and .lock, so concurrent launches never share one.
			lockFile = File.createTempFile(
				LOCK_FILE_PREFIX, 
				LOCK_FILE_SUFFIX, 
				currentDir);
			lockFile.deleteOnExit();
		} catch (IOException e) {
			throw new UpdateException("Can't create lock file");
		}
        
		String javaBinDir;		
			javaBinDir = System.getProperty("java.home") + File.separator + "bin"; 
			// Development environment override under VisualAge
			if (System.getProperty("java.vm.name").indexOf("VisualAge") >= 0)
				javaBinDir = "e:\\jdk1.3\\bin";
		
		// build command to be executed
		String[] cmd = new String[appArgs.length + 7];
		cmd[0] = javaBinDir + File.separator + "java";
		cmd[1] = "-jar";
		cmd[2] = updaterFile.toString();
		cmd[3] = currentDirStr;
		cmd[4] = appName;
		cmd[5] = updateConfFileUrl.toExternalForm();
		cmd[6] = lockFile.getAbsolutePath();
		for (int i = 0 ; i < appArgs.length ; i++) {
			cmd[i+7] = appArgs[i];
		}
		
		// The space-joined command is only used in the error message if the process fails.
		StringBuffer fullCommand = new StringBuffer();
		for (int i = 0 ; i < cmd.length ; i++) {
			fullCommand.append(cmd[i]);
			fullCommand.append(" ");
		}
		
		Process p;
		try {
			p = Runtime.getRuntime().exec(cmd);
		} catch (SecurityException e) {
			throw new UpdateException("Can't launch other process : " + e.toString()); 
		} catch (IOException e) {
			throw new UpdateException("Launching other process failed : " + e.toString()); 
		}
		
		StringBuffer outBuffer = new StringBuffer();
		StringBuffer errBuffer = new StringBuffer();

		// Drains one output stream of the child process on its own thread so the child does not
		// block on a full pipe, and records whether any line contained "Updater started".
		class StreamLogger extends Thread {
			
			InputStream is;
			String type;
			StringBuffer buffer;
			
			boolean updaterStarted;
			
			StreamLogger(InputStream is, String type, StringBuffer buffer) {
				this.is = is;
				this.type = type;
				this.buffer = buffer;
				updaterStarted = false;
			}
			
			public void run() {
				try {
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(isr);
					String line=null;
					while ((line = br.readLine()) != null) {
						// Lines are appended with their OUT or ERR tag but without a line
						// separator.
						buffer.append(type + ">" + line);
						
						if (line.indexOf("Updater started") >= 0) {
							updaterStarted = true;
						}
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();  
				}
			}

			public boolean isUpdaterStarted() {
				return updaterStarted;
			}
		}

		StreamLogger outLogger = new StreamLogger(p.getInputStream(), "OUT", outBuffer);
		StreamLogger errLogger = new StreamLogger(p.getErrorStream(), "ERR", errBuffer);

		errLogger.start();
		outLogger.start();
		
		int exitValue = 999;
		boolean running = true;
		boolean updateStarted = false;
		// Polls every 100 ms; exitValue throws IllegalThreadStateException while the process runs,
		// so the loop ends either when the process finishes or when either stream has shown the
		// started marker.
		while (running && !updateStarted) {
			try {
				exitValue = p.exitValue();
				running = false;
			} catch (IllegalThreadStateException e) {
				// Process is still running
			}
			if (outLogger.isUpdaterStarted() || errLogger.isUpdaterStarted()) {
				updateStarted = true;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		
		// Only a finished process is checked: exit code 0 returns normally, any other code throws
		// with the command and both captured outputs, and a process still running after its marker
		// is left running.
		if (!running) {
			System.out.println("RETURN : " + exitValue);
			if (exitValue != 0) {
				String message = 
					"Launching [" 
						+ fullCommand.toString() 
						+ "] have returned [" 
						+ exitValue + "]\n\n"
						+ "Outputs : \n" + errBuffer.toString() + "\n"
						+ outBuffer.toString();
				
				throw new UpdateException(message);
			}
		}
	}
	
	/**
	 * Overwrites the file with the new time in the same decimal format getOrCreateNextUpdateDate
	 * parses; a write failure is only printed, so the next run reads whatever value was there
	 * before.
	 */
	private void setNextUpdateDate(String currentDir, String appName, long newNextUpdateDate) {

		File nextUpdateFile = new File(currentDir + File.separator + appName + FILE_EXT_NEXTUPDATE);

		try {
			FileWriter writer = new FileWriter(nextUpdateFile);
			writer.write(Long.toString(newNextUpdateDate));
			writer.close();
		} catch (IOException e) {
			System.out.println("Can't write [" + nextUpdateFile + "] -> " + e.toString());
		}	
	}			
}
