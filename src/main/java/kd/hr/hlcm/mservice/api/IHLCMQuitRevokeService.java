package kd.hr.hlcm.mservice.api;

import java.util.Map;

import kd.hr.hbp.business.service.message.IHRMsgTplService;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * Revokes a quit from a map of quit data, and as an HR message template service also takes
 * messages.
 */
public interface IHLCMQuitRevokeService extends IHRMsgTplService {

    HRMServiceResult quitRevoke(Map<String, Object> quitInfo);
}
