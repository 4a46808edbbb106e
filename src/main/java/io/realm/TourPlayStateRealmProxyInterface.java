/*
 * Declares paired accessors for play progress: two primitive flags that cannot be null, a start
 * Date and a tourId string.
 */
package io.realm;

import java.util.Date;

public interface TourPlayStateRealmProxyInterface {
    public boolean realmGet$isComplete();
    public boolean realmGet$isDirty();
    public Date realmGet$startedAt();
    public String realmGet$tourId();
    public void realmSet$isComplete(boolean value);
    public void realmSet$isDirty(boolean value);
    public void realmSet$startedAt(Date value);
    public void realmSet$tourId(String value);
}
