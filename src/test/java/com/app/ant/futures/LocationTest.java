/*
 * Checks that a started location request hands a fix read from the "baidu.location" system
 * property to the callback and also stores it in RuntimeData. It then checks that a start without
 * the property delivers nothing more. The anonymous callback appends each fix to one list, so the
 * list's size counts the deliveries across both starts.
 */
package com.app.ant.futures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.model.LocationManager;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Location (LocationManager over the Baidu stand-in). */
public class LocationTest extends PhoneCase {
    private final List<double[]> fixes = new ArrayList<>();
    private final DataCallback<double[]> callback = new DataCallback<double[]>() {
        @Override
        public void dataCallback(double[] fix) {
            fixes.add(fix);
        }
    };

    /**
     * Runs even after a failed assertion, so no later test starts with a fix already set.
     */
    @After
    public void clearLocation() {
        System.clearProperty("baidu.location");
    }

    @Test
    public void aFixReachesTheCallbackAndAppConfigAFailedFixDoesNot() throws Exception {
        System.setProperty("baidu.location", "31.23,121.47");
        new LocationManager(phone.app).startLocation(callback);
        phone.settle();
        assertEquals(1, fixes.size());
        assertArrayEquals(new double[]{31.23, 121.47}, fixes.get(0), 0);
        // The stored location is a private field, so it is read through reflection.
        Field stored = RuntimeData.class.getDeclaredField("location");
        stored.setAccessible(true);
        assertArrayEquals(new double[]{31.23, 121.47}, (double[]) stored.get(RuntimeData.getInstance()), 0);

        System.clearProperty("baidu.location");
        new LocationManager(phone.app).startLocation(callback);
        phone.settle();
        // The count stays 1 because the second start, without a fix, added nothing to the list.
        assertEquals(1, fixes.size());
    }
}
