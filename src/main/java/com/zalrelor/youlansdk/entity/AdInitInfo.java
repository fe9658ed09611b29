package com.zalrelor.youlansdk.entity;

/**
 * What a successful ad SDK init hands to AdInitRequestCallback.initSuccess; the listeners read no field of it.
 */
public class AdInitInfo {
}
