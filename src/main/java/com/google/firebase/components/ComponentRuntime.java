package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

/**
 * Every component is held behind a Lazy, so its instance is only created when something first asks
 * for it.
 */
public class ComponentRuntime extends AbstractComponentContainer {
    private static final Provider<Set<Object>> EMPTY_SET_PROVIDER = () -> Collections.emptySet();
    private final Map<Component<?>, Lazy<?>> components = new HashMap();
    private final Map<Class<?>, Lazy<?>> componentsByInterface = new HashMap();
    private final Map<Class<?>, Lazy<Set<?>>> setProvidersByInterface = new HashMap();
    private final ComponentEventBus eventBus;

    public ComponentRuntime(Executor executor, Iterable<ComponentRegistrar> iterable, Component<?>... componentArr) {
        this.eventBus = new ComponentEventBus(executor);
        ArrayList arrayList = new ArrayList();
        // The event bus is registered first, under its own class and both event interfaces, so
        // other components can declare it as a dependency.
        arrayList.add(Component.of(this.eventBus, ComponentEventBus.class, Publisher.class, Subscriber.class));
        for (ComponentRegistrar componentRegistrar : iterable) {
            arrayList.addAll(componentRegistrar.getComponents());
        }
        Collections.addAll(arrayList, componentArr);
        CycleDetector.detect(arrayList);
        for (Component component : (List<Component>) arrayList) {
            // Wrapping in Lazy defers each factory call until first get() and then reuses that one
            // instance.
            this.components.put(component, new Lazy<>(() -> access$500(this, component)));
        }
        // Single providers must be indexed first, because validateDependencies runs at the end of
        // indexSingleProviders and checks only componentsByInterface.
        indexSingleProviders();
        indexSetProviders();
    }

    // Creates a component's instance through its factory.
    static Object access$500(ComponentRuntime runtime, Component component) {
        return component.getFactory().create(new RestrictedComponentContainer(component, runtime));
    }

    // Resolves every provider of the set and returns the values unmodifiable.
    static Set access$600(Set set) {
        HashSet hashSet = new HashSet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            hashSet.add(((Lazy) it.next()).get());
        }
        // The HashSet collapses equal values, so the returned set can be smaller than the number
        // of providers.
        return Collections.unmodifiableSet(hashSet);
    }

    private void indexSingleProviders() {
        for (Map.Entry<Component<?>, Lazy<?>> entry : this.components.entrySet()) {
            Component<?> key = entry.getKey();
            if (key.isValue()) {
                Lazy<?> value = entry.getValue();
                for (Class<?> cls : key.getProvidedInterfaces()) {
                    // When two components name the same interface, the later put wins, and HashMap
                    // iteration order leaves unspecified which one that is.
                    this.componentsByInterface.put(cls, value);
                }
            }
        }
        validateDependencies();
    }

    private void indexSetProviders() {
        HashMap hashMap = new HashMap();
        for (Map.Entry<Component<?>, Lazy<?>> entry : this.components.entrySet()) {
            Component<?> key = entry.getKey();
            if (!key.isValue()) {
                Lazy<?> value = entry.getValue();
                for (Class<?> cls : key.getProvidedInterfaces()) {
                    if (!hashMap.containsKey(cls)) {
                        hashMap.put(cls, new HashSet());
                    }
                    Set set = (Set) hashMap.get(cls);
                    set.add(value);
                }
            }
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) hashMap.entrySet()) {
            Set<Lazy> set2 = (Set) entry2.getValue();
            // Each interface gets one Lazy over its provider set, so the set is built once and
            // then reused.
            this.setProvidersByInterface.put((Class) entry2.getKey(), new Lazy<>(() -> access$600(set2)));
        }
    }

    private void validateDependencies() {
        for (Component<?> component : this.components.keySet()) {
            for (Dependency dependency : component.getDependencies()) {
                // Only dependencies whose isRequired() is true are checked, and only against single
                // providers; a miss throws and aborts construction.
                if (dependency.isRequired() && !this.componentsByInterface.containsKey(dependency.getInterface())) {
                    throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.getInterface()));
                }
            }
        }
    }

    public void initializeEagerComponents(boolean z) {
        for (Map.Entry<Component<?>, Lazy<?>> entry : this.components.entrySet()) {
            Component<?> key = entry.getKey();
            Lazy<?> value = entry.getValue();
            // isAlwaysEager() components are always created here, and isEagerInDefaultApp() components
            // only when z is true.
            if (key.isAlwaysEager() || (key.isEagerInDefaultApp() && z)) {
                value.get();
            }
        }
        // Events published while components were being created were queued; they are delivered
        // only after eager creation finishes.
        this.eventBus.drainPendingEvents();
    }

    @Override
    public <T> Provider<T> getProvider(Class<T> cls) {
        Preconditions.checkNotNull(cls, "Null interface requested.");
        // Returns null when no single provider is indexed for the class.
        return (Provider<T>) this.componentsByInterface.get(cls);
    }

    @Override
    public <T> Provider<Set<T>> setOfProvider(Class<T> cls) {
        Lazy lazy = this.setProvidersByInterface.get(cls);
        // Never returns null; interfaces without set providers share the empty-set provider.
        return lazy != null ? lazy : (Provider<Set<T>>) (Provider) EMPTY_SET_PROVIDER;
    }
}
