/*
 * Records hired persons for start-status sync by adding one hlcm_hireperson record per call; a
 * second call for the same person adds a second record.
 */
package kd.hr.hlcm.business.prewarn;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class SyncStartStatusService {

    public static final String ENTITY = "hlcm_hireperson";
    private static final SyncStartStatusService INSTANCE = new SyncStartStatusService();

    public static SyncStartStatusService getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the hired person for start-status sync.
     */
    public void saveHirePerson(Long personId) {
        DynamicObject hirePerson = new DynamicObject(ENTITY);
        hirePerson.set("person", personId);
        MemoryStore.save(hirePerson);
    }
}
