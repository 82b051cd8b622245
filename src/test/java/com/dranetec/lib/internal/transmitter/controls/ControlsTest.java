/*
 * Checks how a plain Gson instance maps JSON onto the collection and transmission control models.
 * The tests cover which keys fill which getters and what the getters return when a key is absent.
 */
package com.dranetec.lib.internal.transmitter.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dranetec.lib.internal.transmitter.controls.collection.CollectionControl;
import com.dranetec.lib.internal.transmitter.controls.transmission.TransmissionControl;
import com.google.gson.Gson;

import org.junit.Test;

public class ControlsTest {
    private final Gson gson = new Gson();

    @Test
    public void collectionControlReadsDottedKeysLiterally() {
        // The keys carry the dots inside the key name itself, and Gson matches them as whole
        // names.
        CollectionControl control = gson.fromJson("{\"location.collection_frequency\": 20,"
                + " \"location.displacement\": 50, \"activity\": {\"collection_frequency\": 9}}", CollectionControl.class);
        assertEquals(Integer.valueOf(20), control.getLocationFrequency());
        assertEquals(Integer.valueOf(50), control.getLocationDisplacement());
        // a nested object is not the dotted key
        assertNull(control.getActivityFrequency());
        // Setting location values is enough to make this control unequal to the default control.
        assertFalse(control.equals(CollectionControl.getDefault()));
    }

    @Test
    public void transmissionBatchSizeFallsBackToFifty() {
        // batch_size is absent here, so getBatchSize falls back to 50, while an explicit value
        // such as 7 is returned as given. flush is also absent and reads false.
        TransmissionControl control = gson.fromJson("{\"batch_duration\": 60, \"preferred_channel\": \"mqtt\"}", TransmissionControl.class);
        assertEquals(Integer.valueOf(60), control.getBatchDuration());
        assertEquals("mqtt", control.getPreferredChannel());
        assertEquals(Integer.valueOf(50), control.getBatchSize());
        assertFalse(control.isFlush());
        assertEquals(Integer.valueOf(7), gson.fromJson("{\"batch_size\": 7}", TransmissionControl.class).getBatchSize());
    }
}
