/*
 * Reads contracts but hands back only current versions, through one shared instance used by the
 * version model, the services and the tests.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class ContractRepository {

    public static final String ENTITY = "hlcm_contract";
    private static final ContractRepository INSTANCE = new ContractRepository();

    public static ContractRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Current contract versions that pass all the filters.
     */
    public List<DynamicObject> queryCurrent(QFilter... filters) {
        List<DynamicObject> contracts = MemoryStore.query(ENTITY, filters);
        // A missing flag and Boolean.FALSE both fail the TRUE check, so only records explicitly
        // marked current remain.
        contracts.removeIf(contract -> !Boolean.TRUE.equals(contract.get("iscurrentversion")));
        return contracts;
    }

    /**
     * Returns the first current version with that number, or null when none exists.
     */
    public DynamicObject queryByContractNo(String contractNo) {
        List<DynamicObject> contracts = queryCurrent(new QFilter("contractno", "=", contractNo));
        return contracts.isEmpty() ? null : contracts.get(0);
    }
}
