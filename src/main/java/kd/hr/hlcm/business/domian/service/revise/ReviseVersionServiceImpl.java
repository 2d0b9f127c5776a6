/*
 * Queries and revises contracts through ContractRepository's current versions, writing each
 * revision as a new version through the version model.
 */
package kd.hr.hlcm.business.domian.service.revise;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;

public class ReviseVersionServiceImpl implements IReviseVersionService {

    static final ReviseVersionServiceImpl INSTANCE = new ReviseVersionServiceImpl();

    /**
     * Current contract versions whose fields are in each given array; null values are ignored.
     */
    @Override
    public List<Map<String, Object>> queryContracts(Map<String, Object> filters) {
        // Each non-null entry becomes one in filter on its key, so {name: [Li Lei]} becomes name
        // in [Li Lei]; each matching record is returned as its value map.
        QFilter[] qFilters = filters.entrySet().stream().filter(filter -> filter.getValue() != null)
                .map(filter -> new QFilter(filter.getKey(), "in", filter.getValue())).toArray(QFilter[]::new);
        return ContractRepository.getInstance().queryCurrent(qFilters).stream().map(DynamicObject::getValues)
                .collect(Collectors.toList());
    }

    /**
     * Each entry becomes a new current version of contract boid; an unknown boid throws.
     */
    @Override
    public void reviseVersion(List<Map<String, Object>> reviseInfos) {
        // Entries are applied in order and each is saved before the next is read, so an unknown
        // boid throws after earlier entries have already become new versions.
        for (Map<String, Object> reviseInfo : reviseInfos) {
            Object boid = reviseInfo.get("boid");
            List<DynamicObject> current = ContractRepository.getInstance().queryCurrent(new QFilter("boid", "=", boid));
            if (boid == null || current.isEmpty()) {
                throw new KDBizException("contract boid " + boid + " not exists");
            }
            DynamicObject contract = current.get(0);
            // Every key of the entry, boid included, is copied onto the current version before it
            // is saved as the next one.
            reviseInfo.forEach(contract::set);
            // Clearing chgrecord keeps a later rollbackContract of the change that produced this
            // version from deleting the revision.
            contract.set("chgrecord", null);
            IContractHisModel.getInstance().hisVersionChange(new DynamicObject[]{contract});
        }
    }
}
