/*
 * Performs a self-update in four steps: download, lock check, install, then record the new
 * version. It shows a progress window, reads the local version and the remote update
 * configuration, and downloads each needed file to a timestamped temporary name beside its target.
 * downloadFiles records each finished download in downloadedFilesMap (temporary to final file).
 * installFiles reads that map, backs up existing files with a ".bck" timestamp suffix, then
 * renames the temporary files into place. run fixes the order, and any UpdateException ends the
 * process with status 1 before installing or 2 during it. interrupt forwards to the active
 * Downloader, if there is one.
 */
package update.updater;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

import update.DownloadException;
import update.Downloader;
import update.UpdateAvailableFile;
import update.UpdateCommon;
import update.UpdateException;
import update.UpdateInformations;

public class Updater extends UpdateCommon
{
  /**
   * Receives every status message and is set only by displayProgressHandler, so that method must
   * run before downloadFiles or getFileSize.
   */
  private UpdateProgressHandler runningProgressHandler;
  private UpdateProgressFrame progressFrame;
  /**
   * Set just before the download loop and cleared after the last file, so interrupt reaches it
   * only while downloadFiles is fetching files.
   */
  private Downloader running_downloader;
  /**
   * Maps each temporary download File to its canonical destination File; filled by downloadFiles
   * and consumed by installFiles.
   */
  private HashMap downloadedFilesMap=new HashMap();
  /**
   * Records backup file to original file for each installed file renamed in step 2 of
   * installFiles.
   */
  private HashMap renamedFilesMap=new HashMap();

  public Updater()
  {
    super();
    running_downloader=null;
  }

  /**
   * Build timestamp for backuping old files/download temporary files
   * @return String
   */
  private String buildTimestamp()
  {
    // Builds day_month_year_HHhMMmSS with no zero padding, so nine seconds appears as "9" rather
    // than "09". Two calls within the same second give the same string.
    Calendar current_time = Calendar.getInstance();
    int second = current_time.get(Calendar.SECOND);
    int minute = current_time.get(Calendar.MINUTE);
    int heure = current_time.get(Calendar.HOUR_OF_DAY);
    int jour_mois = current_time.get(Calendar.DATE);
    int mois = current_time.get(Calendar.MONTH);
    int annee = current_time.get(Calendar.YEAR);

    StringBuffer buffer=new StringBuffer();

    buffer.append(Integer.toString(jour_mois));
    buffer.append("_");
    // Calendar.MONTH counts from zero, so January becomes 1.
    buffer.append(Integer.toString(mois+1));
    buffer.append("_");
    buffer.append(Integer.toString(annee));
    buffer.append("_");

    buffer.append(Integer.toString(heure));
    buffer.append("h");
    buffer.append(Integer.toString(minute));
    buffer.append("m");
    buffer.append(Integer.toString(second));

    return buffer.toString();
  }

  /**
   *
   * @param lockfile_str String
   * @throws UpdateException
   */
  private void checkLock(String lockfile_str) throws UpdateException
  {
    File lockfile=new File(lockfile_str);

    // A missing lock file is taken to mean the application is closed, and no dialog is shown.
    if (!lockfile.exists())
    {
      return;
    }

    // Ask the user whether to abort or continue anyway
    String msg="Warning : Update has detected a lock file :\n"+
               "  "+lockfile_str+"\n\n"+
               "To update you MUST close the running application !!\n"+
               "If you are sure the application is closed you can continue update process.\n"+
               "Trying to update a running application may result in corruption of\n"+
               "installed version !\n\n"+
               "Do you want to ABORT update process ?";

    int selected_option=JOptionPane.showConfirmDialog(progressFrame,
                                                msg,
                                                "Update error",
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.WARNING_MESSAGE);
    // Only an explicit No continues. Yes, and closing the dialog (which falls to default), both
    // abort the update.
    switch (selected_option)
    {
      case JOptionPane.CANCEL_OPTION:
      case JOptionPane.YES_OPTION:
        throw  new UpdateException("Interrupted");

      case JOptionPane.NO_OPTION:
        // Continue anyway
        break;
      default:
        throw new UpdateException("Interrupted");
    }
  }

  private void displayProgressHandler()
  {
    // The same frame is both the visible window and the progress handler, and it is given this
    // Updater.
    progressFrame=new UpdateProgressFrame();
    progressFrame.setUpdater(this);
    runningProgressHandler=progressFrame;
    progressFrame.setVisible(true);
  }

