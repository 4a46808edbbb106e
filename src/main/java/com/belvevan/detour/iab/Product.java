/*
 * Realm-stored record that pairs a product id, its required primary key, with a price kept as a
 * string.
 */
package com.belvevan.detour.iab;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class Product extends RealmObject {

    @PrimaryKey @Required
    private String productId;

    private String price;

    /**
     * Realm needs this no-argument constructor to create instances.
     */
    public Product() {
    }

    public Product(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getPrice() {
        return this.price;
    }
}
