package app.ui;

/**
 * The visual features of one stretch of played audio, from frame start to frame end.
 */
public final class PlaybackChunk {
    public final long start;
    public final long end;
    public final float level;
    public final float shape0;
    public final float shape1;
    public final float shape2;

    public PlaybackChunk(long start, long end, float level, float shape0, float shape1, float shape2) {
        this.start = start;
        this.end = end;
        this.level = level;
        this.shape0 = shape0;
        this.shape1 = shape1;
        this.shape2 = shape2;
    }
}
