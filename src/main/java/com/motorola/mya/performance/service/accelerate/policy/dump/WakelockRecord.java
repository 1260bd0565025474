/*
 * Holds one wake lock's uid, source and type; parse sets the type from a lock-type string and
 * isProtect decides whether the lock covers a given uid.
 */
package com.motorola.mya.performance.service.accelerate.policy.dump;

import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;

public class WakelockRecord {

        public final static int OTHER_WAKELOCK = -1;
        public final static int PARTIAL_WAKE_LOCK = 0;
        public final static int SCREEN_BRIGHT_WAKE_LOCK = 1;

        public int uid;
        public int source;
        public int type = OTHER_WAKELOCK;

        /**
         * Only partial wake locks count; such a lock covers uid when uid equals either the holder
         * uid or the source.
         */
        public boolean isProtect(int uid) {
            if (type != PARTIAL_WAKE_LOCK)
                return false;
            if (this.uid == uid)
                return true;
            if (this.source == uid)
                return true;
            return false;
        }

        //type : PARTIAL_WAKE_LOCK, SCREEN_BRIGHT_WAKE_LOCK
        public void parse(String inLockType) {
            // PARTIAL_WAKE_LOCK is checked first; a string matching neither leaves type as it was,
            // which is OTHER_WAKELOCK for a new record.
            if (StringUtils.contains(inLockType, "PARTIAL_WAKE_LOCK")) {
                this.type = PARTIAL_WAKE_LOCK;
            } else if (StringUtils.contains(inLockType, "SCREEN_BRIGHT_WAKE_LOCK")) {
                this.type = SCREEN_BRIGHT_WAKE_LOCK;
            }
        }
    }
