/*
 * Checks the JSON that JsonEncoderBuilder writes for a chain of Payment objects through an encoder
 * registered by a module. Dates come out in UTC ISO-8601 form, and a missing encoder raises an
 * error naming the type. Each encode call builds a fresh serializer from the builder, so a setting
 * changed on the builder shows in the next output.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import app.encoding.EncodingException;
import app.encoding.ObjectEncoder;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Plain Application: these parts need none of the app's own.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonEncoderBuilderTest {

    private static final class Payment {
        final double amount;
        final Date due;
        final Payment next;

        Payment(double amount, Date due, Payment next) {
            this.amount = amount;
            this.due = due;
            this.next = next;
        }
    }

    /**
     * Adds the three fields in a fixed order. A nested Payment in next goes through this same
     * encoder again, and a null due or next is passed on as null.
     */
    private static final ObjectEncoder<Payment> paymentEncoder =
            (payment, context) -> context.add("amount", payment.amount).add("due", payment.due).add("next", payment.next);

    private static String encode(JsonEncoderBuilder builder, Object value) throws IOException {
        StringWriter writer = new StringWriter();
        builder.newSerializer().encode(value, writer);
        return writer.toString();
    }

    @Test
    public void encodesNestedObjectsWithDatesAndNullFields() throws IOException {
        JsonEncoderBuilder builder = new JsonEncoderBuilder()
                .registerModule(registry -> registry.registerEncoder(Payment.class, paymentEncoder));
        // Date(0) is the epoch, so due prints as 1970-01-01T00:00:00.000Z; the inner payment has
        // neither a date nor a successor.
        Payment payments = new Payment(483.32, new Date(0), new Payment(12.5, null, null));

        assertEquals("{\"amount\":483.32,\"due\":\"1970-01-01T00:00:00.000Z\",\"next\":{\"amount\":12.5,\"due\":null,\"next\":null}}",
                encode(builder, payments));
        // With null values ignored, the inner payment's null due and next disappear, while the
        // outer fields all have values and stay. setIgnoreNullValues returns a builder, so the
        // call chains.
        assertEquals("{\"amount\":483.32,\"due\":\"1970-01-01T00:00:00.000Z\",\"next\":{\"amount\":12.5}}",
                encode(builder.setIgnoreNullValues(true), payments));
    }

    @Test
    public void unregisteredClassFails() {
        EncodingException e = assertThrows(EncodingException.class,
                () -> encode(new JsonEncoderBuilder(), new Payment(1, null, null)));
        // The message gives the canonical class name, with a dot before the nested class rather
        // than $.
        assertEquals("Couldn't find encoder for type app.json.JsonEncoderBuilderTest.Payment", e.getMessage());
    }
}
