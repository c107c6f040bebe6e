package com.torvinor.support.basewebview

import android.content.Context
import android.media.AudioManager
import com.torvinor.openapi.ComboApplication

/**
 * The volume that web pages play at: a percentage of the music stream's range, which web pages'
 * sound plays on.
 */
object WebViewVolume {

    fun setWebViewVolume(volume: Int) {
        val audio = ComboApplication.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0)
    }
}
