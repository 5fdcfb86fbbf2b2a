/*
 * Round-robin chooser over a list of URLs. A cursor starts at a given index, getUrl reads the URL
 * it points to modulo the list size, and moveIndexToNext advances it, wrapping back to 0.
 */
package com.zallarix.pushservice.sdk;

import java.util.List;

/**
 * the pool to help to choose a url to send request.
 */
public class PollingPool {

    private String[] urls;
    private int urlsLen;
    //当前的游标
    private int pollIndex;

    public PollingPool(int defaultIdx) {
        pollIndex = defaultIdx;
    }

    public void setUrls(String[] in) {
        // The caller's array itself is kept, so later changes to it show up here.
        this.urls = in;
        this.urlsLen = in.length;
    }

    public void setUrls(List<String> in) {
        this.urlsLen = in.size();
        this.urls = new String[this.urlsLen];
        for (int i = 0; i < this.urlsLen; i++) {
            this.urls[i] = in.get(i);
        }
    }


    //获取当前游标指向的发包路径
    public String getUrl() {
        if (this.urlsLen <= 0) {
            return "";
        }
        // The modulo lets a start index beyond the list wrap; default index 5 with 3 URLs reads
        // urls[2].
        int index = pollIndex % urlsLen; //计算当前的游标指向urls的索引
        return this.urls[index];
    }


    //移动游标到下一个索引位置
    public void moveIndexToNext() {
        if (this.urlsLen <= 0) {
            pollIndex = 0;
            return;
        }
        // With 3 URLs, a cursor at 2 moves to 0.
        pollIndex = ++pollIndex % urlsLen;
    }

    //获取默认的游标索引
    public int getDefaultIndex() {
        // Returns the live cursor, not the value given to the constructor.
        return pollIndex;
    }

    //获取路径数组的大小
    public int getSize() {
        return urls != null ? urls.length : 0;
    }


    //重置默认路径游标索引
    public void reset() {
        this.pollIndex = 0;
    }


}
