/*
 * Delivers one result code and its payload to the loader's listener, on the loader's executor.
 */
package unnamed;

import java.io.Serializable;

public final class ResultTask implements Runnable {
    public final AssetLoader loader;
    public final int code;
    public final Serializable data;

    public ResultTask(AssetLoader loader, int code, Serializable data) {
        this.loader = loader;
        this.code = code;
        this.data = data;
    }

    @Override public final void run() {
        loader.fallback.onEvent(code, data);
    }
}
