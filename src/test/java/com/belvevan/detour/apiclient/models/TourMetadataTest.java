/*
 * Reads a tour with a nested publisher through Gson, with each type's own adapter registered.
 * Objects that carry no media assets must give null image URLs.
 */
package com.belvevan.detour.apiclient.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvevan.detour.host.AppTest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

/** How a tour from the API is read. */
public class TourMetadataTest extends AppTest {

    @Test
    public void aTourAndPublisherWithoutMediaAssetsHaveNoImages() {
        // Both adapters are registered because the publisher arrives nested inside the tour JSON
        // and has its own adapter.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(TourMetadata.class, TourMetadata.Companion.getTypeAdapter())
                .registerTypeAdapter(Publisher.class, Publisher.Companion.getTypeAdapter())
                .create();

        // Neither object carries media assets, only ids, names and empty venue and revision lists.
        TourMetadata tour = gson.fromJson("{\"id\": \"tour-quay\", \"name\": \"Quay Walk\", \"venues\": [], \"revisions\": [],"
                + " \"publisher\": {\"id\": \"publisher-quay\", \"name\": \"Quay Audio\"}}", TourMetadata.class);

        assertNull(tour.getOverviewImageURL());
        assertEquals("Quay Audio", tour.getPublisher().getName());
        assertNull(tour.getPublisher().getLogoURLString());
    }
}
