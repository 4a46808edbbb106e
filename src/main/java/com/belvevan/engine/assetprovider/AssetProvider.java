package com.belvevan.engine.assetprovider;

import android.support.annotation.Nullable;

import java.net.URI;

/**
 * Resolves an asset name, as the tour data names it, to the location of its file.
 */
public interface AssetProvider {
  /**
   * Returns null when the provider does not know the asset.
   */
  @Nullable
  URI URIForAsset(String name);
}
