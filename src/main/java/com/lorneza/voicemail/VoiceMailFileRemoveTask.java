/*
 * Cleanup task that logs, then removes old voice mail through VoiceMailService for both values of
 * its flag. It then removes old pictures through IMPictureService from the send, receive, big,
 * bubble and bubble-pressed folders, one call after another on the running thread.
 */
package com.lorneza.voicemail;

import com.lorneza.im.IMPictureService;
import com.lorneza.protobase.ProtoLog;

public class VoiceMailFileRemoveTask implements Runnable {
	@Override
	public void run() {
		ProtoLog.log("VoiceMailFileRemoveTask.run, remove voice mail and im picture from system");
		// Calling with true and then false covers both cases the flag selects.
		VoiceMailService.getInstance().removeOldVoiceMail(true);
		VoiceMailService.getInstance().removeOldVoiceMail(false);
        IMPictureService.getInstance().removeOldPicture(IMPictureService.FOLDER_TYPE_SEND);
        IMPictureService.getInstance().removeOldPicture(IMPictureService.FOLDER_TYPE_RECV);
        IMPictureService.getInstance().removeOldPicture(IMPictureService.FOLDER_TYPE_BIG);
        IMPictureService.getInstance().removeOldPicture(IMPictureService.FOLDER_TYPE_BUBBLE);
        IMPictureService.getInstance().removeOldPicture(IMPictureService.FOLDER_TYPE_BUBBLE_PRESSED);
	}
}
