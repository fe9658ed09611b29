/*
 * Generic callback that passes a result object, a status code matching Success (1) or Fail (-1),
 * and an exception.
 */
package com.zalrelor.youlansdk.listeners;

public interface ActionCallback<T> {

    int Success=1;
    int Fail = -1;

    void action(T object, int status, Exception error);
}
