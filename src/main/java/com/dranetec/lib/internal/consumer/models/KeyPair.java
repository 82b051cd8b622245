package com.dranetec.lib.internal.consumer.models;

import com.dranetec.lib.tracking.model.MarkerModel;

/**
 * Identifies a marker on the map: the id it belongs to (a user or an action) and its type. Equal
 * pairs name the same marker.
 */
public class KeyPair {
    private final String id;
    private final MarkerModel.Type type;

    public KeyPair(String id, MarkerModel.Type type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public MarkerModel.Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KeyPair)) return false;
        KeyPair that = (KeyPair) o;
        return (id != null ? id.equals(that.id) : that.id == null) && type == that.type;
    }

    @Override
    public int hashCode() {
        return 31 * (id != null ? id.hashCode() : 0) + (type != null ? type.hashCode() : 0);
    }
}
