// Stand-in for the tracking pod: plays a BLE pod through Robolectric's Bluetooth shadows.
package com.pelsanix.consumer.stubs.pod;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import com.pelsanix.consumer.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A pod holding the sessions of stubs/pod/pod-sessions.properties. {@link #start()} makes Bluetooth
 * ready and the pod advertise; it then answers the app's reads and command writes like a pod.
 * Layout of what it sends: stubs/SESSION-FILE.md.
 */
public class PodStandIn {

    public static final String DATA_FILE = "stubs/pod/pod-sessions.properties";
    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long EPOCH_2016_12_31 = LocalDateTime.of(2016, 12, 31, 0, 0).toEpochSecond(ZoneOffset.UTC);
    private static final int PACKET = 20;
    private static final int RECORD = 16;
    private static final int STEP_SECONDS = 5;
    private static final byte[] END_MARKER = Arrays.copyOf(new byte[]{0x00, 0x0A, 0x03, 0x04}, PACKET);

    public final String name;
    public final String mac;
    public final String deviceId;
    public final String firmware;
    /** Session number to its snapshot record (32 bytes), and to its session file. */
    public final Map<Integer, byte[]> snapshots = new TreeMap<>();
    private final Map<Integer, byte[]> sessionFiles = new TreeMap<>();
    public volatile boolean poweredOff;

    private final Application application = RuntimeEnvironment.getApplication();
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pod-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final ScanResult advertisement;

    /** Loads the data file, turns Bluetooth on with location permission, and starts advertising. */
    public static PodStandIn start() {
        return new PodStandIn(DATA_FILE);
    }

    private PodStandIn(String dataFile) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(dataFile)) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        name = p.getProperty("name");
        mac = p.getProperty("mac");
        deviceId = p.getProperty("deviceId");
        firmware = p.getProperty("firmware");
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("session.")) {
                buildSession(Integer.parseInt(key.substring(8)), p.getProperty(key).split(","));
            }
        }

        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this::onConnection);

        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer record = ByteBuffer.allocate(3 + 2 + nameBytes.length);
        record.put(new byte[]{2, 0x01, 0x06}).put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        ScanRecord scanRecord = ScanRecord.parseFromBytes(record.array());
        // Signal strength stays fixed at -60 dBm, where a real radio's reading varies from scan to
        // scan.
        advertisement = new ScanResult(device, scanRecord, -60, System.nanoTime());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(advertisement);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            if (matches(scan.scanFilters())) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
            }
        }
    }

    /** What the app uploads for a session: the packets before the end marker. */
    public byte[] sessionFile(int sessionNumber) {
        return sessionFiles.get(sessionNumber);
    }

    private boolean matches(List<ScanFilter> filters) {
        if (filters == null || filters.isEmpty()) return true;
        for (ScanFilter f : filters) {
            if (f.matches(advertisement)) return true;
        }
        return false;
    }

    // ---- the link ----

    private void onConnection(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic id = new BluetoothGattCharacteristic(uuid(R.string.bluetooth_characteristic_deviceId),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        id.setValue(deviceId.getBytes(StandardCharsets.US_ASCII));
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(uuid(R.string.bluetooth_characteristic_command),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        command.setValue(new byte[0]);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(uuid(R.string.bluetooth_characteristic_data),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        data.setValue(new byte[PACKET]);
        data.addDescriptor(new BluetoothGattDescriptor(CCC_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(id);
        service.addCharacteristic(command);
        service.addCharacteristic(data);

        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(data);
        BluetoothGattCallback appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Tap(appCallback) {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] written = c.getValue() == null ? new byte[0] : c.getValue().clone();
                super.onCharacteristicWrite(g, c, status);
                if (c.getUuid().equals(command.getUuid())) {
                    radio.schedule(() -> answer(new String(written, StandardCharsets.UTF_8), g, data, appCallback), 20, TimeUnit.MILLISECONDS);
                }
            }
        });
        radio.schedule(() -> shadowGatt.notifyConnection(mac), 20, TimeUnit.MILLISECONDS);
    }

    private void answer(String command, BluetoothGatt gatt, BluetoothGattCharacteristic data, BluetoothGattCallback appCallback) {
        String password = str(R.string.bluetooth_password);
        if (poweredOff || !command.startsWith(password)) return;
        command = command.substring(password.length());
        byte[] reply;
        if (command.equals(str(R.string.bluetooth_command_kill))) {
            // This only stops answering: the link stays up and the device is still found in scans,
            // where a pod that really powered off would drop the connection and vanish.
            poweredOff = true;
            return;
        } else if (command.equals(str(R.string.bluetooth_command_snapshot))) {
            ByteBuffer b = ByteBuffer.allocate(padded(4 + 32 * snapshots.size()));
            b.putShort((short) 0).putShort((short) snapshots.size());
            for (byte[] s : snapshots.values()) b.put(s);
            reply = b.array();
        } else if (command.startsWith(str(R.string.bluetooth_command_sessionPrefix))) {
            byte[] file = sessionFiles.get(Integer.parseInt(command.substring(str(R.string.bluetooth_command_sessionPrefix).length()), 16));
            reply = file == null ? END_MARKER : concat(file, END_MARKER);
        } else {
            return;
        }
        for (int i = 0; i < reply.length; i += PACKET) {
            // One packet per 5 ms at most, as over a BLE link, and none while the main looper has work
            // queued: PodPeripheral hands each packet to it, and the RxJava buffers on the way hold 16.
            for (int wait = 0; wait < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
                sleep(1);
            }
            sleep(5);
            data.setValue(Arrays.copyOfRange(reply, i, i + PACKET));
            // Handed straight to the app's callback whether or not the app has enabled
            // notifications through the configuration descriptor, which a real peripheral waits
            // for before notifying.
            appCallback.onCharacteristicChanged(gatt, data);
        }
    }

    // ---- the sessions ----

    private void buildSession(int number, String[] f) {
        // Start times move with the clock instead of being recorded: field 0 counts days back from
        // today in UTC and field 1 is the time of day. Of the later fields, the next gives minutes
        // (90 gives 90 * 60 / 5 = 1080 records), then come the latitude and longitude put in the
        // snapshot, then the random seed.
        long start = LocalDate.now(ZoneOffset.UTC).minusDays(Integer.parseInt(f[0])).atTime(LocalTime.parse(f[1])).toEpochSecond(ZoneOffset.UTC);
        f = Arrays.copyOfRange(f, 1, f.length);
        int records = Integer.parseInt(f[1]) * 60 / STEP_SECONDS;
        Random random = new Random(Long.parseLong(f[4]));
        ByteBuffer file = ByteBuffer.allocate(padded(40 + records * RECORD)).order(ByteOrder.LITTLE_ENDIAN);
        file.order(ByteOrder.BIG_ENDIAN).putShort((short) number);
        file.order(ByteOrder.LITTLE_ENDIAN).putInt((int) ((start - EPOCH_2016_12_31) * 10)).putShort((short) 0);
        file.order(ByteOrder.BIG_ENDIAN).putShort((short) records);
        file.position(PACKET);
        // Space-padded: the app sends these 20 bytes as they are in an HTTP header, where NULs are refused.
        file.put(String.format("%-20.20s", firmware).getBytes(StandardCharsets.US_ASCII));
        file.position(2 * PACKET);
        file.order(ByteOrder.LITTLE_ENDIAN);

        // The track is made up rather than measured: a seeded random walk at 1.5 to 3.5 m/s with
        // 6.5 to 7.5 m/s sprints, bounced inside a 100 by 64 m box (x = 53 comes back as 100 - 53
        // = 47). So a data file always gives the same records apart from the start time.
        double x = 0, y = 0, heading = random.nextDouble() * 2 * Math.PI, distance = 0, sprint = 0;
        float px = 0, py = 0; // the previous record's position, in metres as the backend reads it
        int topSpeed = 0, sprints = 0, impacts = 0, previous = 0;
        for (int i = 0; i < records; i++) {
            boolean sprinting = i % 36 >= 33;          // a 15 s sprint every 3 minutes
            double speed = sprinting ? 6.5 + random.nextDouble() : 1.5 + 2 * random.nextDouble();
            heading += (random.nextDouble() - 0.5);
            x += Math.cos(heading) * speed * STEP_SECONDS;
            y += Math.sin(heading) * speed * STEP_SECONDS;
            if (Math.abs(x) > 50) { x = Math.signum(x) * 100 - x; heading = Math.PI - heading; }
            if (Math.abs(y) > 32) { y = Math.signum(y) * 64 - y; heading = -heading; }
            int cms = (int) Math.round(speed * 100), xcm = (int) Math.round(x * 100), ycm = (int) Math.round(y * 100);
            file.putInt(i * STEP_SECONDS * 10).putInt(xcm).putInt(ycm).putShort((short) cms).putShort((short) 0);
            // The totals are the length of the recorded track, from one record's position to the next.
            if (i > 0) {
                double step = Math.hypot(xcm / 100f - px, ycm / 100f - py);
                distance += step;
                if (sprinting) sprint += step;
            }
            px = xcm / 100f;
            py = ycm / 100f;
            if (sprinting && i % 36 == 33) sprints++;
            if (Math.abs(cms - previous) > 200) impacts++;
            topSpeed = Math.max(topSpeed, cms);
            previous = cms;
        }
        byte[] bytes = file.array();
        for (int i = 0; i < bytes.length; i += PACKET) {
            if (Arrays.equals(Arrays.copyOfRange(bytes, i, i + 4), Arrays.copyOf(END_MARKER, 4))) {
                throw new IllegalStateException("session " + number + " has a packet that reads as the end marker");
            }
        }
        sessionFiles.put(number, bytes);

        ByteBuffer s = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        s.order(ByteOrder.BIG_ENDIAN).putShort((short) number).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) distance)                                 // 2-3 distance, m
                .putShort((short) sprint)                                   // 4-5 sprint distance, m
                .putShort((short) impacts)                                  // 6-7 impacts
                .putShort((short) topSpeed)                                 // 8-9 top speed, cm/s
                .putInt(records)                                            // 10-13 valid records
                .putInt((int) ((start - EPOCH_2016_12_31) * 10))            // 14-17 start, tenths of a second
                .putInt((int) Math.round(Double.parseDouble(f[2]) * 1e7))   // 18-21 median latitude, 1e-7 degrees
                .putInt((int) Math.round(Double.parseDouble(f[3]) * 1e7))   // 22-25 median longitude
                .putInt(records * STEP_SECONDS)                             // 26-29 duration, seconds
                .putShort((short) sprints);                                 // 30-31 power plays
        snapshots.put(number, s.array());
    }

    private UUID uuid(int resId) {
        return UUID.fromString(str(resId));
    }

    private String str(int resId) {
        return application.getString(resId);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static int padded(int length) {
        return (length + PACKET - 1) / PACKET * PACKET;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Passes every callback on to the app's, so the stand-in can look at the writes. */
    private static class Tap extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Tap(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { app.onCharacteristicRead(g, c, status); }
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { app.onCharacteristicWrite(g, c, status); }
        @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { app.onCharacteristicChanged(g, c); }
        @Override public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorRead(g, d, status); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
        @Override public void onReliableWriteCompleted(BluetoothGatt g, int status) { app.onReliableWriteCompleted(g, status); }
        @Override public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) { app.onReadRemoteRssi(g, rssi, status); }
        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, mtu, status); }
    }
}
