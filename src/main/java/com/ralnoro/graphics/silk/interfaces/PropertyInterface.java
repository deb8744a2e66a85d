package com.ralnoro.graphics.silk.interfaces;

/**
 * An object whose properties, numbered by id, can be read and set. Set values stay pending until
 * they are applied or cancelled, all of them or those set by one source.
 */
public interface PropertyInterface {

    public boolean applyPropertyChanges();

    public boolean applyPropertyChanges(Object source);

    public void cancelPropertyChanges();

    public void cancelPropertyChanges(Object source);

    public int getNumberPendingProperties();

    public int[] getPendingChanges();

    public int[] getPendingChanges(Object source);

    public Object getPropertyValue(int id);

    public boolean setPropertyValue(int id, Object value);

    public boolean isPropertyPending(int id);

    public boolean isPropertySupported(int id);

    /** Whether the property's value was set by the user rather than left at its default. */
    public boolean hasUserSetValue(int id);
}
