package com.rallavio.lib.model;

/**
 * Marker interface for model objects that the database adapters read from
 * a cursor.
 */
public interface Model {
}
