package kd.hr.hlcm.mservice.api;

import java.util.Map;

/**
 * Callbacks for electronic contract events: authorization, employee and company signatures by
 * contract number, and failures carried in a map.
 */
public interface IHLCMEContractNotifyService {

    void authNotify(Long naturalId, Long candidateId);

    void signNotify(String contractNo);

    void companySignNotify(String contractNo);

    void signFailNotify(Map<String, Object> failInfo);

    void companySignFailNotify(Map<String, Object> failInfo);
}
