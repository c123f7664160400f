package optional.rn;

import g.main.RNApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the APIs the game registers; every React instance built later exposes them to JS.
 */
public class RNApiRegistry {
    private static RNApiRegistry instance = null;

    /** Written by the game's thread, read while a React context is created on the main thread. */
    private final List<RNApi> apis = new CopyOnWriteArrayList<>();

    /**
     * Created lazily on first use.
     */
    public static RNApiRegistry getInstance() {
        if (instance == null) {
            instance = new RNApiRegistry();
        }
        return instance;
    }

    /**
     * An API registered twice is kept once, so JS sees one module per API.
     */
    public void register(RNApi api) {
        // Compared with equals, so two distinct but equal APIs count as one.
        if (!apis.contains(api)) {
            apis.add(api);
        }
    }

    public List<RNApi> getApis() {
        return apis;
    }
}
