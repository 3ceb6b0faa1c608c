package metrics;

import java.util.Map;

// Счётчики потерянных событий по источнику и причине за окно window[0]..window[1] (мс).
public final class ClientMetrics {
    public final long[] window;
    public final Map<String, Map<DropReason, Long>> dropped;

    public ClientMetrics(long[] window, Map<String, Map<DropReason, Long>> dropped) {
        this.window = window; this.dropped = dropped;
    }
}
