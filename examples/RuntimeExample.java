/*
 * Wires a component runtime by hand: a String registered as a plain value, and a StringBuilder
 * greeter whose factory requires that String. It then uses the event bus that the runtime provides
 * itself. The Integer event is published before initializeEagerComponents, so the runtime holds it
 * until that call, which comes last.
 */
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Dependency;
import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.Collections;

/** A greeter that depends on a name, and an event published before the eager start. */
public class RuntimeExample {
    public static void main(String[] args) {
        Component<StringBuilder> greeter = Component.builder(StringBuilder.class)
                .add(Dependency.required(String.class))
                .factory(container -> new StringBuilder("hello, ").append(container.get(String.class)))
                .build();
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of("runtime", String.class), greeter);
        runtime.get(Subscriber.class).subscribe(Integer.class, event -> System.out.println("event " + event.getPayload()));
        runtime.get(Publisher.class).publish(new Event<>(Integer.class, 42));
        // The greeter is built on this first lookup and prints hello, runtime, before the held
        // event line appears.
        System.out.println(runtime.get(StringBuilder.class));
        runtime.initializeEagerComponents(true);
    }
}
