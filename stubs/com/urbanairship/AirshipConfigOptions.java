// Stand-in for the old Urban Airship client's AirshipConfigOptions, which no registry serves.
// Only the members this project calls; the stand-in has no airshipconfig.properties to read.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
