package vng.com.gtsdk.core.model;

import com.google.gson.Gson;

/**
 * Base of the models kept in preferences by Utils.saveModel and read back by Utils.loadModel,
 * which builds them through their (String json) constructor. Subclasses parse the JSON themselves.
 */
public class ModelInfo {

    public ModelInfo() {
    }

    public ModelInfo(String json) {
    }

    /**
     * The fields as JSON, named by their @SerializedName where given.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
