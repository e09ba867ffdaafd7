/*
 * Gives out one lazily created shared instance that builds the local filter catalogue. The
 * catalogue is fourteen FilterEffect entries, each pairing a display label with a
 * GPUImageFilterTools filter type and a third argument of 0, starting with NORMAL.
 */
package com.renrelin.discount.superpubilc._photoprocess;

import static com.renrelin.discount.superpubilc.utils.GPUImageFilterTools.FilterType.*;

import java.util.ArrayList;
import java.util.List;

public class EffectService {
    private static EffectService mInstance = null;

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from each creating one.
     */
    public static EffectService getInst() {
        if (null == mInstance) {
            synchronized (EffectService.class) {
                if (null == mInstance) {
                    mInstance = new EffectService();
                }
            }
        }
        return mInstance;
    }

    private EffectService() {

    }

    /**
     * Builds a new list on every call, so a caller may change it without affecting later calls.
     */
    public List<FilterEffect> getLocalFilters() {
        List<FilterEffect> list = new ArrayList<>();
        FilterEffect eff = null;
        eff = new FilterEffect("原图", NORMAL, 0);
        list.add(eff);
        eff = new FilterEffect("第五大道", AMARO, 0);
        list.add(eff);
        eff = new FilterEffect("巴黎春天", RISE, 0);
        list.add(eff);
        eff = new FilterEffect("时尚米兰", HUDSON, 0);
        list.add(eff);
        eff = new FilterEffect("牛津街", X_PROLL, 0);
        list.add(eff);
        eff = new FilterEffect("日落大道", SIERRA, 0);
        list.add(eff);
        eff = new FilterEffect("佛罗伦萨", LO_FI, 0);
        list.add(eff);
        eff = new FilterEffect("涩谷", EARLYBIRD, 0);
        list.add(eff);
        eff = new FilterEffect("明洞", SUTRO, 0);
        list.add(eff);
        eff = new FilterEffect("尖沙咀", BRANNAN, 0);
        list.add(eff);
        eff = new FilterEffect("蒙田大道", INKWELL, 0);
        list.add(eff);
        eff = new FilterEffect("麦迪逊大街", WALDEN, 0);
        list.add(eff);
        eff = new FilterEffect("银座", HEFE, 0);
        list.add(eff);
        eff = new FilterEffect("歌德大街", VALENCIA, 0);
        list.add(eff);
        return list;
    }


}
