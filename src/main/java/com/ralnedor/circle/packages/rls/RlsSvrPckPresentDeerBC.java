/*
 * Reuses the common broadcast layout and package type, adding only server type 1301.
 */
package com.ralnedor.circle.packages.rls;

public class RlsSvrPckPresentDeerBC extends RlsSvrCommonBroadCastPackage {

	@Override
	public int getServerType() {
		return 1301;
	}

}
