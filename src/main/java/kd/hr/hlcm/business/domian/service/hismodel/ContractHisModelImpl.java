/*
 * Keeps each contract as a chain of version records sharing one boid, with one flagged current and
 * each new version pointing back through sourcevid. hisVersionChange writes a new version.
 * invalidContract writes invalid versions tagged with a change record id. rollbackContract deletes
 * the current versions tagged with that id and makes their predecessors current again, so the two
 * calls are paired by the same id.
 */
package kd.hr.hlcm.business.domian.service.hismodel;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.ContractRepository;

public class ContractHisModelImpl implements IContractHisModel {

    static final ContractHisModelImpl INSTANCE = new ContractHisModelImpl();

    @Override
    public void invalidContract(Long personId, Long employeeId, Long chgRecordId, Date endDate, String reason) {
        // Only current versions of that person and employee are invalidated; the change record id
        // stored on each is what rollbackContract later searches for.
        List<DynamicObject> contracts = ContractRepository.getInstance().queryCurrent(
                new QFilter("person", "=", personId), new QFilter("employee", "=", employeeId));
        for (DynamicObject contract : contracts) {
            contract.set("contractstatus", "invalid");
            contract.set("enddate", endDate);
            contract.set("invalidreason", reason);
            contract.set("chgrecord", chgRecordId);
        }
        hisVersionChange(contracts.toArray(new DynamicObject[0]));
    }

    @Override
    public void rollbackContract(Long chgRecordId) {
        // Finds the current versions created under that change record; a version revised since has
        // had chgrecord cleared by reviseVersion and is left alone.
        for (DynamicObject version : ContractRepository.getInstance().queryCurrent(new QFilter("chgrecord", "=", chgRecordId))) {
            MemoryStore.delete(ContractRepository.ENTITY, version.getLong("id"));
            DynamicObject previous = MemoryStore.load(ContractRepository.ENTITY, version.getLong("sourcevid"));
            // Nothing is restored when no predecessor is loaded, as for the first version of a
            // chain.
            if (previous != null) {
                previous.set("iscurrentversion", Boolean.TRUE);
                MemoryStore.save(previous);
            }
        }
    }

    /**
     * Saves each contract as the new current version of its boid; one without boid starts a new one.
     */
    @Override
    public void hisVersionChange(DynamicObject[] contracts) {
        for (DynamicObject contract : contracts) {
            // Reset so a chain's first version keeps no stale back-pointer; if several current
            // versions share the boid, the last one demoted becomes the source.
            contract.set("sourcevid", null);
            for (DynamicObject current : ContractRepository.getInstance().queryCurrent(new QFilter("boid", "=", contract.get("boid")))) {
                current.set("iscurrentversion", Boolean.FALSE);
                MemoryStore.save(current);
                contract.set("sourcevid", current.get("id"));
            }
            // Clearing id stores the contract as a new record, leaving the demoted version in
            // place for rollbackContract to restore.
            contract.set("id", null);
            contract.set("iscurrentversion", Boolean.TRUE);
            MemoryStore.save(contract);
            // A contract without boid starts its own chain, taking as boid the id it holds after
            // the first save, which needs a second save.
            if (contract.get("boid") == null) {
                contract.set("boid", contract.get("id"));
                MemoryStore.save(contract);
            }
        }
    }
}
