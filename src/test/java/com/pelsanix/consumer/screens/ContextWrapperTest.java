package com.pelsanix.consumer.screens;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.pelsanix.consumer.core.utility.DateUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Locale;

/**
 * Wraps the application context in German and checks that both its resource configuration and
 * DateUtility's month names follow the chosen locale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContextWrapperTest {
    /**
     * Captured before the test so the JVM default can be put back afterwards: the date check
     * passes only if wrap has changed that default, which would otherwise carry into later tests.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void wrapSwitchesResourcesAndDatesToTheChosenLocale() {
        Context wrapped = ContextWrapper.wrap(RuntimeEnvironment.getApplication(), Locale.GERMAN);

        assertEquals(Locale.GERMAN, wrapped.getResources().getConfiguration().getLocales().get(0));
        Calendar march = DateUtility.getCalendar();
        march.set(2024, Calendar.MARCH, 5);
        assertEquals("März 2024", DateUtility.getDateFormat("MMMM yyyy").format(march.getTime()));
    }
}
