/*
 * Callback with one method, doFinalThing, taking no arguments and returning nothing.
 */
package cn.com.selledex.base;

public interface ServiceCallBack {
    void doFinalThing();
}
