// Stand-in for Architectury's Event (plain host for this mod): listeners in registration order;
// the host library asks them in turn and the first interrupting answer wins.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) { listeners.add(listener); }

    /** Asks each listener through call; returns the first result that interrupts, else pass. */
    public EventResult invoke(Function<T, EventResult> call) {
        for (T listener : listeners) {
            EventResult result = call.apply(listener);
            if (result != null && result.interruptsFurtherEvaluation()) return result;
        }
        return EventResult.pass();
    }
}
