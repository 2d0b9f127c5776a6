/*
 * Sign process steps on sign bills: abandoning bills, rendering an entry row's template to a file,
 * employee and company signature, sign failures and completing an invalidation. Most steps come as
 * a bill-level form for single bills and a MulTaskMode form that acts on the entry row with the
 * given contract number.
 */
package kd.hr.hlcm.business.domian.service.signmgt;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface ISignManageService {

    static ISignManageService getInstance() {
        return SignManageServiceImpl.INSTANCE;
    }

    void abandonSignProcess(List<Long> personIds, List<String> protocolTypes, Long terminateCauseId);

    Map<String, String> replaceKeywordGenFile(DynamicObject signBill, DynamicObject entryRow, boolean isAlterFileName,
                                              boolean isToPdf);

    void empSignComplete(DynamicObject signBill);

    void empSignCompleteMulTaskMode(DynamicObject signBill, String contractNo);

    String companySignNotify(String contractNo);

    String companySignNotifyMulTaskMode(DynamicObject signBill, String contractNo);

    void signFailNotifyHandler(DynamicObject signBill);

    void signFailNotifyHandlerMulTaskMode(DynamicObject signBill, String contractNo, String businessType);

    void invalidateComplete(DynamicObject contract, DynamicObject invalidateRecord);
}
