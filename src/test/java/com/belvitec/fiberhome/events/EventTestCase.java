/*
 * Gives the events tests shared steps. openEvent starts the detail screen with the extras the feed
 * passes and blocks until it has loaded. shows and toast build conditions for waitFor to poll.
 */
package com.belvitec.fiberhome.events;

import android.app.Activity;
import android.content.Intent;

import com.belvitec.fiberhome.AppTestCase;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;

import java.util.concurrent.Callable;

/** The events tests' helpers: an event opened as the feed opens it, and waiting for a text. */
public abstract class EventTestCase extends AppTestCase {

    static ActivityDetailInfoActivity openEvent(String id, int type) {
        Intent i = new Intent();
        i.putExtra("activityId", id);
        // Both extras are strings; the numeric type is converted here.
        i.putExtra("typeid", String.valueOf(type));
        final ActivityDetailInfoActivity a = open(ActivityDetailInfoActivity.class, i);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null result map means the detail request has been answered, so callers can
                // read buttons and texts right away.
                return a.getResultMap() != null;
            }
        });
        return a;
    }

    static Callable<Boolean> shows(final Activity a, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Re-read on every poll, so the condition turns true once the text appears
                // anywhere in the activity.
                return texts(a).contains(text);
            }
        };
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Calling equals on the expected text makes a missing toast, where the latest text
                // is null, read as false.
                return text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
