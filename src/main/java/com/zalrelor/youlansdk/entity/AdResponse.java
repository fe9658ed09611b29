package com.zalrelor.youlansdk.entity;

/**
 * What a successful ad request hands to AdRequestCallback.onSuccess; the listeners read no field of it.
 */
public class AdResponse {
}
