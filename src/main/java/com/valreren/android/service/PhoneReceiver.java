/*
 * Reacts to a broadcast by attaching a call-state listener to the telephony service, and that
 * listener stops any playing audio when a call rings or is answered. The static field holds the
 * listener so that later broadcasts skip registration. Nothing resumes playback when the call
 * returns to idle.
 */
package com.valreren.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.valreren.android.library.audio.AudioController;
import com.valreren.android.library.debug.DebugLog;

/**
 * The first broadcast registers a single call-state listener, kept for the life of the process.
 */
public class PhoneReceiver extends BroadcastReceiver {

    private static CustomPhoneStateListener sPhoneListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DebugLog.isInDebugMode())
            DebugLog.v(" +++ onReceive(" + context + ", " + intent + ") --- ");

        // If the telephony service is missing or listen throws, the exception is logged and
        // sPhoneListener stays null, so the next broadcast tries again.
        try {
            TelephonyManager phone = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (sPhoneListener == null) {
                CustomPhoneStateListener phoneListener = new CustomPhoneStateListener();
                phone.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                sPhoneListener = phoneListener;
            }
        } catch (Exception e) {
            DebugLog.ex("Device is not a phone", e);
        }
    }

    public static class CustomPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (DebugLog.isInDebugMode())
                DebugLog.v(" +++ onCallStateChanged(" + state + ", " + incomingNumber + ") --- ");

            switch (state) {

                // Ringing and off-hook share one branch, and the shared AudioController is told to
                // stop only when it exists and reports that it is playing.
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    AudioController audioController = AudioController.getInstance();

                    if (audioController != null && audioController.isPlaying())
                        audioController.stopAudio();

                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                default:
                    break;
            }
        }
    }
}
