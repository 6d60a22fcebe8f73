package com.ralnedor.tcp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PackageRegister {
	// (server type, package type) -> the class built on receipt; registering a pair again replaces the class
	private static final Map<Integer, Class<? extends PackageModel>> packages = new ConcurrentHashMap<>();

	/**
	 * The class needs a public no-argument constructor; one throwaway instance supplies the key.
	 * Returns false if it cannot be built.
	 */
	public static boolean registerPackage(Class<? extends PackageModel> pkg) {
		try {
			PackageModel model = pkg.newInstance();
			// Server type in the high 16 bits: (1, 2) gives 0x00010002.
			packages.put(model.getServerType() << 16 | model.getPackageType(), pkg);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static PackageModel create(int serverType, int packageType) {
		// Every lookup builds a new instance, so received packages never share state.
		Class<? extends PackageModel> pkg = packages.get(serverType << 16 | packageType);
		try {
			return pkg == null ? null : pkg.newInstance();
		} catch (Exception e) {
			return null;
		}
	}
}
