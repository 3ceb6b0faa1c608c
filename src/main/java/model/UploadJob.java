/*
 * Carries the MetricsStore that an upload works on.
 */
package model;

import store.MetricsStore;

public class UploadJob {
    public final MetricsStore store;

    public UploadJob(MetricsStore store) { this.store = store; }
}
