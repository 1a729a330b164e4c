package app.ui;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/** Sets the device used for communication audio. */
public abstract class AudioRouting {

    /**
     * The boolean result of setCommunicationDevice is discarded; the call needs API level 31.
     */
    public static void applyCommunicationDevice(AudioManager manager, AudioDeviceInfo device) {
        manager.setCommunicationDevice(device);
    }
}
