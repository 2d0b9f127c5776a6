package kd.hr.hlcm.business.utils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.common.HLCMCommonRepository;

public class RequestContextUtils {

    /**
     * A copy of ctx acting as that user, named as the platform user record names it.
     */
    public static RequestContext copyRequestContext(RequestContext ctx, String userId) {
        DynamicObject user = HLCMCommonRepository.queryDynamicObjectByPk("bos_user", "name", Long.valueOf(userId));
        return copyRequestContext(ctx, userId, user == null ? null : user.getString("name"));
    }

    public static RequestContext copyRequestContext(RequestContext ctx, String userId, String userName) {
        RequestContext copy = new RequestContext();
        copy.setUserId(userId);
        copy.setUserName(userName);
        return copy;
    }
}
