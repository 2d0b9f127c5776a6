/*
 * Looks up contract invalidation records by contract id, returning only one still pending;
 * completed records are never found, so each invalidation is completed once.
 */
package kd.hr.hlcm.business.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class ContractRecordService {

    public static final String ENTITY = "hlcm_contractrecord";
    public static final String PENDING = "pending";
    private static final ContractRecordService INSTANCE = new ContractRecordService();

    public static ContractRecordService getInstance() {
        return INSTANCE;
    }

    /**
     * The pending invalidation record of that contract, or null.
     */
    public DynamicObject queryByContractId(Long contractId) {
        return MemoryStore.queryOne(ENTITY, new QFilter("contract", "=", contractId),
                new QFilter("recordstatus", "=", PENDING));
    }
}
