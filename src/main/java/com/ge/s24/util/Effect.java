/*
 * Plays short raw sound resources with a new MediaPlayer for each call, only when the ringer is in
 * normal mode. Each player is released when its playback completes.
 */
package com.ge.s24.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.ge.s24.R;
import com.mc.framework.McApplication;

public class Effect
{
    /**
     * Only this variant swallows IllegalStateException from playback; beep2 and warn let it
     * propagate.
     */
    public static void beep1()
    {
        try
        {
            playSound(R.raw.beep1);
        }
        catch (IllegalStateException ex)
        {
        }
    }

    private static void playSound(int soundId)
    {
        // play this sound only if the ringer mode is set to NORMAL
        AudioManager audioManager = (AudioManager) McApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);

        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
        {
            MediaPlayer mp = MediaPlayer.create(McApplication.getAppContext(), soundId);
            // create returns null if the player could not be created
            if (mp != null)
            {
                // Releasing on completion frees the player's native resources; the local variable
                // is the only reference the code keeps.
                mp.setOnCompletionListener(new OnCompletionListener()
                {
                    public void onCompletion(MediaPlayer mp)
                    {
                        mp.release();
                    }
                });
                mp.start();
            }
        }
    }

    public static void beep2()
    {
        playSound(R.raw.beep2);
    }

    public static void warn()
    {
        playSound(R.raw.warn);
    }
}
