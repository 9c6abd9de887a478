// Stand-in for the host platform's event bus: it hands each event to the listeners registered for
// the event's class.
package com.pb.spectrum.api.event;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProductEventManager {

    private final List<Map.Entry<Class<?>, ProductEventListener>> listeners = new CopyOnWriteArrayList<>();

    public void registerListener(Class<?> eventClass, ProductEventListener listener) {
        listeners.add(Map.entry(eventClass, listener));
    }

    /** The host's delivery of an event. */
    public void fireEvent(Serializable event) {
        listeners.stream().filter(entry -> entry.getKey().isInstance(event))
                .forEach(entry -> entry.getValue().handleEvent(event));
    }
}
