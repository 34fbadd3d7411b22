package update.starter;

import java.net.URL;

import update.UpdateException;

/**
 * Launches a delayed update command that checks for an eventual update,
 * and starts it, in a separate thread.
 */
public class UpdateThreadedStarter {
	
	private UpdateStarter updateStarter;
	private Runnable appShutdownImpl;
	private String appName;
	private String[] appArgs;
	private URL updateFolderUrl;
	
	/**
	 * Constructor.
	 * @param appShutdownImpl A Runnable implementation to be run by the update starter
	 * in order to ask the application owning the LiveUpdate to stop.
	 */
	public UpdateThreadedStarter(Runnable appShutdownImpl) {
		updateStarter = new UpdateStarter(UpdateConfirmDialog.class); // GUI mode (with "Are you sure?" dialog)
		this.appShutdownImpl = appShutdownImpl;
	}

	/**
	 * Check that an update is available and sets things for a following update operation.
	 * @param appName The name of the application.
	 * @param appArgs The arguments for the relaunch.
	 * @param updateFolderUrl The url of the folder containing the updates.
	 * @param delayNbSeconds The number of seconds to wait before checking.
	 */
	public void delayedCheckUpdate(String appName, String[] appArgs, URL updateFolderUrl, int delayNbSeconds) {
		this.appName = appName;
		this.appArgs = appArgs;
		this.updateFolderUrl = updateFolderUrl;
		// Fields are set before start(), so the new thread sees these values. A second call
		// overwrites the values that any earlier thread, possibly still sleeping, will read.
		DelayedLiveUpdateThread thread = new DelayedLiveUpdateThread(delayNbSeconds);
		thread.start();
	}
	
	private class DelayedLiveUpdateThread extends Thread {
		private final int delayNbSeconds;
		private int result;
		private UpdateException updateException;
		public DelayedLiveUpdateThread(int delayNbSeconds) {
			this.delayNbSeconds = delayNbSeconds;
			setName("DelayedLiveUpdateThread");
			// As a daemon, a pending check does not keep the JVM alive once the application's
			// other threads end.
			setDaemon(true);
		}
		@Override
		public void run() {
			try {
				// The 1000L makes this a long multiplication, so large delays do not overflow int.
				Thread.sleep(delayNbSeconds * 1000L); // wait for N seconds
				int action = updateStarter.checkUpdate(appName, appArgs, false, updateFolderUrl);
				switch(action) {
					case UpdateStarter.NO_UPDATE_NEEDED:
						System.out.println("LiveUpdate: no update needed");
						break;
					case UpdateStarter.UPDATE_STARTED:
						System.out.println("LiveUpdate: update started");
						// The owner's shutdown code runs before exit(0), which ends the whole JVM
						// even from this daemon thread. The break after it is never reached.
						if(appShutdownImpl!=null)
							appShutdownImpl.run();
						System.exit(0);
						break;
					case UpdateStarter.WAIT:
						System.out.println("LiveUpdate: no update this time");
						break;
					default:
						System.out.println("LiveUpdate: unexpected action : "+action);
						break;
				}
			} catch (UpdateException e) {
				System.out.println("LiveUpdate: error : "+e.getMessage());
			} catch (InterruptedException e) {
				// nothing
			}
		}
		public int getResult() {
			return result;
		}
		public UpdateException getUpdateException() {
			return updateException;
		}
		
	}

}
