// Plain stand-in for the hosting platform's database: an in-memory entity store that keeps copies.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;

public class MemoryStore {

    private static HashMap<String, LinkedHashMap<Long, DynamicObject>> entities = new HashMap<>();
    private static long nextId = 100000L;

    private static Map<Long, DynamicObject> table(String entityName) {
        return entities.computeIfAbsent(entityName, key -> new LinkedHashMap<>());
    }

    /**
     * Saves a copy; an object without id gets a new one.
     */
    public static synchronized DynamicObject save(DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", nextId++);
        }
        table(obj.getEntityName()).put(obj.getLong("id"), copy(obj));
        return obj;
    }

    public static synchronized void delete(String entityName, long id) {
        table(entityName).remove(id);
    }

    public static synchronized DynamicObject load(String entityName, long id) {
        DynamicObject obj = table(entityName).get(id);
        return obj == null ? null : copy(obj);
    }

    public static synchronized List<DynamicObject> query(String entityName, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : table(entityName).values()) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(obj))) {
                result.add(copy(obj));
            }
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, QFilter... filters) {
        return query(entityName, filters).stream().findFirst().orElse(null);
    }

    public static synchronized String snapshot() {
        return SerializationUtils.serializeToBase64(entities);
    }

    public static synchronized void restore(String snapshot) {
        entities = (HashMap<String, LinkedHashMap<Long, DynamicObject>>) SerializationUtils.deSerializeFromBase64(snapshot);
    }

    public static synchronized void clear() {
        entities.clear();
    }

    private static DynamicObject copy(DynamicObject obj) {
        return (DynamicObject) SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(obj));
    }
}
