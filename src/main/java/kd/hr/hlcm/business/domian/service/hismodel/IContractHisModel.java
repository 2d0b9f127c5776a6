package kd.hr.hlcm.business.domian.service.hismodel;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Contracts are kept as versions of one boid, one of them current.
 */
public interface IContractHisModel {

    static IContractHisModel getInstance() {
        return ContractHisModelImpl.INSTANCE;
    }

    void invalidContract(Long personId, Long employeeId, Long chgRecordId, Date endDate, String reason);

    void rollbackContract(Long chgRecordId);

    void hisVersionChange(DynamicObject[] contracts);
}
