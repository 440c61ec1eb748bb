package net.alromex.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.Excluder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gson binding for {@link JsonExtraBase} subclasses: the object's fields are written as usual and
 * its extra values as further members of the same JSON object. On reading, members that match no
 * field go to the extra values when {@link JsonExtraBase#acceptJsonExtra(String)} accepts the name.
 * The extra map itself is never written as a field. Fields are chosen as Gson does, through the
 * given excluder (static and transient fields are left out).
 */
class JsonExtraTypeAdapterFactory implements TypeAdapterFactory {

    private final Excluder excluder;

    JsonExtraTypeAdapterFactory(Excluder excluder) {
        this.excluder = excluder;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        if (!JsonExtraBase.class.isAssignableFrom(raw) || Modifier.isAbstract(raw.getModifiers())) {
            return null;
        }
        // The delegate only creates instances, the way Gson would (constructor or allocation).
        TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new ExtraAdapter<>(gson, delegate, boundFields(gson, type));
    }

    /**
     * Fields by JSON name, subclass fields first; a name already taken by a subclass hides the
     * superclass field, as in Gson.
     */
    private Map<String, BoundField> boundFields(Gson gson, TypeToken<?> type) {
        Map<String, BoundField> res = new LinkedHashMap<>();
        Type declared = type.getType();
        Class<?> raw = type.getRawType();
        while (raw != JsonExtraBase.class && raw != Object.class) {
            for (Field f : raw.getDeclaredFields()) {
                boolean ser = !excluder.excludeField(f, true);
                boolean deser = !excluder.excludeField(f, false);
                if (!ser && !deser) {
                    continue;
                }
                f.setAccessible(true);
                Type ft = $Gson$Types.resolve(declared, raw, f.getGenericType());
                SerializedName sn = f.getAnnotation(SerializedName.class);
                String name = sn != null ? sn.value() : gson.fieldNamingStrategy().translateName(f);
                res.putIfAbsent(name, new BoundField(f, gson.getAdapter(TypeToken.get(ft)), ser, deser));
            }
            declared = $Gson$Types.resolve(declared, raw, raw.getGenericSuperclass());
            raw = raw.getSuperclass();
        }
        return res;
    }

    private static final class BoundField {
        final Field field;
        @SuppressWarnings("rawtypes")
        final TypeAdapter adapter;
        final boolean serialized;
        final boolean deserialized;

        BoundField(Field field, TypeAdapter<?> adapter, boolean serialized, boolean deserialized) {
            this.field = field;
            this.adapter = adapter;
            this.serialized = serialized;
            this.deserialized = deserialized;
        }
    }

    private static final class ExtraAdapter<T> extends TypeAdapter<T> {
        private final TypeAdapter<T> delegate;
        private final Map<String, BoundField> fields;
        private final TypeAdapter<JsonElement> elementAdapter;
        private final TypeAdapter<Object> objectAdapter;

        ExtraAdapter(Gson gson, TypeAdapter<T> delegate, Map<String, BoundField> fields) {
            this.delegate = delegate;
            this.fields = fields;
            this.elementAdapter = gson.getAdapter(JsonElement.class);
            this.objectAdapter = gson.getAdapter(Object.class);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            JsonObject obj = new JsonObject();
            try {
                for (Map.Entry<String, BoundField> ent : fields.entrySet()) {
                    BoundField bf = ent.getValue();
                    if (bf.serialized) {
                        obj.add(ent.getKey(), bf.adapter.toJsonTree(bf.field.get(value)));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IOException(e);
            }
            // Extra values never replace a field of the same name.
            for (Map.Entry<String, Object> ent : ((JsonExtraBase) value).getJsonExtra().entrySet()) {
                if (!obj.has(ent.getKey())) {
                    obj.add(ent.getKey(), objectAdapter.toJsonTree(ent.getValue()));
                }
            }
            // A null member is written or left out according to the writer's serializeNulls.
            elementAdapter.write(out, obj);
        }

        @Override
        public T read(JsonReader in) throws IOException {
            JsonElement tree = elementAdapter.read(in);
            if (tree == null || tree.isJsonNull()) {
                return null;
            }
            T res = delegate.fromJsonTree(new JsonObject());
            JsonExtraBase extra = (JsonExtraBase) res;
            try {
                for (Map.Entry<String, JsonElement> ent : tree.getAsJsonObject().entrySet()) {
                    BoundField bf = fields.get(ent.getKey());
                    if (bf != null) {
                        if (bf.deserialized) {
                            Object v = bf.adapter.fromJsonTree(ent.getValue());
                            // A JSON null leaves a primitive field at its default.
                            if (v != null || !bf.field.getType().isPrimitive()) {
                                bf.field.set(res, v);
                            }
                        }
                    } else if (extra.acceptJsonExtra(ent.getKey())) {
                        extra.putJsonExtra(ent.getKey(), objectAdapter.fromJsonTree(ent.getValue()));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IOException(e);
            }
            return res;
        }
    }
}
