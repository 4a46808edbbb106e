/*
 * Declares the accessor contract for a persisted tour revision, with a realmGet$ reader and a
 * matching realmSet$ writer for each of its twelve fields. Single references link it to Contents,
 * a default SceneAnalysis and the owning TourMetadata, while RealmList fields hold its path points
 * and tags.
 */
package io.realm;

import com.belvevan.detour.apiclient.models.Contents;
import com.belvevan.detour.apiclient.models.PathPoint;
import com.belvevan.detour.apiclient.models.RealmString;
import com.belvevan.detour.apiclient.models.SceneAnalysis;
import com.belvevan.detour.apiclient.models.TourMetadata;

import java.util.Date;

public interface TourRevisionRealmProxyInterface {
    public String realmGet$bundleVersion();
    public Contents realmGet$contents();
    public Date realmGet$createdAt();
    public SceneAnalysis realmGet$defaultSceneAnalysis();
    public String realmGet$id();
    public String realmGet$message();
    /**
     * Back-reference to the TourMetadata whose revisions list may include this revision.
     */
    public TourMetadata realmGet$metadata();
    /**
     * To-many field of PathPoint objects; the setter takes a RealmList of the same element type.
     */
    public RealmList<PathPoint> realmGet$pathPointsRaw();
    /**
     * Both revisionNumber and sceneCount are primitive ints, so they can never be null.
     */
    public int realmGet$revisionNumber();
    public int realmGet$sceneCount();
    public String realmGet$startAddress();
    /**
     * The tags are stored as a RealmList of RealmString objects, not as a list of plain strings.
     */
    public RealmList<RealmString> realmGet$tagsRaw();
    public void realmSet$bundleVersion(String value);
    public void realmSet$contents(Contents value);
    public void realmSet$createdAt(Date value);
    public void realmSet$defaultSceneAnalysis(SceneAnalysis value);
    public void realmSet$id(String value);
    public void realmSet$message(String value);
    public void realmSet$metadata(TourMetadata value);
    public void realmSet$pathPointsRaw(RealmList<PathPoint> value);
    public void realmSet$revisionNumber(int value);
    public void realmSet$sceneCount(int value);
    public void realmSet$startAddress(String value);
    public void realmSet$tagsRaw(RealmList<RealmString> value);
}
