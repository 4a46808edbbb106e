/*
 * Holds the ordered list of Scenes in a tour and finds scenes by identifier, trying
 * locale-specific identifiers before the plain one. Loading from and saving to JSON both go
 * through getJsonCoder, which registers Component and Shape with the coder before it is used.
 */
package com.belvevan.engine;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belvevan.engine.components.Component;
import com.belvevan.engine.geometry.Shape;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Tour implements JSONCoding {

    public List<Scene> scenes = new ArrayList<Scene>();

    public Tour()
    {
    }

    public Tour(JSONCoder coder) {
        scenes = coder.decodeArrayOfType(Scene.class, "scenes");
    }

    public void addScene(Scene scene)
    {
        scenes.add(scene);
    }

    public void removeScene(Scene scene)
    {
        scenes.remove(scene);
    }

    public Scene sceneForIdentifier(String identifier)
    {
        // Linear search that returns the first match, or null when no scene has that identifier.
        for (Scene scene : scenes)
            if (scene.identifier.equals(identifier))
                return scene;
        return null;
    }

    public boolean isMultiScene()
    {
        return scenes.size() > 1;
    }

    @Nullable
    public Scene sceneForBaseIdentifier(String identifier, @Nullable Locale locale)
    {
        // Tries identifierFromBase with the full locale, then with the language alone, then the
        // bare identifier. For example, en_GB tries the en_GB form, then the en form, then the
        // identifier itself. A null locale skips the language-only step.
        Scene scene = sceneForIdentifier(Scene.identifierFromBase(identifier, locale));
        if (scene != null) return scene;

        if (locale != null) {
            // leaves out the country code as a fallback
            String lang = locale.getLanguage();
            scene = sceneForIdentifier(Scene.identifierFromBase(identifier, new Locale(lang)));
            if (scene != null) return scene;
        }
        return sceneForIdentifier(identifier);
    }

    public Tour(String json)
    {
        this(getJsonCoder(json));
    }

    @Override
    public void encodeJSON(JSONCoder coder) {
        coder.encodeArray(scenes, "scenes");
    }

    public String getJSONData() {
        JSONCoder coder = getJsonCoder("{}");
        encodeJSON(coder);
        // Produces pretty-printed output, unlike SyncState's compact string.
        return coder.JSONString(true);
    }

    @NonNull
    private static JSONCoder getJsonCoder(String json) {
        JSONCoder coder = new JSONCoder(json);
        coder.registerType(Component.class);
        coder.registerType(Shape.class);
        return coder;
    }

    @Override
    public boolean isJSONIdentifiable() {
        return false;
    }
}
