// Small working replacement for the hpfs server: person-change records read from the in-memory store.
package kd.hr.hpfs;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class HPFSPersonChgService {

    public Map<String, Object> getChgInfoByRecordId(Long recordId) {
        if (recordId == null || recordId <= 0) {
            return Map.of("success", false, "errorMsg", "illegal recordId " + recordId);
        }
        DynamicObject record = MemoryStore.load("hpfs_chgrecord", recordId);
        List<Object> rows = record == null ? List.of() : List.of(Map.of("hrpi_person", Map.of("boid", record.get("person"))));
        return Map.of("success", true, "data", Map.of("data", rows));
    }
}
