/*
 * Adds counts of dropped events per log source and reason.
 */
package store;

import metrics.DropReason;

public interface MetricsStore {
    void recordDropped(long count, DropReason reason, String logSource);
}
