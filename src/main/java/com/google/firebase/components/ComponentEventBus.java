/*
 * Routes events to handlers registered for an event's exact class. Each handler runs on the
 * executor given at subscription, or on the default one. Until drainPendingEvents is first called,
 * publish only queues events. Draining switches pendingEvents to null for good and replays the
 * queue in order, and afterwards publish delivers at once. Subscription changes hold the bus's
 * lock. Each per-type ConcurrentHashMap lets publish iterate a type's handlers outside the lock
 * while others subscribe or unsubscribe.
 */
package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

class ComponentEventBus implements Publisher, Subscriber {
    private final Executor defaultExecutor;
    /**
     * Keys are exact event classes, and each inner map goes from handler to executor. Subscribing
     * the same handler again for a type replaces its executor rather than adding a second
     * delivery.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribersByType = new HashMap<>();
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    ComponentEventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    // Hands the event to the subscriber of the entry.
    static void deliver(Map.Entry<EventHandler<Object>, Executor> entry, Event<?> event) {
        entry.getKey().handle((Event<Object>) event);
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
        // Only an exact match on getType() is found; handlers registered for a supertype receive
        // nothing.
        Map<EventHandler<Object>, Executor> map = this.subscribersByType.get(event.getType());
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    void drainPendingEvents() {
        Queue<Event<?>> queue;
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                // Nulling the queue under the lock makes later drains no-ops. Events published
                // from now on skip the queue.
                this.pendingEvents = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            // The replay runs outside the lock. Since pendingEvents is already null, each publish
            // here delivers immediately.
            for (Event<?> event : queue) {
                publish(event);
            }
        }
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        for (Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
            // Each handler gets a separate task on its own executor, so the relative order across
            // handlers depends on those executors.
            entry.getValue().execute(() -> deliver(entry, event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        subscribe(cls, this.defaultExecutor, eventHandler);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        Preconditions.checkNotNull(executor);
        if (!this.subscribersByType.containsKey(cls)) {
            this.subscribersByType.put(cls, new ConcurrentHashMap<>());
        }
        this.subscribersByType.get(cls).put((EventHandler<Object>) eventHandler, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        Map<EventHandler<Object>, Executor> handlers = this.subscribersByType.get(cls);
        if (handlers != null) {
            // Removing an unknown handler or type is a no-op.
            handlers.remove(eventHandler);
        }
    }
}
