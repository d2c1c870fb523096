/*
 * Tests the component runtime and the event bus it exposes as Publisher and Subscriber components.
 * Components are made with the builders and given to the runtime either directly or through a
 * ComponentRegistrar. The car helper builds a Car factory that asks its container for an Engine
 * and logs each creation in created, so tests can see when and how often factories run. Every
 * runtime here runs its tasks synchronously.
 */
package com.google.firebase.components;

import static org.junit.Assert.*;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

/** The component runtime and its event bus. */
public class ComponentRuntimeTest {
    interface Engine {
    }

    interface Car {
        Engine engine();
    }

    /**
     * Names of the factories run, in order; JUnit makes a fresh list for each test.
     */
    private final List<String> created = new ArrayList<>();

    private Component<Car> car(Dependency dependency) {
        return Component.builder(Car.class).add(dependency).factory(container -> {
            created.add("car");
            Engine engine = container.get(Engine.class);
            return () -> engine;
        }).build();
    }

    private static ComponentRuntime runtime(Component<?>... components) {
        return new ComponentRuntime(Runnable::run, Collections.emptyList(), components);
    }

    @Test
    public void resolvesLazilyOnceWithDeclaredDependenciesAndCollectsSets() {
        Engine engine = new Engine() {
        };
        // The registrar adds a Car that needs Engine plus one String set element; the constructor
        // adds the Engine and another element.
        ComponentRegistrar registrar = () -> Arrays.asList(car(Dependency.required(Engine.class)), Component.intoSet("a", String.class));
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.singletonList(registrar),
                Component.of(engine, Engine.class), Component.intoSet("b", String.class));
        // No factory runs while the runtime is built; the car is made on the first get and reused
        // afterwards.
        assertTrue(created.isEmpty());
        Car car = runtime.get(Car.class);
        assertSame(car, runtime.get(Car.class));
        assertSame(engine, car.engine());
        assertEquals(Collections.singletonList("car"), created);
        // Set contributions from the registrar and the constructor are merged. A type nobody
        // contributes gives an empty set, while getProvider for an unregistered type gives null.
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), runtime.setOf(String.class));
        assertTrue(runtime.setOf(Integer.class).isEmpty());
        assertNull(runtime.getProvider(Integer.class));
    }

    @Test
    public void factorySeesOnlyDeclaredDependencies() {
        ComponentRuntime runtime = runtime(car(Dependency.optional(Integer.class)), Component.of(new Engine() {
        }, Engine.class));
        // Engine is registered, but the car declared only an optional Integer, so its factory's
        // request for Engine throws.
        assertThrows(IllegalArgumentException.class, () -> runtime.get(Car.class));
    }

    @Test
    public void missingRequiredDependencyOrCycleFailsConstruction() {
        // Both checks run in the constructor: first a required Engine that nobody provides, then
        // Car and Engine requiring each other.
        assertThrows(MissingDependencyException.class, () -> runtime(car(Dependency.required(Engine.class))));
        Component<Engine> engine = Component.builder(Engine.class).add(Dependency.required(Car.class))
                .factory(container -> new Engine() {
                }).build();
        assertThrows(DependencyCycleException.class, () -> runtime(car(Dependency.required(Engine.class)), engine));
    }

    @Test
    public void eagerComponentsAreCreatedByInitializeEagerComponents() {
        Component<String> always = Component.builder(String.class).alwaysEager().factory(container -> {
            created.add("always");
            return "always";
        }).build();
        Component<Integer> inDefaultApp = Component.builder(Integer.class).eagerInDefaultApp().factory(container -> {
            created.add("default app");
            return 1;
        }).build();
        // Without the default-app flag only alwaysEager components are made; with it the
        // eagerInDefaultApp ones are made too. Their order is not checked, hence the set.
        runtime(always, inDefaultApp).initializeEagerComponents(false);
        assertEquals(Collections.singletonList("always"), created);
        created.clear();
        runtime(always, inDefaultApp).initializeEagerComponents(true);
        assertEquals(new HashSet<>(Arrays.asList("always", "default app")), new HashSet<>(created));
    }

    @Test
    public void eventsWaitForEagerInitialisationAndRunOnTheHandlersExecutor() {
        ComponentRuntime runtime = runtime();
        List<Runnable> queued = new ArrayList<>();
        Executor executor = queued::add;
        EventHandler<String> handler = event -> created.add(event.getPayload());
        runtime.get(Subscriber.class).subscribe(String.class, executor, handler);
        Publisher publisher = runtime.get(Publisher.class);
        // Published before initializeEagerComponents, the event is held and not even queued on the
        // handler's executor.
        publisher.publish(new Event<>(String.class, "early"));
        assertTrue(queued.isEmpty());

        runtime.initializeEagerComponents(false);
        publisher.publish(new Event<>(String.class, "later"));
        assertTrue(created.isEmpty());
        // Delivery goes through the handler's executor, in publish order, once the queued tasks
        // run.
        queued.forEach(Runnable::run);
        assertEquals(Arrays.asList("early", "later"), created);

        runtime.get(Subscriber.class).unsubscribe(String.class, handler);
        queued.clear();
        publisher.publish(new Event<>(String.class, "gone"));
        assertTrue(queued.isEmpty());
    }
}
