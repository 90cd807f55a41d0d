/**
 * Stand-in (stubs/) for the bwentrain library's IsochronicRenderer: renders a Preset as isochronic
 * tones and streams them to an AndroidSoundBackend from a daemon thread.
 *
 * Each track is a sine at its carrier frequency gated by a pulse at the track's current
 * entrainment frequency: during the first half of each pulse period the gate is a raised-cosine
 * bump (sin^2, smooth on and off), during the second half it is silent (~50% duty). Tracks are
 * averaged, scaled by track volume and renderer volume, and written as 16-bit PCM in blocks of
 * 1024 frames (the same signal on every backend channel). The thread paces itself to wall-clock
 * time (it stays at most ~100 ms ahead of real time), so it never spins even when
 * AudioTrack.write returns at once (as under Robolectric).
 *
 * loops: -1 loops forever; n >= 0 plays the preset n + 1 times, after which playback pauses by
 * itself with the position back at 0 (play() starts it again from the beginning).
 * After stopPlaying() the renderer is finished: play() does nothing and isPlaying() is false.
 * Volume is applied by scaling samples; the backend's own volume is left alone.
 */
package com.dosse.bwentrain.renderers.isochronic;

import com.dosse.bwentrain.core.Preset;
import com.dosse.bwentrain.sound.backends.android.AndroidSoundBackend;

import android.util.Log;

public class IsochronicRenderer {

    private static final String TAG = "IsochronicRenderer";
    private static final int BLOCK_FRAMES = 1024;
    /** How far rendering may run ahead of wall-clock time before the thread sleeps. */
    private static final double MAX_AHEAD_SECONDS = 0.1;
    private static final double TWO_PI = 2 * Math.PI;

    private final Preset preset;
    private final AndroidSoundBackend backend;
    private final int loops;
    private final float length;
    private final Object lock = new Object();

    // guarded by lock (volatile for the unsynchronized getters)
    private volatile boolean playing;
    private volatile boolean stopped;
    private volatile float position;
    private volatile float volume = 1f;
    private Thread thread;
    private int seekCount;        // bumped by setPosition, so the render thread drops its own position update
    private int loopsDone;
    private long paceStartNanos;  // wall clock at play()/resume
    private long paceFrames;      // frames written since then

    // render-thread state: phases of carrier and pulse per track, in cycles [0,1)
    private double[] carrierPhase = new double[0];
    private double[] pulsePhase = new double[0];

    /** @param loops -1 = loop forever; n >= 0 = play n + 1 times, then pause at the start */
    public IsochronicRenderer(Preset preset, AndroidSoundBackend backend, int loops) {
        if (preset == null || backend == null) {
            throw new IllegalArgumentException("preset and backend are required");
        }
        if (loops < -1) {
            throw new IllegalArgumentException("loops must be -1 or >= 0, got " + loops);
        }
        this.preset = preset;
        this.backend = backend;
        this.loops = loops;
        this.length = preset.getLength();
    }

    /** Starts playing (opening the backend and starting the render thread the first time) or resumes. */
    public void play() {
        synchronized (lock) {
            if (stopped || playing) {
                return;
            }
            if (thread == null) {
                backend.open();
                thread = new Thread(this::renderLoop, "IsochronicRenderer");
                thread.setDaemon(true);
                thread.start();
            }
            backend.play();
            paceStartNanos = System.nanoTime();
            paceFrames = 0;
            playing = true;
            lock.notifyAll();
        }
    }

    /** Stops writing (the render thread waits) and pauses the backend; play() resumes. */
    public void pause() {
        synchronized (lock) {
            if (stopped || !playing) {
                return;
            }
            playing = false;
            backend.pause();
            lock.notifyAll();
        }
    }

