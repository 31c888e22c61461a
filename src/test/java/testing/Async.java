package testing;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public final class Async {
    /** The stub ad server, at the address of the manifest's com.talmetec.api. */
    public static void server() throws IOException {
        StubAdServer.start(8765);
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
