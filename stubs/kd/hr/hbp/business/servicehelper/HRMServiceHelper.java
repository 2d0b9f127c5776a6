// Plain stand-in for the hosting platform: calls the service registered under app and service by method name.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

public class HRMServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    public static void register(String app, String service, Object impl) {
        SERVICES.put(app + "." + service, impl);
    }

    /**
     * Calls an object registered in this process by reflection, whereas the platform sends the
     * call to the named app's service.
     */
    public static Object invokeHRService(String app, String service, String method, Object[] args) {
        Object impl = SERVICES.get(app + "." + service);
        if (impl == null) {
            throw new KDBizException("service not registered: " + app + "." + service);
        }
        for (Method candidate : impl.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                try {
                    return candidate.invoke(impl, args);
                } catch (InvocationTargetException e) {
                    throw (RuntimeException) e.getCause();
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new KDBizException("no method " + method + " on " + app + "." + service);
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        return invokeHRService(app, service, method, args);
    }
}