  /**
   *
   * @param init_path String
   * @param app_name String
   * @param updateconf_file_url URL
   * @return int
   * @throws UpdateException
   */
  private int downloadFiles(String init_path,String app_name,URL updateconf_file_url) throws UpdateException
  {
    runningProgressHandler.message("Get local version :");
    int local_version=getLocalCurrentVersion(init_path, app_name);
    runningProgressHandler.message("  -> "+local_version);

    runningProgressHandler.message("Get update informations :");
    UpdateInformations update_infos=getUpdateInformations(updateconf_file_url);
    int new_version=update_infos.getLastVersion();
    // The list depends on local_version, so an up-to-date install can yield zero files and the
    // loops below do nothing.
    UpdateAvailableFile[] files_to_download=update_infos.getFilesToDownload(updateconf_file_url, local_version);

    runningProgressHandler.message(""+files_to_download.length+" files to download");

    runningProgressHandler.message("Get length of download : ");

    // The total is the sum of each file's content length. Every URL is queried here and again for
    // the per-file size passed to download.
    long bytesToDownload=0;
    for (int i = 0; i < files_to_download.length; i++)
    {
      bytesToDownload+=getFileSize(files_to_download[i].getURL());
    }

    runningProgressHandler.setBytesToDownload(bytesToDownload);


    String timestamp=buildTimestamp();

    runningProgressHandler.message("Old files will be renamed by appending ["+"."+timestamp+"]");

    running_downloader=new Downloader(progressFrame);

    File base_dir=null;
    try
    {
      // The base directory is made canonical so that it has the same resolved form as each
      // canonical destination compared at 178.
      base_dir = new File(init_path, ".").getCanonicalFile();
    }
    catch (IOException ex)
    {
      throw new UpdateException("Can't determine canonical path of ["+init_path+"] !");
    }

    for (int i = 0; i < files_to_download.length; i++)
    {
      File dest_file=new File(init_path,files_to_download[i].getFilePath());
      try
      {
        dest_file = dest_file.getCanonicalFile();
      }
      catch (IOException ex)
      {
        throw new UpdateException("Can't download ["+dest_file+"] : can't determine canonical path !");
      }

      // After canonicalisation a path such as "../other/x.jar" resolves outside base_dir and is
      // rejected before anything is written.
      if (!isInsideDirectory(base_dir, dest_file))
      {
        throw new UpdateException("Can't download ["+dest_file+"] : file is outside of ["+base_dir+"] !");
      }


      File tmp_dest_file=null;
      try
      {
        // A destination such as lib/a.jar downloads to lib/a.jar.dwl<timestamp> in the same
        // directory, so the later rename never crosses directories.
        tmp_dest_file = new File(dest_file.getCanonicalPath()+ ".dwl"+timestamp);
      }
      catch (IOException ex1)
      {
        throw new UpdateException("Can't download ["+dest_file+"] : can't determine canonical path for temporary download file !");
      }


      // An existing temporary file is never overwritten; the update aborts instead.
      if (tmp_dest_file.exists())
      {
        throw new UpdateException("Can't download ["+dest_file+"] : file ["+tmp_dest_file+"] already exist !");
      }

      // Download file
      runningProgressHandler.message("Downloading ["+files_to_download[i].getURL()+"]");

      try
      {
        running_downloader.download(files_to_download[i].getURL(),
                                    tmp_dest_file,
                                    getFileSize(files_to_download[i].getURL()));
      }
      catch (DownloadException ex2)
      {
        throw  new UpdateException("Can't download ["+files_to_download[i].getURL()+"]"+" -> "+ex2.getMessage());
      }

      // A file is recorded only after its download returns without error.
      downloadedFilesMap.put(tmp_dest_file,dest_file);
    }

    running_downloader=null;

    return  new_version;
  }

  /**
   * Tell whether a canonical file lies below a canonical directory
   * @param dir File
   * @param file File
   * @return boolean
   */
  private boolean isInsideDirectory(File dir, File file)
  {
    String dir_path=dir.getPath();
    // Ending the prefix with a separator stops /opt/app from matching /opt/app2/x, since
    // "/opt/app/" is not a prefix of it. A file equal to the directory itself returns false.
    if (!dir_path.endsWith(File.separator))
    {
      dir_path+=File.separator;
    }
    return file.getPath().startsWith(dir_path);
  }

  /**
   *
   * @param dwl_url URL
   * @return long
   * @throws UpdateException
   */
  private long getFileSize(URL dwl_url) throws UpdateException
  {
    URLConnection conn=null;

    try
    {
      runningProgressHandler.message("  "+dwl_url);
      conn=dwl_url.openConnection();
      runningProgressHandler.message("  -> content length : "+conn.getContentLength());
      // getContentLength connects if needed and returns -1 when the server sends no length.
      return  conn.getContentLength();
    }
    catch (IOException e)
    {
      throw new UpdateException("Can't get size of ["+dwl_url+"] -> "+e.toString());
    }
  }

