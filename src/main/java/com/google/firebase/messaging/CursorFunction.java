package com.google.firebase.messaging;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import metrics.ClientMetrics;
import metrics.DropReason;

import store.SqlEventStore;

// Функция над курсором; kind 5 собирает метрики из строк log_event_dropped.
public class CursorFunction implements Function<Cursor, Object> {
    public final SqlEventStore store;
    public final HashMap<String, Map<DropReason, Long>> map;
    public final Holder builder;
    public final int kind;

    public CursorFunction(SqlEventStore store, HashMap<String, Map<DropReason, Long>> map, Holder builder, int kind) {
        this.store = store; this.map = map; this.builder = builder; this.kind = kind;
    }

    /**
     * kind 5: rows (log_source, reason, count) grouped by log source. The window runs from the
     * last metrics upload to the clock's now.
     */
    @Override public Object apply(Cursor c) {
        while (c.moveToNext())
            map.computeIfAbsent(c.getString(0), k -> new EnumMap<>(DropReason.class))
                    .put(DropReason.fromValue(c.getInt(1)), c.getLong(2));
        long since = DatabaseUtils.longForQuery(store.getDb(), "SELECT last_metrics_upload_ms FROM global_log_event_state", null);
        long[] window = {since, store.clock.getTime()};
        builder.c = window;
        return new ClientMetrics(window, map);
    }
}
