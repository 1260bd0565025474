/*
 * Helper that pulls the trailing text out of process-record lines.
 */
package com.motorola.mya.performance.service.accelerate.policy.dump;

import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;

public class DumpUtil {
    /**
     * Returns the text between "/" and "}", for example "u0a45" from "{123:com.example/u0a45}", or
     * null.
     */
    public static String getProcessRecordUid(String line){
        String subtag = StringUtils.substringBetween(line, "/", "}");
        if (subtag == null)
            return  null;
        else
            return subtag;
    }
}