  /**
   * First backup old files && install new
   */
  private void installFiles() throws UpdateException
  {
    // This timestamp is taken separately from the download one, so the backup and temporary
    // suffixes can differ.
    String timestamp=buildTimestamp();

    // 1/ Check write permission on file
    runningProgressHandler.message("Prepare backup originals file names, check write permission");
    HashMap file_to_bck=new HashMap();

    Iterator it=downloadedFilesMap.keySet().iterator();
    while (it.hasNext())
    {
      File tmp_download=(File)it.next();
      File final_file=(File)downloadedFilesMap.get(tmp_download);
      // A new file with no installed counterpart needs no backup; it is only moved into place in
      // step 3.
      if (!final_file.exists())
      {
        continue;
      }

      File backup_file=new File(final_file.toString()+".bck"+timestamp);
      // An existing backup is never overwritten.
      if (backup_file.exists())
      {
        throw new UpdateException("Can't backup ["+final_file+"] : "+backup_file.toString()+" exist");
      }

      file_to_bck.put(final_file,backup_file);

      if (!final_file.canWrite())
      {
        throw new UpdateException("Can't rename ["+final_file+"] (rights)");
      }

      // Check lock
      if (!final_file.renameTo(final_file))
      {
        throw new UpdateException("Can't rename ["+final_file+"] (lock)");
      }
    }

    // 2/ Rename currently installed files
    it=file_to_bck.keySet().iterator();
    while (it.hasNext())
    {
      File final_file=(File)it.next();
      File backup_file=(File)file_to_bck.get(final_file);

      // If a rename fails partway, files already renamed stay under their backup names when the
      // exception propagates.
      boolean res=final_file.renameTo(backup_file);
      if (!res)
      {
        throw new UpdateException("Can't rename ["+final_file+"] into ["+backup_file+"]");
      }

      runningProgressHandler.message("Renamed ["+final_file+"] into ["+backup_file+"]");
      renamedFilesMap.put(backup_file,final_file);

    }

    // 3/ Rename temp files to final names
    it=downloadedFilesMap.keySet().iterator();
    while (it.hasNext())
    {
      File tmp_download=(File)it.next();
      File final_file=(File)downloadedFilesMap.get(tmp_download);

      // HashMap order is unspecified, so files are moved in no fixed sequence.
      boolean res=tmp_download.renameTo(final_file);
      if (!res)
      {
        throw new UpdateException("Can't rename ["+tmp_download+"] into ["+final_file+"]");
      }

      runningProgressHandler.message("Renamed ["+tmp_download+"] into ["+final_file+"]");
    }
  }

  public void interrupt()
  {
    // The downloader is null before downloads start and after they finish, in which case this does
    // nothing.
    if (running_downloader!=null)
    {
      running_downloader.interrupt();
    }
  }

  private void launchNewVersion()
  {

  }

  public static void main(String[] args)
  {
    Updater updater=new Updater();
    String init_path=null;
    String app_name=null;
    String conf_file=null;
    String lockfile=null;

    // The arguments are the install path, application name, update configuration URL and lock file
    // path. With fewer than four, the process exits with status 1.
    if (args.length<4) // Not waiting for runtime arguments
    {
      System.out.println("Missing arguments for Updater !");
      System.exit(1);
    }

    init_path=args[0];
    app_name=args[1];
    conf_file=args[2];
    lockfile=args[3];

    // Extract arguments for app
    String[] appargs=new String[args.length-4];

    // Everything from index 4 on is passed through. For example, six arguments give appargs of
    // length 2.
    for (int i = 4; i < args.length; i++)
    {
      appargs[i - 4] = args[i];
    }

    System.out.println("Updater started");

    updater.run(init_path, app_name, conf_file, lockfile,appargs);
  }

  /**
   *
   * @param init_path String
   * @param app_name String
   * @param conf_file String
   */
  private void run(String init_path,String app_name,String conf_file,String lockfile,String[] appargs)
  {
    // -1 remains only when downloadFiles fails, and in that case the process exits before the
    // value is used.
    int new_version=-1;

    displayProgressHandler();

    try
    {
      // Build update configuration file URL
      URL updateconf_file_url = null;
      try
      {
        // conf_file must be a complete URL string. A plain file path fails here with
        // MalformedURLException.
        updateconf_file_url = new URL(conf_file);
      }
      catch (MalformedURLException ex1)
      {
        throw new UpdateException("Can't build update folder URL");
      }

      runningProgressHandler.message("Download files");
      new_version=downloadFiles(init_path, app_name,updateconf_file_url);

      runningProgressHandler.message("Check if application is running");
      // The lock is checked only after all downloads. The application may therefore run during
      // downloading but must be closed before installed files are touched.
      checkLock(lockfile);
    }
    catch (UpdateException ex)
    {
      JOptionPane.showMessageDialog(progressFrame, ex.getMessage(),"Update aborted",
            JOptionPane.ERROR_MESSAGE);
      System.out.println(ex.getMessage());
      // Status 1 means no installed file was renamed, although temporary downloads may remain on
      // disk.
      System.exit(1);
    }


    try
    {
      // 2: Install files
      runningProgressHandler.message("Install downloaded files");
      installFiles();

      // 3: Set version of updated app
      setLocalCurrentVersion(init_path, app_name, new_version);
    }
    catch (UpdateException ex1)
    {
      JOptionPane.showMessageDialog(progressFrame, ex1.getMessage(),"Update failed !!!",
            JOptionPane.ERROR_MESSAGE);
      System.out.println("!!!!" + ex1.getMessage());
      // Status 2 means installation began and may have renamed some files.
      System.exit(2);
    }

    runningProgressHandler.terminated(".");

    String msg="Update successfully achieved.\n\nYou can launch the new version now";
    JOptionPane.showMessageDialog(progressFrame, msg,"Update",
          JOptionPane.INFORMATION_MESSAGE);

    launchNewVersion();

    System.exit(0);
  }


}
