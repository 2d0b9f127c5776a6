/*
 * Receives e-contract callbacks keyed by contract number and hands each one to the sign-management
 * service. A sign notice first looks for an existing contract: if one exists, the notice can only
 * complete a pending invalidation; if none exists, the sign bill is loaded and the thread's
 * request context is switched to the employee's user. Company sign notices switch the context to a
 * cached user id, or to the bill's last modifier, and turn any non-empty result string into a
 * business exception. In both sign paths, batch multi-task bills are processed under a distributed
 * lock keyed by the bill id. The two failure notices share failSign and differ only in the
 * business status key they pass.
 */
package kd.hr.hlcm.mservice;

import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.Assert;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.BosUserRepository;
import kd.hr.hlcm.business.domian.repository.ContractApplyRepository;
import kd.hr.hlcm.business.domian.repository.ContractRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.service.ContractRecordService;
import kd.hr.hlcm.business.utils.RequestContextUtils;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.hr.hlcm.common.enums.SignModeEnum;
import kd.hr.hlcm.mservice.api.IHLCMEContractNotifyService;

public class HLCMEContractNotifyService implements IHLCMEContractNotifyService {
    private static final Log LOGGER = LogFactory.getLog(HLCMEContractNotifyService.class);

    @Override
    public void authNotify(Long naturalId, Long candidateId) {
    }

    @Override
    public void signNotify(String contractNo) {
        LOGGER.info("{} sign notify begin", contractNo);
        // 判断合同和作废单据
        DynamicObject contract = ContractRepository.getInstance().queryByContractNo(contractNo);
        // An existing contract means this notice finishes an invalidation; no contract means the
        // employee signature of a sign bill still in progress.
        if (!ObjectUtils.isEmpty(contract)) {
            // 作废单据到签署完成
            DynamicObject invalidateRecord = ContractRecordService.getInstance().queryByContractId(contract.getLong("id"));
            if (!ObjectUtils.isEmpty(invalidateRecord)) {
                ISignManageService.getInstance().invalidateComplete(contract, invalidateRecord);
            }
        } else {
            DynamicObject signBill = ContractApplyRepository.getInstance().queryByContractNo(contractNo);
            // The context must be switched to the employee's user before either completion call,
            // so the sign service runs as that user.
            handleRequestContext(signBill);
            // 根据签署方式，走不同的服务接口
            if (HRStringUtils.equals(signBill.getString("signmode"), SignModeEnum.BATCH_MULTASK.getValue())) {
                // Keying the lock by bill id serializes notices for different contract numbers of
                // the same batch bill, while different bills still run in parallel.
                String key = signBill.getString("id");
                DLock dLock = DLock.create(key);
                LOGGER.info("dLock  key|{}", key);
                // The lock is taken before the try, so the finally block unlocks only a lock that
                // is actually held.
                dLock.lock();
                try {
                    ISignManageService.getInstance().empSignCompleteMulTaskMode(signBill, contractNo);
                } catch (Exception exp) {
                    LOGGER.error("empSignCompleteMulTaskMode error", exp);
                    // The exception is logged and rethrown unchanged; the finally block still
                    // releases the lock on this path.
                    throw exp;
                } finally {
                    dLock.unlock();
                }
            } else {
                // Non-batch modes complete with the bill alone, without the contract number and
                // without a lock.
                ISignManageService.getInstance().empSignComplete(signBill);
            }
        }
        LOGGER.info("{} sign notify end", contractNo);
    }

    @Override
    public void companySignNotify(String contractNo) {
        LOGGER.info("{} company sign notify begin", contractNo);
        DynamicObject signBill = ContractApplyRepository.getInstance().queryByContractNo(contractNo);
        // Unlike signNotify, a missing bill ends the call quietly after a log line instead of
        // failing.
        if (HRObjectUtils.isEmpty(signBill)) {
            LOGGER.info("HLCMEContractNotifyService.companySignNotify.signbili.is.empty..");
            return;
        }
        // This runs before either branch, so the company-side service executes as the user
        // resolved from the cache or the bill.
        handleCompanySignRequestContext(signBill);
        String result;
        // 根据签署方式，走不同的服务接口
        if (HRStringUtils.equals(signBill.getString("signmode"), SignModeEnum.BATCH_MULTASK.getValue())) {
            String key = signBill.getString("id");
            DLock dLock = DLock.create(key);
            LOGGER.info("dLock  key|{}", key);
            dLock.lock();
            try {
                result = ISignManageService.getInstance().companySignNotifyMulTaskMode(signBill, contractNo);
            } catch (Exception exp) {
                LOGGER.error("companySignNotifyMulTaskMode error", exp);
                throw exp;
            } finally {
                dLock.unlock();
            }
        } else {
            result = ISignManageService.getInstance().companySignNotify(contractNo);
        }
        // The service reports failure as a returned message. Any non-empty text from either branch
        // becomes a KDBizException after the lock is released, so the end log line is written only
        // on success.
        if (!HRStringUtils.isEmpty(result)) {
            throw new KDBizException(result);
        }
        LOGGER.info("{} company sign notify end", contractNo);
    }

