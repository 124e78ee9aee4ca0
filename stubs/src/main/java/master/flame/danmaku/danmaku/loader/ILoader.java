// Stand-in for the DanmakuFlameMaster danmaku library (not served by the reachable repositories): only the members the sdk calls.
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {
    void load(InputStream in) throws IllegalDataException;

    IDataSource<?> getDataSource();
}
