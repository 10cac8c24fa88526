// Stand-in for the share SDK core: only the type is used by the app.
package cn.bidaround.ytcore;

/** Share core; the app only declares fields of this type. */
public class YtCore {
}
