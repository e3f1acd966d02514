package com.pelsanix.consumer.core.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelsanix.consumer.core.models.Snapshot;
import com.pelsanix.consumer.stubs.pod.PodStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

/**
 * First piece of the pair and sync jobs (J8, J9): the scanner finds the pod, PodPeripheral reads its
 * id, its snapshots newer than the last uploaded session, and one session file.
 */
@RunWith(RobolectricTestRunner.class)
public class PodReadTest {

    @Test
    public void scanFindsPodAndReadsIdSnapshotsAndSession() {
        PodStandIn pod = PodStandIn.start();
        BluetoothScanner scanner = new BluetoothScanner(RuntimeEnvironment.getApplication());

        PodPeripheral peripheral = await(scanner.scanPtekPods());
        assertEquals(pod.mac, peripheral.getMacAddress());
        assertEquals(pod.deviceId, await(peripheral.requestIdentifier()));

        List<Snapshot> snapshots = await(peripheral.requestSnapshots(7).toList());
        assertEquals(2, snapshots.size());
        assertEquals(8, snapshots.get(0).SessionNumber());
        assertEquals(9, snapshots.get(1).SessionNumber());

        Snapshot session = await(peripheral.syncSession(8).filter(t -> t.x == Integer.MAX_VALUE).map(t -> t.y));
        assertArrayEquals(pod.sessionFile(8), session.SessionBuffer);
    }

    /** First item, running the main looper while RxAndroidBle and the pod work on their threads. */
    private static <T> T await(Observable<T> observable) {
        AtomicReference<Object> result = new AtomicReference<>();
        observable.first().timeout(20, TimeUnit.SECONDS).subscribe(result::set, result::set);
        for (int i = 0; i < 20000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }
}
