/*
 * Read-only view shared by PhotoActivity and PhotoGallery so either is handled alike; Serializable
 * permits Java serialization of implementers.
 */
package com.zalviza.maparus.network.model.response.photo;

import java.io.Serializable;
import java.util.Date;

public interface PhotoItem extends Serializable {
    String getPhoto();
    String getPhotoSmall();
    String getComment();
    Date getDate();
    String getPhotoMedium();
    String getVideo360p();
    String getType();
}
