/*
 * Describes an image shown for a period. A file name and display mode come from or go to JSON, an
 * asset provider turns the name into a local path once, and getImage decodes that path into a
 * Drawable on every call. Until a path is resolved, getImage returns null.
 */
package com.belvevan.engine.components.playable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belvevan.engine.assetprovider.AssetConsumer;
import com.belvevan.engine.assetprovider.AssetProvider;
import com.belvevan.engine.extensions.Bitmap_AdditionsKt;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class ImageSource extends PlayableComponent implements AssetConsumer, JSONCoding {
    public static String JSONTypeName = "imageSource";

    public enum ImageDisplayMode {
        AspectFill(0), // = default
        AspectFit(1);

        private final int value;

        /**
         * Filled once when the enum loads. fromInt falls back to AspectFill for any number not in
         * the map, such as 5.
         */
        private static final Map<Integer, ImageDisplayMode> lookup = new HashMap<>();
        static {
            for (ImageDisplayMode m : ImageDisplayMode.values()) {
                lookup.put(m.getValue(), m);
            }
        }

        private ImageDisplayMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ImageDisplayMode fromInt(int index)
        {
            ImageDisplayMode mode = lookup.get(index);
            return mode != null ? mode : AspectFill;
        }
    }

    public String filename;
    public ImageDisplayMode displayMode = ImageDisplayMode.AspectFill;

    public String fullPath;

    public ImageSource(String filename) {
        this.filename = filename;
    }

    @Override
    public String[] getAssetNames() {
        return new String[] { this.filename };
    }

    @Override
    public void loadAssetsWithProvider(AssetProvider provider) {
        // Resolves only once, so a path that is already set is kept, including one assigned
        // directly to the public field.
        if (this.fullPath == null) {
            URI fileURI = provider.URIForAsset(this.filename);
            if (fileURI != null) {
                this.fullPath = fileURI.getPath();
            }
        }
    }

    public ImageSource(JSONCoder coder) {
        super(coder);

        this.filename = coder.decodeStringForKeyWithDefault("filename", "");
        // A missing key keeps the AspectFill default.
        Integer modeResult = coder.decodeIntForKey("displayMode");
        if (modeResult != null) {
            this.displayMode = ImageDisplayMode.fromInt(modeResult);
        }
    }

    public Drawable getImage() {
        if (this.fullPath == null) {
            return null;
        }

        // Decodes the file anew on every call through the decodeSampledBitmapFromFile helper, with
        // 1280 and 1280 as its size arguments; a failed decode gives null.
        Bitmap bitmap = Bitmap_AdditionsKt.decodeSampledBitmapFromFile(this.fullPath, 1280, 1280);
        if (bitmap == null) {
            return null;
        }
        // With null Resources, the drawable uses the bitmap's own density.
        return new BitmapDrawable(null, bitmap);
    }

    @Override
    public void encodeJSON(JSONCoder coder) {
        super.encodeJSON(coder);
        coder.encodeString(this.filename, "filename");
        coder.encodeInt(this.displayMode.getValue(), "displayMode");
    }
}
