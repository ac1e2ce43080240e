// Stand-in for Fabric API's Event: its handlers, called through one invoker.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Made directly here, with no phases; Fabric events come from EventFactory and can register by
 * phase.
 */
public final class Event<T> {
    public final List<T> handlers = new ArrayList<>();
    private final Function<List<T>, T> invokerFactory;

    public Event(Function<List<T>, T> invokerFactory) { this.invokerFactory = invokerFactory; }

    public void register(T handler) { handlers.add(handler); }

    public T invoker() { return invokerFactory.apply(List.copyOf(handlers)); }
}
