/*
 * Confirmation handler that always returns a zero delay, which the handler contract reads as
 * "update now".
 */
package update.starter;

import update.UpdateInformations;

/**
 * Updates at once, without asking.
 */
public class UpdateConfirmAlways implements UpdateConfirmHandler {

	public long updateWhen(UpdateInformations updateInfos, int localCurrentVersion) {
		return 0;
	}
}
