/*
 * Declares Realm accessors for a photo gallery entry with the same fields as the photo activity
 * entry: type, Date, three photo size strings, a video string and a comment.
 */
package io.realm;

import java.util.Date;

public interface com_zalviza_maparus_network_model_response_photo_PhotoGalleryRealmProxyInterface {
    public String realmGet$type();
    public void realmSet$type(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public String realmGet$photo();
    public void realmSet$photo(String value);
    /**
     * Medium and small photo variants sit beside the full photo as separate strings, and each one
     * is set on its own.
     */
    public String realmGet$photoMedium();
    public void realmSet$photoMedium(String value);
    public String realmGet$photoSmall();
    public void realmSet$photoSmall(String value);
    public String realmGet$video360p();
    public void realmSet$video360p(String value);
    public String realmGet$comment();
    public void realmSet$comment(String value);
}
