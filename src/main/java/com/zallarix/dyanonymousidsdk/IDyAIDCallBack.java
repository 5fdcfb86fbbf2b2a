/*
 * Receives a lookup's outcome: the anonymous ID on success, or the exception on failure.
 */
package com.zallarix.dyanonymousidsdk;

public interface IDyAIDCallBack {


    /**
     * 成功，返回匿名ID
     *
     * @param dyaid 匿名ID
     */
    void onSuccess(String dyaid);


    /**
     * 失败，输出错误异常
     *
     * @param error 报错信息
     */
    void onFailed(Exception error);
}
