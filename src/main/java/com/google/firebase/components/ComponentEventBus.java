package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class ComponentEventBus implements b.a.b.e.d, b.a.b.e.c {
    private final Executor defaultExecutor;
    private final Map<Class<?>, ConcurrentHashMap<b.a.b.e.b_2<Object>, Executor>> subscribersByType = new HashMap();
    /**
     * Stays non-null until drainPendingEvents runs; until then every published event is queued
     * instead of delivered.
     */
    private Queue<b.a.b.e.a_2<?>> pendingEvents = new ArrayDeque();

    ComponentEventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    // Hands the event to the subscriber of the entry.
    static void access$500(Map.Entry entry, b.a.b.e.a_2 event) {
        ((b.a.b.e.b_2) entry.getKey()).a(event);
    }

    private synchronized Set<Map.Entry<b.a.b.e.b_2<Object>, Executor>> getSubscribers(b.a.b.e.a_2<?> event) {
        Map<b.a.b.e.b_2<Object>, Executor> map;
        map = this.subscribersByType.get(event.b());
        // Lookup is by exact class, so subscribers to a supertype do not receive subclass events.
        // The live ConcurrentHashMap view tolerates subscriptions added during iteration.
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    void drainPendingEvents() {
        Queue<b.a.b.e.a_2<?>> queue;
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                // Swapping to null under the lock makes this a one-time drain: later calls do
                // nothing and later events go straight to subscribers.
                this.pendingEvents = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            // Delivery happens outside the lock, so handlers may publish or subscribe without
            // deadlocking.
            for (b.a.b.e.a_2<?> event : queue) {
                a(event);
            }
        }
    }

    public void a(b.a.b.e.a_2<?> event) {
        com.google.android.gms.common.internal.p.a(event);
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        for (Map.Entry<b.a.b.e.b_2<Object>, Executor> entry : getSubscribers(event)) {
            // Each subscriber runs on the executor it was registered with.
            entry.getValue().execute(q.a(entry, event));
        }
    }

    @Override
    public <T> void a(Class<T> cls, b.a.b.e.b_2<? super T> eventHandler) {
        a(cls, this.defaultExecutor, eventHandler);
    }

    @Override
    public synchronized <T> void a(Class<T> cls, Executor executor, b.a.b.e.b_2<? super T> eventHandler) {
        com.google.android.gms.common.internal.p.a(cls);
        com.google.android.gms.common.internal.p.a(eventHandler);
        com.google.android.gms.common.internal.p.a(executor);
        if (!this.subscribersByType.containsKey(cls)) {
            this.subscribersByType.put(cls, new ConcurrentHashMap<>());
        }
        // Subscribing the same handler again for a class replaces its executor rather than adding
        // a second entry.
        this.subscribersByType.get(cls).put(eventHandler, executor);
    }
}
