/*
 * Builds a 32-byte pod snapshot record by hand and checks what Snapshot decodes from it: counters,
 * coordinates, the start time and whether it counts as a session. Copies of the record then change
 * one field each, giving a start past the signed 32-bit range and a distance too small.
 */
package com.pelsanix.consumer.core.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class SnapshotTest {

    /**
     * Writes the lowest bytes of value little-endian from offset at: 5432 (0x1538) in 2 bytes puts
     * 0x38 then 0x15, the byte cast keeping only the low 8 bits of each shift.
     */
    private static void putLE(byte[] b, int at, long value, int bytes) {
        for (int i = 0; i < bytes; i++) b[at + i] = (byte) (value >> (8 * i));
    }

    @Test
    public void decodesThePodsSnapshotRecord() {
        byte[] record = new byte[32];
        // Unlike the fields below it is written big-endian: 0x01 × 256 + 0x02 = 258.
        record[0] = 0x01; record[1] = 0x02;             // session 258, high byte first
        putLE(record, 2, 5432, 2);                      // distance
        putLE(record, 4, 610, 2);                       // sprint distance
        putLE(record, 8, 301, 2);                       // top speed
        putLE(record, 10, 12000, 4);                    // valid records
        putLE(record, 14, 36000, 4);                    // start: 3600 s after 31 Dec 2016
        putLE(record, 18, 515000000, 4);                // latitude 51.5
        putLE(record, 22, -1234567, 4);                 // longitude -0.1234567
        putLE(record, 26, 5400, 4);                     // duration
        putLE(record, 30, 17, 2);                       // power plays

        Snapshot snapshot = new Snapshot(record);

        assertEquals(258, snapshot.SessionNumber());
        assertEquals(5432, snapshot.TotalDistance());
        assertEquals(610, snapshot.SprintDistance());
        assertEquals(301, snapshot.TopSpeed());
        assertEquals(17, snapshot.PowerPlays());
        assertEquals("51.500000", snapshot.getLatitude().toPlainString());
        // The stored value has seven decimals; the expected text keeps six and drops the seventh
        // instead of rounding to -0.123457.
        assertEquals("-0.123456", snapshot.getLongitude().toPlainString());
        Calendar expected = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, milliseconds included, and the later set() for 2027 keeps
        // that zero.
        expected.clear();
        expected.set(2016, Calendar.DECEMBER, 31, 1, 0, 0);
        assertEquals(expected.getTimeInMillis() / 1000, snapshot.getSessionDate().getTime() / 1000);
        assertTrue(snapshot.isValidSession());

        byte[] recent = Arrays.copyOf(record, 32);
        // 3,156,192,000 tenths is 315,619,200 s, 3653 days after the base date; it is above
        // 2,147,483,647, so the date comes out right only when the four bytes are read as
        // unsigned.
        putLE(recent, 14, 3156192000L, 4);              // 1 Jan 2027: past the signed 32-bit range
        expected.set(2027, Calendar.JANUARY, 1, 0, 0, 0);
        assertEquals(expected.getTimeInMillis() / 1000, new Snapshot(recent).getSessionDate().getTime() / 1000);
        assertTrue(new Snapshot(recent).isValidSession());

        byte[] empty = Arrays.copyOf(record, 32);
        // The copy keeps every other field, so distance alone decides the result.
        putLE(empty, 2, 10, 2);
        assertFalse("10 distance units or less is no session", new Snapshot(empty).isValidSession());
    }
}
