/*
 * Builds EventFilter lambdas that combine other filters or test an event's payload.
 */
package com.mimetro.touch.eventbus;

import java.util.function.Predicate;

public final class EventFilters {

    public static EventFilter and(EventFilter... filters) {
        // Checks the filters in array order and stops at the first rejection, so an empty filter
        // list accepts every event.
        return e -> {
            for (EventFilter filter : filters) {
                if (!filter.accept(e)) return false;
            }
            return true;
        };
    }

    public static EventFilter or(EventFilter... filters) {
        return e -> {
            for (EventFilter filter : filters) {
                if (filter.accept(e)) return true;
            }
            // Reached only when no filter accepts, so an empty filter list rejects every event.
            return false;
        };
    }

    /**
     * Checks whether the payload class is exactly of the specified type (not superclasses)
     */
    public static EventFilter withPayloadType(Class<?> clazz) {
        return e -> e.getPayload().getClass() == clazz;
    }

    public static <T> EventFilter withPayloadCondition(Predicate<T> condition) {
        // The cast is unchecked, so inside and() put withPayloadType before this filter.
        return e -> condition.test((T) e.getPayload());
    }

}
