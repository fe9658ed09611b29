/*
 * Pairs one fixed block id with a list of PrioritBlockConfig entries that callers fill through
 * getList.
 */
package com.valretix.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个广告位尚未就绪的优先投放配置
 */
public class PrioritPlatformBean {
    private final String ourBlockId;
    /**
     * getList returns this list object itself every time, so changes made through it stay in the
     * bean; it starts empty.
     */
    private final List<ThirdPartyBlockInfo.PrioritBlockConfig> list = new ArrayList<>();

    public PrioritPlatformBean(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    public List<ThirdPartyBlockInfo.PrioritBlockConfig> getList() {
        return list;
    }
}
