// Stand-in for the DanmakuFlameMaster danmaku library (not served by the reachable repositories): only the members the sdk calls.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
}
