package com.motorola.context.api;

import java.util.List;

/**
 * The "all types" value differs between methods: getVipList takes -1 and getLikelyNumber takes 0.
 * Any other value outside TYPE_CALL and TYPE_SMS throws IllegalArgumentException.
 */
public interface VipApi extends ContextEngineApi {

    /**
     * Call type.
     */
    public static final int TYPE_CALL = 1;

    /**
     * SMS or MMS type.
     */
    public static final int TYPE_SMS = 3;

    /**
     * Gets VIP list based on the specified type.
     * 
     * @param type {@value #TYPE_CALL}, {@value #TYPE_SMS} or -1.
     * @return VIP list with decreasing sorting order.
     */
    public List<Vip> getVipList(int type);

    /**
     * Gets most likely numbers based on the specified request and context modes.
     * 
     * @param name the contact lookup key or contact name string.
     * @param type the call type, such as {@link VipApi#TYPE_CALL} or {@link VipApi#TYPE_SMS}, or 0
     *            for all types.
     * @param contextMode the mode in which the user currently resides, or -1 for any mode.
     * @return most likely call numbers with probability and confidence score.
     */
    public List<LikelyNumber> getLikelyNumber(String name, int type, int contextMode);
}
