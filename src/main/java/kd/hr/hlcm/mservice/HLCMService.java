/*
 * Exposes HR contract operations as a microservice and also consumes message-center messages about
 * new hires. A consumed message yields a change record id; the hpfs service resolves it to a
 * person, that person is stored for start-status sync, and the message is then marked consumed
 * outside the current transaction. Quit invalidation and version revision each run in a new
 * transaction that rolls back on any error, and they report success and a message in a map instead
 * of throwing. Contract queries and revisions first check every parameter name and type against
 * static type maps. The remaining methods validate their inputs and delegate to the
 * contract-history or sign-management services.
 */
package kd.hr.hlcm.mservice;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.Assert;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.message.IHRMsgTplService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.revise.IReviseVersionService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.prewarn.SyncStartStatusService;
import kd.hr.hlcm.common.utils.CommonUtils;
import kd.hr.hlcm.mservice.api.IHLCMService;

public class HLCMService implements IHLCMService, IHRMsgTplService {

    private static final Log logger = LogFactory.getLog(HLCMService.class);
    private static final String SUCCESS = "success";
    private static final String ERROR_MSG = "errorMsg";
    private static final String MSG = "msg";
    /**
     * These are the only filter keys queryContracts accepts; each value must be an array of the
     * mapped type, and any unlisted key is rejected.
     */
    private static final Map<String, Class> QUERY_CONTRACTS_TYPE_MAP = Maps.newHashMapWithExpectedSize(16);
    /**
     * Revision entries use single Long values rather than arrays, and only these keys are allowed
     * in each entry.
     */
    private static final Map<String, Class> REVISE_INFOS_TYPE_MAP = Maps.newHashMapWithExpectedSize(8);

