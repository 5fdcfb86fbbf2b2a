/*
 * Assembles a form-style parameter string. innerBuild merges the caller's pairs with the queued
 * mStatList stats, sorts them by key, and joins them as k=v with '&', with values URL-encoded. No
 * signature and no leading '?' are added. mToken is set through setToken and read through
 * getToken.
 */
package com.zallarix.uploaddata.upload.datapacker;

import com.zallarix.uploaddata.upload.misc.structure.HashList;
import com.zallarix.uploaddata.upload.misc.structure.OnHashListSortByKey;

import java.net.URLEncoder;

/**
 * {抽象相对复杂的组装数据包类}
 *
 */
public abstract class QADataPacker extends DataPacker {
    protected String mToken = "";
    protected  String  picturePath;

    public void  setToken(String token){
        this.mToken = token;
    }
    public String getToken(){
        return this.mToken;
    }

    /**
     * Spaces become underscores before URL encoding, so the encoder never sees a space.
     */
    @Override
    protected String shapeData(Object data) {
        if (data == null) {
            return "";
        } else {
            String content = data.toString();
            return content != null ? content.replace(" ", "_") : "";
        }
    }

    /**
     * Args must alternate key and value with an even count. For example, args ("b", "x y", "a",
     * "1") sort to a, b and give "a=1&b=x_y". Keys are not encoded, and if encoding fails the raw
     * value is kept.
     */
    protected String innerBuild(Object... args) {
        String[] keyVal = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            keyVal[i] = shapeData(args[i]);
        }

        HashList<String, String> pairs = new HashList<String, String>();
        for (int i = 0; i < keyVal.length; i += 2) {
            pairs.putBack(keyVal[i], keyVal[i + 1]);
        }

        for (int i = 0; i < this.mStatList.size(); i++) {
            pairs.putBack(this.mStatList.getKeyByPosition(i),
                    this.mStatList.getByPosition(i));
        }

        pairs.sortListByKey(new OnHashListSortByKey<String>() {
            public int compare(String content1, String content2) {
                return content1.compareTo(content2);
            }
        });
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.size(); i++) {
            if (i != 0)
                sb.append("&");

            String k = pairs.getKeyByPosition(i);
            String v = pairs.getByPosition(i);
            try {
                v = URLEncoder.encode(v, "utf-8");
            } catch (Exception e) {
            }
            sb.append(k).append("=").append(v);
        }

        return sb.toString();
    }
}
