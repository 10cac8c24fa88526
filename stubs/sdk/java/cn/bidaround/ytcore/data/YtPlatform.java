// Stand-in for the share SDK platforms: a single fake platform.
package cn.bidaround.ytcore.data;

/** Share targets; the stand-in has only one. */
public enum YtPlatform {
	PLATFORM_STAND_IN;

	public String getName() {
		return "StandIn";
	}
}