    static {
        QUERY_CONTRACTS_TYPE_MAP.put("ermanorg", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("adminororg", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("ermanperorg", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("ermanfile", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("signedcompany", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("department", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("position", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("stdposition", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("job", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("actualsigncompany", Long[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("name", String[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("empnumber", String[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("contractstatus", String[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("signway", String[].class);
        QUERY_CONTRACTS_TYPE_MAP.put("protocoltype", String[].class);

        REVISE_INFOS_TYPE_MAP.put("boid", Long.class);
        REVISE_INFOS_TYPE_MAP.put("ermanorg", Long.class);
        REVISE_INFOS_TYPE_MAP.put("adminororg", Long.class);
        REVISE_INFOS_TYPE_MAP.put("ermanperorg", Long.class);
        REVISE_INFOS_TYPE_MAP.put("signedcompany", Long.class);
        REVISE_INFOS_TYPE_MAP.put("department", Long.class);
        REVISE_INFOS_TYPE_MAP.put("position", Long.class);
        REVISE_INFOS_TYPE_MAP.put("stdposition", Long.class);
        REVISE_INFOS_TYPE_MAP.put("job", Long.class);
    }

    @Override
    public HRMServiceResult consumerSaveMsg(DynamicObject dynamicObject) {
        logger.info("hiredperson-consumer:{}", dynamicObject);
        // If saving throws, the status update below never runs, so the message is not marked
        // consumed.
        saveHiredPerson(dynamicObject);
        // 暂不处理失败时状态重新发送的情况
        updateMsgCenterStatus(dynamicObject);
        return null;
    }

    /**
     * 处理入职预警信息，解析后直接存储
     *
     * @param dynamicObject 消息中心消息对象
     */
    private void saveHiredPerson(DynamicObject dynamicObject) {
        // The Base64 content is deserialized and turned back into text, then parsed into a map by
        // CommonUtils.
        String msgcontent = SerializationUtils.deSerializeFromBase64(dynamicObject.getString("msgcontent")).toString();
        Map<String, Object> map = CommonUtils.getStringToMap(msgcontent);
        // The message carries only a change record id; the person id must be fetched from hpfs.
        Long personId = getPersonIdFromRecord(map);
        SyncStartStatusService.getInstance().saveHirePerson(personId);
    }

    /**
     * 更新消息中心状态，返回给消息中心已消费
     *
     * @param dynamicObject 消息中心消息对象
     */
    private void updateMsgCenterStatus(DynamicObject dynamicObject) {
        long msgcenterboId = dynamicObject.getLong("msgcenterbo");
        String msgsubno = dynamicObject.getString("msgsubno");
        Map<String, Object> param = new HashMap<>(3);
        param.put("msgCenterId", msgcenterboId);
        param.put("msgSubNo", msgsubno);
        param.put("handleStatus", "1");
        // 同步消息中心状态，不参与当前事务
        try (TXHandle txHandle = TX.notSupported()) {
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSMsgService",
                    "updateConsumeMsgInfo", new Object[]{param});
        }
    }

    @Override
    public Map<String, Object> quitInvalidContract(Map<String, Object> quitInfo) {

        logger.info("quitInvalidContract param|{}", JSON.toJSONString(quitInfo));

        Map<String, Object> result = new LinkedHashMap<>();

        // 新开事务
        TXHandle txHandle = TX.requiresNew();

        try {

            Object personIdObj = quitInfo.get("person_id");
            // 参数检查
            Assert.notNull(personIdObj);
            // person_id and employee_id must each be Long and contractenddate must be a Date. An
            // Integer person id, for example, fails here and is returned as success=false with the
            // assertion message.
            Assert.isTrue(personIdObj instanceof Long);
            Long personId = (Long) personIdObj;

            Object employeeIdObj = quitInfo.get("employee_id");
            // 参数检查
            Assert.notNull(employeeIdObj);
            Assert.isTrue(employeeIdObj instanceof Long);
            Long employeeId = (Long) employeeIdObj;

            Object contractEndDateObj = quitInfo.get("contractenddate");
            Assert.notNull(contractEndDateObj);
            Assert.isTrue(contractEndDateObj instanceof Date);
            Date contractEndDate = (Date) contractEndDateObj;
            // 调用业务层
            IContractHisModel.getInstance().invalidContract(personId, employeeId, HRJSONUtils.getLongValOfCustomParam(quitInfo.get("chgrecord_id")), contractEndDate, (String) quitInfo.get("invalidreason"));

            result.put(SUCCESS, Boolean.TRUE);
            result.put(MSG, "");

            logger.info("quitInvalidContract result|{}", JSON.toJSONString(result));

            return result;
        } catch (Exception exp) {
            logger.error("quitInvalidContract error.", exp);
            // Marking rollback before close makes close roll back the new transaction; on the
            // success path close commits it.
            txHandle.markRollback();
            result.put(SUCCESS, Boolean.FALSE);
            result.put(MSG, exp.getMessage());
            return result;
        } finally {
            // 确保事务提交
            txHandle.close();
        }
    }

    private Long getPersonIdFromRecord(Map<String, Object> map) {
        Long recordId = HRJSONUtils.getLongValOfCustomParam(map.get("recordId"));
        logger.info("call rpc hpfs IHPFSPersonChgService.getChgInfoByRecordId param|{}", recordId);
        Map<String, Object> res = (Map<String, Object>) HRMServiceHelper.invokeHRService("hpfs", "IHPFSPersonChgService", "getChgInfoByRecordId", new Object[]{recordId});
        // A false success flag from hpfs is rethrown using its errorMsg text.
        boolean success = (Boolean) res.get(SUCCESS);
        if (!success) {
            throw new KDBizException((String) res.get(ERROR_MSG));
        }
        // The payload is nested as data.data, a list whose first entry's hrpi_person.boid is the
        // person id.
        Map<String, Object> data = (Map<String, Object>) res.get("data");
        List<Map<String, Object>> chgInfos = (List<Map<String, Object>>) data.get("data");
        if (chgInfos.isEmpty()) {
            // An empty list yields 0L, which saveHiredPerson passes on to saveHirePerson
            // unchanged.
            return 0L;
        }
        Map<String, Object> chgInfo = chgInfos.get(0);
        Map<String, Object> hrpiPerson = (Map<String, Object>) chgInfo.get("hrpi_person");
        return HRJSONUtils.getLongValOfCustomParam(hrpiPerson.get("boid"));
    }

    @Override
    public Map<String, Object> queryContracts(Map<String, Object> filters) {
        logger.info("param filters|{}", JSON.toJSONString(filters));
        Map<String, Object> result = Maps.newLinkedHashMapWithExpectedSize(3);
        try {
            // Type checking comes before the query. On any failure the result still holds an empty
            // contracts list, so callers always find all three keys.
            assertParamType(filters, QUERY_CONTRACTS_TYPE_MAP);

            List<Map<String, Object>> contracts = IReviseVersionService.getInstance().queryContracts(filters);
            result.put(SUCCESS, Boolean.TRUE);
            result.put(ERROR_MSG, "");
            result.put("contracts", contracts);

        } catch (Exception exp) {
            logger.error("queryContracts error", exp);
            result.put(SUCCESS, Boolean.FALSE);
            result.put(ERROR_MSG, exp.getMessage());
            result.put("contracts", new ArrayList<>(0));
        }
        logger.info("queryContracts result|{}", JSON.toJSONString(result));
        return result;
    }

    @Override
    public Map<String, Object> reviseVersion(List<Map<String, Object>> reviseInfos) {
        logger.info("param reviseInfos|{}", JSON.toJSONString(reviseInfos));
        Map<String, Object> result = Maps.newLinkedHashMapWithExpectedSize(3);
        TXHandle txHandle = TX.requiresNew();
        try {
            // Every entry is checked before any revision starts, so one bad entry in any position
            // stops the whole batch and rolls it back.
            reviseInfos.forEach(reviseInfo -> assertParamType(reviseInfo, REVISE_INFOS_TYPE_MAP));

            IReviseVersionService.getInstance().reviseVersion(reviseInfos);
            result.put(SUCCESS, Boolean.TRUE);
            result.put(ERROR_MSG, "");
        } catch (IllegalArgumentException exp) {
            txHandle.markRollback();
            logger.error("param error,", exp);
            result.put(SUCCESS, Boolean.FALSE);
            result.put(ERROR_MSG, exp.getMessage());
        } catch (Exception exp) {
            txHandle.markRollback();
            logger.error("reviseVersion error,", exp);
            result.put(SUCCESS, Boolean.FALSE);
            result.put(ERROR_MSG, exp.getMessage());
        } finally {
            txHandle.close();
        }
        logger.info("reviseVersion result|{}", JSON.toJSONString(result));
        return result;
    }

    @Override
    public Map<String, Object> generateContract(List<DynamicObject> dynamicObjects) {
        Map<String, Object> resultMap = new HashMap<>();
        try {
            // No transaction is opened here. On success errorMsg holds a success text instead of
            // being empty.
            IContractHisModel.getInstance().hisVersionChange(dynamicObjects.toArray(new DynamicObject[0]));
            resultMap.put(SUCCESS, Boolean.TRUE);
            resultMap.put(ERROR_MSG, "generateContract success");
        } catch (Exception ex) {
            logger.error("GenerateContractService_generateContract_error", ex);
            resultMap.put(SUCCESS, Boolean.FALSE);
            resultMap.put(ERROR_MSG, ex.getMessage());
        }
        return resultMap;
    }

    @Override
    public void abandonSignProcess(Map<String, Object> abandonInfo) {
        logger.info("abandonSignProcess param|{}", JSON.toJSONString(abandonInfo));
        // These casts are unchecked; a terminateCauseId passed as an Integer, for example, throws
        // ClassCastException before any assertion runs.
        List<Long> personIds = (List<Long>) abandonInfo.get("personIds");
        Long terminateCauseId = (Long) abandonInfo.get("terminateCauseId");
        List<String> protocolTypes = (List<String>) abandonInfo.get("protocolTypes");
        Assert.isTrue(!CollectionUtils.isEmpty(personIds), "param personIds is null or empty");
        Assert.isTrue(!CollectionUtils.isEmpty(protocolTypes), "param protocolTypes is null or empty");
        // A cause id of 0 counts as missing, just like null.
        Assert.isTrue(terminateCauseId != null && terminateCauseId != 0, "param abandonReasonId is null or 0");
        boolean terminateCauseExist = HLCMCommonRepository.exist("hlcm_terminatercause",
                new QFilter[]{new QFilter("id", "=", terminateCauseId)});
        // The cause must exist as an id in hlcm_terminatercause before the sign processes are
        // abandoned.
        Assert.isTrue(terminateCauseExist, "terminateCauseId is not exist");
        ISignManageService.getInstance().abandonSignProcess(personIds, protocolTypes, terminateCauseId);
    }

    @Override
    public Map<String, String> replaceKeywordGenFile(Long signBillId, int index, boolean isAlterFileName,
                                                     boolean isToPdf) {
        DynamicObject signBill = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase",
                null, signBillId);
        Assert.notNull(signBill, "can not find  signBill id=" + signBillId);
        DynamicObjectCollection entryEntityCollection = signBill.getDynamicObjectCollection("entryentity");
        int size = entryEntityCollection.size();
        // Only the upper bound is asserted: with 3 entries, index 3 fails, while 0 to 2 select an
        // entry row.
        Assert.isTrue(index < size, "index must < " + size);
        return ISignManageService.getInstance().replaceKeywordGenFile(signBill,
                entryEntityCollection.get(index), isAlterFileName, isToPdf);
    }

    /**
     * Rejects an empty map, any key missing from typeMap, and any non-null value that is not an
     * instance of the mapped type; null values pass. Against the query map, for example, name="Li"
     * fails because a String is not a String[], while job=null passes.
     */
    private void assertParamType(Map<String, Object> params, Map<String, Class> typeMap) {
        Set<String> paramEntries = typeMap.keySet();
        Assert.isTrue(!CollectionUtils.isEmpty(params), "param is empty");
        params.forEach((paramName, paramValue) -> {
            Assert.isTrue(paramEntries.contains(paramName), String.format(Locale.ROOT, "illegal argument %s", paramName));
            if (Objects.nonNull(paramValue)) {
                Class type = typeMap.get(paramName);
                Assert.isTrue(type.isInstance(paramValue), String.format(Locale.ROOT, "argument %s must be %s", paramName, type.toGenericString()));
            }
        });
    }
}
