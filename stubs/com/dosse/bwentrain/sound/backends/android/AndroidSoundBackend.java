/**
 * Stand-in (stubs/) for the bwentrain library's AndroidSoundBackend: a 16-bit PCM output that
 * streams interleaved samples to an android.media.AudioTrack (media usage, MODE_STREAM).
 * The AudioTrack is created by open() and stopped and released by close(); after close() the
 * backend can be opened again. Writes before open() or after close() are dropped.
 */
package com.dosse.bwentrain.sound.backends.android;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

public class AndroidSoundBackend {

    private static final String TAG = "AndroidSoundBackend";
    /** Buffer used when AudioTrack.getMinBufferSize reports an error. */
    private static final int FALLBACK_FRAMES = 4096;

    private final float sampleRate;
    private final int channels;
    private volatile AudioTrack track;
    private float volume = 1f;

    /** @param channels 1 (mono) or 2 (stereo, interleaved L R) */
    public AndroidSoundBackend(float sampleRate, int channels) {
        if (!(sampleRate > 0) || Float.isInfinite(sampleRate)) {
            throw new IllegalArgumentException("sample rate must be > 0, got " + sampleRate);
        }
        if (channels != 1 && channels != 2) {
            throw new IllegalArgumentException("channels must be 1 or 2, got " + channels);
        }
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    public float getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /** Creates the AudioTrack (no-op if already open). */
    @SuppressWarnings("deprecation")
    public synchronized void open() {
        if (track != null) {
            return;
        }
        int rate = Math.round(sampleRate);
        int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        int bufferBytes = AudioTrack.getMinBufferSize(rate, channelMask, encoding);
        int fallbackBytes = FALLBACK_FRAMES * channels * 2;
        if (bufferBytes <= 0) {
            bufferBytes = fallbackBytes;
        }
        AudioTrack t;
        if (Build.VERSION.SDK_INT >= 23) {
            t = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(rate)
                            .setChannelMask(channelMask)
                            .setEncoding(encoding)
                            .build())
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .setBufferSizeInBytes(bufferBytes)
                    .build();
        } else {
            t = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelMask, encoding,
                    bufferBytes, AudioTrack.MODE_STREAM);
        }
        applyVolume(t, volume);
        track = t;
    }

    public synchronized void play() {
        AudioTrack t = track;
        if (t != null && t.getState() == AudioTrack.STATE_INITIALIZED) {
            t.play();
        }
    }

    public synchronized void pause() {
        AudioTrack t = track;
        if (t != null && t.getState() == AudioTrack.STATE_INITIALIZED) {
            t.pause();
        }
    }

    /** Stops and releases the AudioTrack. */
    public synchronized void close() {
        AudioTrack t = track;
        track = null;
        if (t == null) {
            return;
        }
        try {
            if (t.getState() == AudioTrack.STATE_INITIALIZED) {
                t.stop();
            }
        } catch (IllegalStateException e) {
            Log.w(TAG, "stop failed", e);
        }
        t.release();
    }

    /**
     * Writes frames * channels interleaved samples from the start of samples. May block while the
     * AudioTrack buffer is full. Not synchronized, so pause()/close() from another thread are not
     * held up by a blocked write.
     */
    public void write(short[] samples, int frames) {
        int count = frames * channels;
        if (frames < 0 || count > samples.length) {
            throw new IllegalArgumentException("bad frame count " + frames + " for " + samples.length + " samples");
        }
        AudioTrack t = track;
        if (t == null) {
            return;
        }
        int off = 0;
        while (off < count) {
            int n = t.write(samples, off, count - off);
            if (n <= 0) {
                if (n < 0) {
                    Log.w(TAG, "AudioTrack.write returned " + n);
                }
                return;
            }
            off += n;
        }
    }

    /** Output gain 0..1 applied by the AudioTrack (kept across open/close). */
    public synchronized void setVolume(float v) {
        volume = Float.isNaN(v) ? 0f : Math.max(0f, Math.min(1f, v));
        AudioTrack t = track;
        if (t != null) {
            applyVolume(t, volume);
        }
    }

    @SuppressWarnings("deprecation")
    private static void applyVolume(AudioTrack t, float v) {
        if (Build.VERSION.SDK_INT >= 21) {
            t.setVolume(v);
        } else {
            t.setStereoVolume(v, v);
        }
    }
}
