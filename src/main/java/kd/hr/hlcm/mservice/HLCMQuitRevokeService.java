/*
 * Rolls back contract history for a revoked resignation, identified by a change record id.
 * consumerSaveMsg unpacks a Base64-serialized content map from a message object, copies only
 * recordId into a new parameter map and delegates to quitRevoke. quitRevoke checks the id and
 * reports the outcome as an HRMServiceResult instead of throwing.
 */
package kd.hr.hlcm.mservice;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.Assert;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.mservice.api.IHLCMQuitRevokeService;

public class HLCMQuitRevokeService implements IHLCMQuitRevokeService {
    private static final String RECORD_ID = "recordId";
    private static final Log LOGGER = LogFactory.getLog(HLCMQuitRevokeService.class);

    @Override
    public HRMServiceResult consumerSaveMsg(DynamicObject dynamicObject) {
        LOGGER.info("HLCMQuitRevokeService.consumerSaveMsg.start");
        String content = dynamicObject.getString("msgcontent");
        // The message content must deserialize to a map; any other type fails at this unchecked
        // cast.
        Map<String, Object> contentMap = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(content);
        LOGGER.info("HLCMQuitRevokeService.consumerSaveMsg.contentMap:[{}]", contentMap);
        Map<String, Object> paramMap = new HashMap<>();
        // Only recordId, passed through HRJSONUtils.getLongValOfCustomParam, is carried over, so
        // quitRevoke's Long check applies to the converted value.
        paramMap.put(RECORD_ID, HRJSONUtils.getLongValOfCustomParam(contentMap.get(RECORD_ID)));
        return quitRevoke(paramMap);
    }

    @Override
    public HRMServiceResult quitRevoke(Map<String, Object> quitInfo) {
        LOGGER.info("HLCMQuitRevokeService.quitRevoke.start, quitInfo={}", JSON.toJSONString(quitInfo));
        try {

            Object recordIdObj = quitInfo.get(RECORD_ID);
            // 参数检查
            Assert.notNull(recordIdObj);
            // An id of another type, such as Integer 5, fails here and is returned as a failed
            // result rather than thrown.
            Assert.isTrue(recordIdObj instanceof Long);
            Long chgRecordId = (Long) recordIdObj;
            // 离职撤销
            IContractHisModel.getInstance().rollbackContract(chgRecordId);

            return HRMServiceResult.success();
        } catch (Exception e) {
            LOGGER.error("HLCMQuitRevokeService.quitRevoke error", e);
            // Every exception, assertion failures included, becomes a failed result carrying only
            // its message.
            return HRMServiceResult.fail(e.getMessage());
        }
    }
}
