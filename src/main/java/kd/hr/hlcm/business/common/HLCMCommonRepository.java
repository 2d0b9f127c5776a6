/*
 * Thin helpers over MemoryStore: an existence check that is true when at least one record of the
 * entity passes all filters, and a load by primary key.
 */
package kd.hr.hlcm.business.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HLCMCommonRepository {

    public static boolean exist(String entityName, QFilter[] filters) {
        return !MemoryStore.query(entityName, filters).isEmpty();
    }

    /**
     * The store keeps whole objects, so selectProperties narrows nothing.
     */
    public static DynamicObject queryDynamicObjectByPk(String entityName, String selectProperties, Long pk) {
        return MemoryStore.load(entityName, pk);
    }
}
