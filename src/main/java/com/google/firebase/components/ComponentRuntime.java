/*
 * Builds a dependency container from the components of every registrar, plus any extra components,
 * plus the event bus itself. The bus is registered as ComponentEventBus, Publisher and Subscriber.
 * Each component is wrapped in a Lazy whose supplier calls its factory with a
 * RestrictedComponentContainer. Value components are indexed per provided interface as single
 * providers, and every required dependency must find one. Non-value components are grouped into
 * per-interface sets that are resolved together. initializeEagerComponents creates the eager
 * components and then releases events the bus queued until then.
 */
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

public class ComponentRuntime extends AbstractComponentContainer {
    /**
     * Returned by setOfProvider for interfaces with no set contributors, so callers get an empty
     * set rather than null.
     */
    private static final Provider<Set<Object>> EMPTY_SET_PROVIDER = () -> Collections.emptySet();
    private final Map<Component<?>, Lazy<?>> components = new HashMap<>();
    private final Map<Class<?>, Lazy<?>> componentsByInterface = new HashMap<>();
    private final Map<Class<?>, Lazy<Set<?>>> setProvidersByInterface = new HashMap<>();
    private final ComponentEventBus eventBus;

    public ComponentRuntime(Executor executor, Iterable<ComponentRegistrar> registrars, Component<?>... additionalComponents) {
        this.eventBus = new ComponentEventBus(executor);
        List<Component<?>> allComponents = new ArrayList<>();
        allComponents.add(Component.of(this.eventBus, ComponentEventBus.class, Publisher.class, Subscriber.class));
        for (ComponentRegistrar registrar : registrars) {
            allComponents.addAll(registrar.getComponents());
        }
        Collections.addAll(allComponents, additionalComponents);
        CycleDetector.detect(allComponents);
        for (Component<?> component : allComponents) {
            // No instance is created here; the factory runs only when the Lazy's get is called.
            this.components.put(component, new Lazy<>(() -> createInstance(this, component)));
        }
        indexSingleProviders();
        indexSetProviders();
    }

    // Creates a component's instance through its factory.
    static Object createInstance(ComponentRuntime runtime, Component<?> component) {
        return component.getFactory().create(new RestrictedComponentContainer(component, runtime));
    }

    // Resolves every provider of the set and returns the values unmodifiable.
    static Set<Object> resolveAll(Set<Lazy<?>> providers) {
        // A HashSet drops instances that are equal to one another, so the set can hold fewer
        // values than there are providers.
        Set<Object> values = new HashSet<>();
        Iterator<Lazy<?>> it = providers.iterator();
        while (it.hasNext()) {
            values.add(it.next().get());
        }
        return Collections.unmodifiableSet(values);
    }

    private void indexSingleProviders() {
        for (Map.Entry<Component<?>, Lazy<?>> entry : this.components.entrySet()) {
            Component<?> key = entry.getKey();
            if (key.isValue()) {
                Lazy<?> value = entry.getValue();
                for (Class<?> cls : key.getProvidedInterfaces()) {
                    // If two value components provide the same interface, the one iterated later
                    // replaces the earlier one. HashMap order decides which.
                    this.componentsByInterface.put(cls, value);
                }
            }
        }
        // Validation must follow indexing, because it checks dependencies against
        // componentsByInterface.
        validateDependencies();
    }

    private void indexSetProviders() {
        Map<Class<?>, Set<Lazy<?>>> providersByInterface = new HashMap<>();
        for (Map.Entry<Component<?>, Lazy<?>> entry : this.components.entrySet()) {
            Component<?> key = entry.getKey();
            if (!key.isValue()) {
                Lazy<?> value = entry.getValue();
                for (Class<?> cls : key.getProvidedInterfaces()) {
                    if (!providersByInterface.containsKey(cls)) {
                        providersByInterface.put(cls, new HashSet<>());
                    }
                    providersByInterface.get(cls).add(value);
                }
            }
        }
        for (Map.Entry<Class<?>, Set<Lazy<?>>> entry : providersByInterface.entrySet()) {
            Set<Lazy<?>> providers = entry.getValue();
            // Each interface gets its own Lazy capturing its provider set. resolveAll creates
            // every member when get runs on that Lazy.
            this.setProvidersByInterface.put(entry.getKey(), new Lazy<>(() -> resolveAll(providers)));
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

    public void initializeEagerComponents(boolean isDefaultApp) {
        for (Map.Entry<Component<?>, Lazy<?>> entry : this.components.entrySet()) {
            Component<?> key = entry.getKey();
            Lazy<?> value = entry.getValue();
            // isAlwaysEager() components are always created here, and isEagerInDefaultApp() components
            // only when isDefaultApp is true.
            if (key.isAlwaysEager() || (key.isEagerInDefaultApp() && isDefaultApp)) {
                value.get();
            }
        }
        // Draining comes after eager creation, so events published while building eager components
        // are held until those components have subscribed.
        this.eventBus.drainPendingEvents();
    }

    @Override
    public <T> Provider<T> getProvider(Class<T> cls) {
        Preconditions.checkNotNull(cls, "Null interface requested.");
        // Returns null for an interface without a value provider; the Lazy itself serves as the
        // Provider.
        return (Provider<T>) this.componentsByInterface.get(cls);
    }

    @Override
    public <T> Provider<Set<T>> setOfProvider(Class<T> cls) {
        Lazy lazy = this.setProvidersByInterface.get(cls);
        return lazy != null ? lazy : (Provider<Set<T>>) (Provider) EMPTY_SET_PROVIDER;
    }
}
