package optional.rn;

import com.bytedance.ttgame.rn.model.Scene;

import java.util.List;

/**
 * Receives the activities of a scene; null when they could not be loaded.
 */
public interface SceneListCallback {
    /**
     * refreshScenes and getScenes call this on the main looper.
     */
    void onScenesLoaded(List<Scene.ActivityInfo> list);
}
