/*
 * Pairs one fixed block id with a list of BlockConfig entries that callers fill through getList.
 */
package com.valretix.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个广告位尚未就绪的普通投放配置
 */
public class NormalPlatformBean {
    private final String ourBlockId;
    /**
     * getList hands out this same list, so whatever callers add stays in the bean; it starts
     * empty.
     */
    private final List<ThirdPartyBlockInfo.BlockConfig> list = new ArrayList<>();

    public NormalPlatformBean(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    public List<ThirdPartyBlockInfo.BlockConfig> getList() {
        return list;
    }
}
