// Stand-in for the outside resource downloader library (com.immomo.resdownloader):
// nothing can be downloaded here, so model resources are plain files in a local folder
// (<app files dir>/model_resources).
package com.immomo.resdownloader.manager;

import com.immomo.resdownloader.ResourceCallbackAdapter;
import com.mm.mmutil.app.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModelResourceManager {
    private static final ModelResourceManager INSTANCE = new ModelResourceManager();

    private ModelResourceManager() {
    }

    public static ModelResourceManager getInstance() {
        return INSTANCE;
    }

    private static File folder() {
        return new File(AppContext.getContext().getFilesDir(), "model_resources");
    }

    public File getResource(String name) {
        return new File(folder(), name);
    }

    public void loadSource(ResourceCallbackAdapter callback, String... names) {
        File folder = folder();
        List<String> missing = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                if (!new File(folder, name).exists()) {
                    missing.add(name);
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (missing.isEmpty()) {
            callback.onSuccess();
        } else {
            callback.onFailed(String.join(", ", missing) + " not in " + folder.getPath()
                    + "; they can't be downloaded here");
        }
    }
}
