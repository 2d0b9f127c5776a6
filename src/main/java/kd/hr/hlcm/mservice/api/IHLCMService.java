package kd.hr.hlcm.mservice.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Contract operations offered to other services: invalidating contracts on quit, querying and
 * revising versions, generating contracts, abandoning signing and rendering a sign bill row to a
 * file; most take and return plain maps.
 */
public interface IHLCMService {

    Map<String, Object> quitInvalidContract(Map<String, Object> quitInfo);

    Map<String, Object> queryContracts(Map<String, Object> filters);

    Map<String, Object> reviseVersion(List<Map<String, Object>> reviseInfos);

    Map<String, Object> generateContract(List<DynamicObject> dynamicObjects);

    void abandonSignProcess(Map<String, Object> abandonInfo);

    Map<String, String> replaceKeywordGenFile(Long signBillId, int index, boolean isAlterFileName, boolean isToPdf);
}
