/*
 * Collects encoders per class in two maps, one for object encoders and one for value encoders, and
 * hands both to a new JsonObjectWriter each time an encoder from createStringEncoder runs.
 * Registering a class through a or registerValueEncoder removes it from the other map, so each
 * class sits in at most one map and the latest registration wins. The constructor seeds value
 * encoders for String, Boolean and Date, and the default fallback throws EncodingException naming
 * the object's class.
 */
package json;

import androidx.annotation.NonNull;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import encoding.a_2;
import encoding.c_2;
import encoding.d_2;
import encoding.e_2;
import encoding.f_2;

/** Builds encoders that write objects as JSON using the registered object and value encoders. */
public final class JsonEncoderBuilder implements u2.b_2<JsonEncoderBuilder> {

    /**
     * EncodingException must be unchecked, since throwNoEncoder declares no exceptions. For an
     * anonymous or local class getCanonicalName is null, so the message then ends in null.
     */
    private static final c_2<Object> FALLBACK_ENCODER = (o, ctx) -> {
        throwNoEncoder(o, ctx);
    };

    private static final e_2<String> STRING_ENCODER = (s, ctx) -> encodeString(s, ctx);

    private static final e_2<Boolean> BOOLEAN_ENCODER = (aBoolean, ctx) -> encodeBoolean(aBoolean, ctx);

    private static final IsoDateEncoder DATE_ENCODER = new IsoDateEncoder();

    private final Map<Class<?>, c_2<?>> objectEncoders;

    private final Map<Class<?>, e_2<?>> valueEncoders;

    private c_2<Object> fallbackEncoder;

    private boolean ignoreNullValues;

    public JsonEncoderBuilder() {
        objectEncoders = new HashMap<>();
        valueEncoders = new HashMap<>();
        fallbackEncoder = FALLBACK_ENCODER;
        ignoreNullValues = false;

        // These calls come after both maps exist because registering writes one map and removes
        // from the other. A later call to a for String, Boolean or Date replaces these defaults.
        registerValueEncoder(String.class, STRING_ENCODER);
        registerValueEncoder(Boolean.class, BOOLEAN_ENCODER);
        registerValueEncoder(Date.class, DATE_ENCODER);
    }

    private static void throwNoEncoder(@NonNull Object o, @NonNull d_2 ctx) {
        throw new EncodingException("Couldn't find encoder for type " + o.getClass().getCanonicalName());
    }

    private static void encodeString(@NonNull String s, @NonNull f_2 ctx) throws IOException {
        ctx.b(s);
    }

    private static void encodeBoolean(@NonNull Boolean aBoolean, @NonNull f_2 ctx) throws IOException {
        ctx.c(aBoolean);
    }

    @NonNull
    public a_2 createStringEncoder() {
        return new a_2() {
            @Override
            public String a(@NonNull Object obj) {
                final StringWriter stringWriter = new StringWriter();
                // Catching IOException lets a declare no exception; the text written before the
                // failure is returned.
                try {
                    this.b(obj, stringWriter);
                } catch (final IOException ignored) {
                }
                return stringWriter.toString();
            }

            @Override
            public void b(@NonNull Object obj, @NonNull Writer writer) throws IOException {
                // fallbackEncoder and ignoreNullValues are read from the builder each time b runs,
                // so setIgnoreNullValues called after createStringEncoder still changes later
                // output.
                final JsonObjectWriter objectWriter = new JsonObjectWriter(writer, objectEncoders, valueEncoders,
                        fallbackEncoder, ignoreNullValues);
                // finish runs only after writeObject returns; if writeObject throws, finish is
                // skipped and the exception leaves b.
                objectWriter.writeObject(obj, false);
                objectWriter.finish();
            }
        };
    }

    @NonNull
    public JsonEncoderBuilder configure(@NonNull u2.a_2 cfg) {
        cfg.a(this);
        return this;
    }

    @NonNull
    public JsonEncoderBuilder setIgnoreNullValues(boolean ignoreNullValues) {
        this.ignoreNullValues = ignoreNullValues;
        return this;
    }

    @NonNull
    @Override
    public <T> JsonEncoderBuilder a(
            @NonNull Class<T> clazz, @NonNull c_2<? super T> encoder) {
        objectEncoders.put(clazz, encoder);
        // Dropping any value encoder for the class keeps it in one map, so this registration
        // replaces that encoder.
        valueEncoders.remove(clazz);
        return this;
    }

    @NonNull
    public <T> JsonEncoderBuilder registerValueEncoder(
            @NonNull Class<T> clazz, @NonNull e_2<? super T> encoder) {
        valueEncoders.put(clazz, encoder);
        objectEncoders.remove(clazz);
        return this;
    }

    private static final class IsoDateEncoder implements e_2<Date> {

        /**
         * The pattern appends a literal Z, so the static block sets UTC to make that suffix true;
         * the Unix epoch, for example, formats as 1970-01-01T00:00:00.000Z. Locale.US keeps digits
         * fixed whatever the device locale.
         */
        private static final DateFormat DATE_FORMAT =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void a(@NonNull Date value, @NonNull f_2 ctx)
                throws IOException {
            ctx.b(DATE_FORMAT.format(value));
        }
    }
}
