package update.starter;

import update.UpdateException;
import update.UpdateInformations;

/**
 * Asks whether an available update is installed now or later.
 * Implementations are built by UpdateStarter through their public no-argument constructor.
 */
public interface UpdateConfirmHandler {

	/**
	 * @param updateInfos the available update
	 * @param localCurrentVersion the installed version
	 * @return the milliseconds to wait before the next check, 0 or less to update now
	 * @throws UpdateException when the question can't be asked
	 */
	long updateWhen(UpdateInformations updateInfos, int localCurrentVersion) throws UpdateException;
}
