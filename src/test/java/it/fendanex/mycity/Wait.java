package it.fendanex.mycity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, with its clock, until a condition holds: the app's API answers arrive on
 * OkHttp's threads and are posted to the main looper.
 */
public final class Wait {

    private Wait() {
    }

    public static void until(BooleanSupplier condition) {
        // Up to 500 rounds: the looper clock moves 25 s in all, and real sleeps add about 10 s for
        // OkHttp's threads to answer.
        for (int i = 0; i < 500; i++) {
            // Idling before the check runs the callbacks posted so far.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached");
    }
}
