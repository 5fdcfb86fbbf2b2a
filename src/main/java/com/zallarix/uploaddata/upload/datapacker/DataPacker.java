/*
 * Base class for upload packets. Subclasses fill the package-shared mStatList, set mMethod in
 * their constructors, and implement build, the target address and the id. Callers read getMethod
 * to choose GET or POST. mIDataCallback holds an IDataCallback with success and failure hooks.
 */
package com.zallarix.uploaddata.upload.datapacker;

import android.content.Context;

import com.zallarix.uploaddata.upload.misc.structure.HashList;
import com.zallarix.uploaddata.upload.network.Connectivity;
import com.zallarix.uploaddata.upload.network.NetworkType;

import java.io.Serializable;

/**
 * {上传数据包装类}
 *
 */
public abstract class DataPacker implements Serializable {
	private static final long serialVersionUID = 10080;
	HashList<String, String> mStatList = null;

	DataPacker() {
		this.mStatList = new HashList<String, String>();
	}

	public abstract String build();

	public abstract String getTargetAddress();

	public abstract String getTargetAddressSuffix();

	public int getMethod() {
		return this.mMethod;
	}

	public abstract String getId();

	/**
	 * Maps the active network type to a code: wifi gives 1, TYPE_MOBILE2, 3 and 4 give 2, 3 and 4,
	 * ethernet gives 6, and anything else gives 0.
	 */
	protected int getNetworkDesc(Context context) {
		Connectivity connectivity = Connectivity.getInstance(context);
		NetworkType networkType = connectivity.getActiveNetType();
		int type = 1;
		switch (networkType) {
		case TYPE_WIFI:
			type = 1;
			break;
		case TYPE_MOBILE2:
			type = 2;
			break;
		case TYPE_MOBILE3:
			type = 3;
			break;
		case TYPE_MOBILE4:
			type = 4;
			break;
		case TYPE_ETH:
			type = 6;
			break;
		default:
			type = 0;// unknown
			break;
		}
		return type;
	}

	/**
	 * Null becomes "", and any other value becomes its toString unchanged.
	 */
	protected String shapeData(Object data) {
		if (data == null) {
			return "";
		} else {
			String content = data.toString();
			return content != null ? content : "";
		}
	}

	public static final int GET = 0;
	public static final int POST = 1;

	/**
	 * Stays -1 until a subclass constructor sets GET or POST.
	 */
	protected int mMethod = -1;

	public IDataCallback mIDataCallback;
}
