package kd.hr.hlcm.business.domian.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BosUserRepository {

    public static Long getBosUserId(String number) {
        List<DynamicObject> users = MemoryStore.query("bos_user", new QFilter("number", "=", number));
        return users.isEmpty() ? null : users.get(0).getLong("id");
    }
}
