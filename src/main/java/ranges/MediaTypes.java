package ranges;

public final class MediaTypes extends ranges.RangeUtils {
}
