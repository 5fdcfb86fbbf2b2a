/*
 * Stores objects under string keys and reads them back by key.
 */
package com.zallarix.uploaddata.localCache;

/**
 * Function: 数据持久化接口
 */
public interface ILogOpt {
    void save(String key, Object object);
    Object getByKey(String key);
}
