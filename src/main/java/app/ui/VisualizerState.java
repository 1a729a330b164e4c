package app.ui;

/** State carried from one visualizer frame to the next. */
public final class VisualizerState {
    /**
     * Both buffers are allocated once, with 512 entries each, and reused every frame.
     */
    public final float[] spectrum = new float[512];
    public final float[] waveform = new float[512];
    public float floorDb = -26.0F;
    public float rms;
    public float peakLevel;
    public float gain;
}
