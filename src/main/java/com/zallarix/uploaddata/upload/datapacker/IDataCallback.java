package com.zallarix.uploaddata.upload.datapacker;

/**
 * Function: 上传数据回调
 */
public interface IDataCallback {
    /**
     * Function: 上传成功
     */
    void onSuccess();

    /**
     * Function: 上传失败
     */
    void onFailed();
}
