// Stand-in for the DanmakuFlameMaster danmaku library (not served by the reachable repositories): only the members the sdk calls.
package master.flame.danmaku.danmaku.loader.android;

import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    /** A loader that keeps the stream it is given as its data source. */
    public static ILoader create(String tag) {
        // The tag is ignored, so every tag gives this loader; the library's factory picks the
        // loader by tag.
        return new ILoader() {
            private InputStream stream;

            @Override
            public void load(InputStream in) {
                stream = in;
            }

            @Override
            public IDataSource<?> getDataSource() {
                return new IDataSource<InputStream>() {
                    @Override
                    public InputStream data() {
                        return stream;
                    }
                };
            }
        };
    }
}
