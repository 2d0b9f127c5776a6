/*
 * Single shared access point to sign bills, found by a contract number held in any of their entry
 * rows; in the seeded data HT-102 leads to bill 1001.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class ContractApplyRepository {

    public static final String ENTITY = "hlcm_contractapplybase";
    private static final ContractApplyRepository INSTANCE = new ContractApplyRepository();

    public static ContractApplyRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The sign bill one of whose entry rows carries that contract number.
     */
    public DynamicObject queryByContractNo(String contractNo) {
        return MemoryStore.queryOne(ENTITY, new QFilter("entryentity.contractno", "=", contractNo));
    }
}
