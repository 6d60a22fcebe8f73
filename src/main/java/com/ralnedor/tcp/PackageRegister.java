package com.ralnedor.tcp;

public class PackageRegister {
	public static native boolean registerPackage(Class<? extends PackageModel> pkg);

	static {
		System.loadLibrary("yinghdtcp");
	}
}
