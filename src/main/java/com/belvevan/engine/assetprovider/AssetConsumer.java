/*
 * Contract for objects that report asset names and load assets from an AssetProvider.
 */
package com.belvevan.engine.assetprovider;

public interface AssetConsumer {
  String[] getAssetNames();

  void loadAssetsWithProvider(AssetProvider assetProvider);
}
