package com.alvetec.mapmarker.controller.events;

/**
 * A step of the activity's life that the controller handles through dispatch.
 */
public class LifecycleEvent {
    public enum Type {
        UI_INIT
    }

    private final Type type;

    public LifecycleEvent(final Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
