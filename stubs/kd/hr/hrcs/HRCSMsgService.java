// Small working replacement for the hrcs server: stores a message's handle status on its message-centre record.
package kd.hr.hrcs;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRCSMsgService {

    public void updateConsumeMsgInfo(Map<String, Object> param) {
        for (DynamicObject msg : MemoryStore.query("hrcs_msgcenter", new QFilter("id", "=", param.get("msgCenterId")),
                new QFilter("msgsubno", "=", param.get("msgSubNo")))) {
            msg.set("handlestatus", param.get("handleStatus"));
            MemoryStore.save(msg);
        }
    }
}
