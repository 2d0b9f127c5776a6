/*
 * Single entry point to the contract query by field values and to version revision, both served by
 * ReviseVersionServiceImpl.
 */
package kd.hr.hlcm.business.domian.service.revise;

import java.util.List;
import java.util.Map;

public interface IReviseVersionService {

    static IReviseVersionService getInstance() {
        return ReviseVersionServiceImpl.INSTANCE;
    }

    List<Map<String, Object>> queryContracts(Map<String, Object> filters);

    void reviseVersion(List<Map<String, Object>> reviseInfos);
}
