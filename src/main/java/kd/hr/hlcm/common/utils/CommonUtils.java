/*
 * Parses a JSON object text into a map with fastjson.
 */
package kd.hr.hlcm.common.utils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class CommonUtils {

    public static Map<String, Object> getStringToMap(String text) {
        return JSON.parseObject(text);
    }
}
