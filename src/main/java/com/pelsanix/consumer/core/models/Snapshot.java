/*
 * Parses a fixed-layout byte buffer into session summary values and a UTC session date, all in the
 * constructor. Multi-byte fields put the higher-index byte highest, except sessionNumber, where
 * data[0] is the high byte. Getters expose the results, isValidSession filters them and compareTo
 * orders snapshots newest first.
 */
package com.pelsanix.consumer.core.models;

import com.pelsanix.consumer.core.utility.NumericUtility;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Snapshot implements Serializable, Comparable<Snapshot> {

    /**
     * Apart from sessionNumber, the public fields keep their defaults until callers assign them;
     * the constructor sets only sessionNumber and the private fields.
     */
    public SessionDetail sessionDetail = new SessionDetail();
    public byte[] SessionBuffer = new byte[0];
    public String deviceUuid;
    public int sessionNumber;
    public double progress;
    public int estimatedNumMessages;
    public int messagesReceived;
    public String firmware;
    public int countDatCount;
    public int estimatedMaxMessages;
    private byte[] snapshotBuffer;
    private String sessionFilePath;
    private int totalDistance;
    private int totalSprintDistance;
    private int recentImpacts;
    private int topSpeed;
    private Date sessionDate;
    private int powerPlays;
    private int validRecords;
    private int medianLat;
    private int medianLon;
    private int bleDuration;

    private long startTime;

    /**
     * The buffer needs at least 32 bytes, as index 31 is read. Offsets: 0-1 session number, 2-3
     * distance, 4-5 sprint distance, 6-7 impacts, 8-9 top speed, 10-13 valid records, 14-17 start
     * time, 18-21 latitude, 22-25 longitude, 26-29 bleDuration, 30-31 power plays.
     */
    public Snapshot(byte[] data) {

        // Keeps the caller's array itself, not a copy, so later changes to it show through
        // SnapshotBuffer().
        snapshotBuffer = data;
        sessionNumber = (((NumericUtility.UInt(data[0])) << 8) + (NumericUtility.UInt(data[1])));
        totalDistance = ((NumericUtility.UInt(data[3]) << 8) + NumericUtility.UInt(data[2]));
        totalSprintDistance = (NumericUtility.UInt(data[5]) << 8) + NumericUtility.UInt(data[4]);
        recentImpacts = ((NumericUtility.UInt(data[7]) << 8) + NumericUtility.UInt(data[6]));
        topSpeed = ((NumericUtility.UInt(data[9]) << 8) + NumericUtility.UInt(data[8]));
        powerPlays = ((NumericUtility.UInt(data[31]) << 8) + NumericUtility.UInt(data[30]));
        validRecords = (((NumericUtility.UInt(data[13])) << 24) + ((NumericUtility.UInt(data[12])) << 16) + ((NumericUtility.UInt(data[11])) << 8) + (NumericUtility.UInt(data[10])));

        medianLat = (((NumericUtility.UInt(data[21])) << 24) + ((NumericUtility.UInt(data[20])) << 16) + ((NumericUtility.UInt(data[19])) << 8) + (NumericUtility.UInt(data[18])));
        medianLon = (((NumericUtility.UInt(data[25])) << 24) + ((NumericUtility.UInt(data[24])) << 16) + ((NumericUtility.UInt(data[23])) << 8) + (NumericUtility.UInt(data[22])));

        bleDuration = (((NumericUtility.UInt(data[29])) << 24) + ((NumericUtility.UInt(data[28])) << 16) + ((NumericUtility.UInt(data[27])) << 8) + (NumericUtility.UInt(data[26])));
        // The long cast on the first term makes the whole sum long arithmetic.
        startTime = (((long) NumericUtility.UInt(data[17]) << 24) + ((NumericUtility.UInt(data[16])) << 16) + ((NumericUtility.UInt(data[15])) << 8) + (NumericUtility.UInt(data[14])));
        // start time is counted in tenths of a second from 31 Dec 2016 UTC
        Calendar dateCal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        dateCal.set(2016, Calendar.DECEMBER, 31, 0, 0, 0);
        // The calendar starts at the current time, so its milliseconds are cleared too.
        dateCal.set(Calendar.MILLISECOND, 0);
        // Must run after startTime is assigned. GregorianCalendar is lenient by default, so
        // seconds above 59 roll into later minutes, hours and days: startTime 36005 gives 3600
        // seconds, i.e. 01:00:00 UTC, with the leftover tenth dropped.
        dateCal.set(Calendar.SECOND, (int) (StartTime() / 10.0));
        sessionDate = dateCal.getTime();
    }

    public byte[] SnapshotBuffer() {
        return snapshotBuffer;
    }

    public int SessionNumber() {
        return sessionNumber;
    }

    public int TotalDistance() {
        return totalDistance;
    }

    public int TopSpeed() {
        return topSpeed;
    }

    public long StartTime() {
        return startTime;
    }

    public int BleDuration() {
        return bleDuration;
    }

    public int PowerPlays() {
        return powerPlays;
    }

    public int SprintDistance() {
        return totalSprintDistance;
    }

    /**
     * All four checks must pass; for example a totalDistance of exactly 10 makes the session
     * invalid.
     */
    public boolean isValidSession() {
        return startTime > 0 && topSpeed > 0 && totalDistance > 10 && bleDuration > 0;
    }

    public Date getSessionDate() {
        return sessionDate;
    }

    /**
     * Divides the stored integer by 10^7 and truncates toward zero at six decimals: 515074123
     * gives 51.507412 and -1234567 gives -0.123456.
     */
    public BigDecimal getLatitude() {
        BigDecimal init = BigDecimal.valueOf(medianLat / 1.0E7);
        return init.setScale(6, RoundingMode.DOWN);
    }

    public BigDecimal getLongitude() {
        BigDecimal init = BigDecimal.valueOf(medianLon / 1.0E7);
        return init.setScale(6, BigDecimal.ROUND_DOWN);
    }

    @Override
    public int compareTo(Snapshot that) {
        // Arguments are swapped so that sorting puts later session dates first.
        return that.sessionDate.compareTo(this.sessionDate);
    }

    @Override
    public String toString() {
        return "Snapshot { Session Number: " + sessionNumber + " | Date: " + getSessionDate().toString() + " | Valid: " + isValidSession() + " }";
    }
}