    /** Ends the render thread and closes the backend. The renderer cannot play afterwards. */
    public void stopPlaying() {
        Thread t;
        synchronized (lock) {
            if (stopped) {
                return;
            }
            stopped = true;
            playing = false;
            t = thread;
            thread = null;
            lock.notifyAll();
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        backend.close();
    }

    public boolean isPlaying() {
        return playing && !stopped;
    }

    /** Jumps to the given time in seconds, clamped to 0..getLength(). */
    public void setPosition(float seconds) {
        float p = Float.isNaN(seconds) ? 0f : Math.max(0f, Math.min(length, seconds));
        synchronized (lock) {
            position = p;
            seekCount++;
        }
    }

    /** Current time in seconds within the preset (0..getLength()). */
    public float getPosition() {
        return position;
    }

    /** Length of one pass of the preset in seconds. */
    public float getLength() {
        return length;
    }

    /** Output volume 0..1 (clamped), applied to the rendered samples. */
    public void setVolume(float v) {
        volume = Float.isNaN(v) ? 0f : Math.max(0f, Math.min(1f, v));
    }

    private void renderLoop() {
        int channels = backend.getChannels();
        float sampleRate = backend.getSampleRate();
        short[] buf = new short[BLOCK_FRAMES * channels];
        try {
            while (true) {
                float start;
                int seek;
                synchronized (lock) {
                    while (!stopped && !playing) {
                        lock.wait();
                    }
                    if (stopped) {
                        return;
                    }
                    start = position;
                    seek = seekCount;
                }
                // Render up to the end of the current pass.
                int frames = (int) Math.min(BLOCK_FRAMES,
                        Math.max(0, Math.ceil((length - start) * (double) sampleRate)));
                render(buf, frames, channels, start, sampleRate);
                if (frames > 0) {
                    backend.write(buf, frames);
                }
                long waitMillis = 0;
                synchronized (lock) {
                    if (seekCount == seek) {
                        float next = start + frames / sampleRate;
                        if (next >= length) {
                            next = 0f;
                            if (loops >= 0 && ++loopsDone > loops) {
                                loopsDone = 0;
                                if (playing) {
                                    playing = false;
                                    backend.pause();
                                }
                            }
                        }
                        position = next;
                    }
                    if (playing) {
                        paceFrames += frames;
                        double ahead = paceFrames / (double) sampleRate
                                - (System.nanoTime() - paceStartNanos) / 1e9;
                        if (ahead > MAX_AHEAD_SECONDS) {
                            waitMillis = (long) Math.ceil((ahead - MAX_AHEAD_SECONDS) * 1000);
                        } else if (ahead < -0.5) {
                            // Fell far behind (e.g. the process was suspended): restart pacing instead of racing.
                            paceStartNanos = System.nanoTime();
                            paceFrames = 0;
                        }
                    }
                    // Sleep on the lock so pause/stop wake the thread at once.
                    long deadline = System.nanoTime() + waitMillis * 1_000_000L;
                    while (waitMillis > 0 && playing && !stopped) {
                        lock.wait(waitMillis);
                        waitMillis = (deadline - System.nanoTime()) / 1_000_000L;
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "render thread interrupted", e);
        } catch (RuntimeException e) {
            Log.e(TAG, "render thread failed", e);
            synchronized (lock) {
                playing = false;
            }
        }
    }

    /** Fills frames * channels samples of buf for the time starting at start seconds. */
    private void render(short[] buf, int frames, int channels, float start, float sampleRate) {
        int tracks = preset.getTrackCount();
        if (carrierPhase.length != tracks) {
            carrierPhase = new double[tracks];
            pulsePhase = new double[tracks];
        }
        // Per-block parameters (1024 frames is ~21 ms, fine for slowly changing entrainment).
        double[] carrierStep = new double[tracks];
        double[] pulseStep = new double[tracks];
        double[] gain = new double[tracks];
        float mid = start + frames / (2f * sampleRate);
        for (int k = 0; k < tracks; k++) {
            carrierStep[k] = preset.getCarrierFrequency(k) / sampleRate;
            pulseStep[k] = preset.getEntrainmentFrequency(k, mid) / sampleRate;
            gain[k] = preset.getTrackVolume(k) / (double) tracks;
        }
        double master = volume;
        for (int i = 0; i < frames; i++) {
            double sum = 0;
            for (int k = 0; k < tracks; k++) {
                double p = pulsePhase[k];
                double gate = 0;
                if (p < 0.5) {
                    double s = Math.sin(TWO_PI * p);  // 0 -> 1 -> 0 over the first half period
                    gate = s * s;
                }
                sum += gain[k] * gate * Math.sin(TWO_PI * carrierPhase[k]);
                carrierPhase[k] = frac(carrierPhase[k] + carrierStep[k]);
                pulsePhase[k] = frac(p + pulseStep[k]);
            }
            double v = Math.max(-1.0, Math.min(1.0, sum * master));
            short s = (short) Math.round(v * Short.MAX_VALUE);
            for (int c = 0; c < channels; c++) {
                buf[i * channels + c] = s;
            }
        }
    }

    private static double frac(double x) {
        return x - Math.floor(x);
    }
}