    @Override
    public void signFailNotify(Map<String, Object> failInfo) {
        LOGGER.info("emp sign fail notify begin failInfo|{}", failInfo);
        try {
            // The employee-side status key is passed along; it reaches the service only for batch
            // multi-task bills.
            failSign(failInfo, BusinessStatusEnum.PSIGN.getCombKey());
            LOGGER.info("emp sign fail notify end");
        } catch (Exception exp) {
            LOGGER.error("emp sign fail notify error.", exp);
            // Any failure, including the contract number assertions, is rethrown as a
            // KDBizException that carries only the message; the full stack trace survives only in
            // the log.
            throw new KDBizException(exp.getMessage());
        }
    }

    @Override
    public void companySignFailNotify(Map<String, Object> failInfo) {
        LOGGER.info("company sign fail notify begin failInfo|{}", failInfo);
        try {
            // Same flow as signFailNotify, but with the company-side status key.
            failSign(failInfo, BusinessStatusEnum.CSIGN.getCombKey());
            LOGGER.info("company sign fail notify end");
        } catch (Exception exp) {
            LOGGER.error("company sign fail notify error.", exp);
            throw new KDBizException(exp.getMessage());
        }
    }

    /**
     * Resolves the acting user from the shared "hlcm" cache, falls back to the bill's modifier,
     * and installs a copy of the current context under that user on the thread.
     */
    private void handleCompanySignRequestContext(DynamicObject signBill) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hlcm");
        long pkValue = signBill.getLong("id");
        // For bill id 1001, for example, the key is COMPANY_SIGN_1001.
        String key = "COMPANY_SIGN_" + pkValue;
        String userId = (String) cache.get(key);
        LOGGER.info("get userId|{} from cache", userId);
        if (HRStringUtils.isEmpty(userId)) {
            // A cache miss or an empty value falls back to the bill's modifier.id property path.
            userId = signBill.getString("modifier.id");
        }
        RequestContext requestContext = RequestContext.getOrCreate();
        requestContext = RequestContextUtils.copyRequestContext(requestContext, userId);
        RequestContext.set(requestContext);
    }

    private static void handleRequestContext(DynamicObject signBill) {

        RequestContext requestContext = RequestContext.getOrCreate();
        // The employee number on the bill is resolved to a platform user id, and the bill's
        // employee name becomes the user name of the copied context.
        Long userId = BosUserRepository.getBosUserId(signBill.getString("empnumber"));
        String userName = signBill.getString("empname");
        requestContext = RequestContextUtils.copyRequestContext(requestContext, userId.toString(), userName);
        RequestContext.set(requestContext);
    }

    /**
     * Checks that contractNo is present and not blank after toString, loads the sign bill, and
     * throws if the bill is empty. Batch multi-task bills get the contract number and business
     * type; other modes get only the bill, so businessType has no effect there.
     */
    private void failSign(Map<String, Object> failInfo, String businessType) {
        Object contractNo = failInfo.get("contractNo");
        Assert.notNull(contractNo, "contractNo is null");
        String contractNoText = contractNo.toString();
        Assert.hasText(contractNoText, "contractNo is empty");

        DynamicObject signBill = ContractApplyRepository.getInstance().queryByContractNo(contractNoText);
        if (HRObjectUtils.isEmpty(signBill)) {
            throw new KDBizException("signBill not exists");
        }
        // 根据签署方式，走不同的服务接口
        if (HRStringUtils.equals(signBill.getString("signmode"), SignModeEnum.BATCH_MULTASK.getValue())) {
            ISignManageService.getInstance().signFailNotifyHandlerMulTaskMode(signBill, contractNoText, businessType);
        } else {
            ISignManageService.getInstance().signFailNotifyHandler(signBill);
        }
    }
}
