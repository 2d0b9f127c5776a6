/*
 * Finds a platform user's id by user number, or null when no user has it; in the seeded data E002
 * gives 1.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BosUserRepository {

    public static Long getBosUserId(String number) {
        DynamicObject user = MemoryStore.queryOne("bos_user", new QFilter("number", "=", number));
        return user == null ? null : user.getLong("id");
    }
}
