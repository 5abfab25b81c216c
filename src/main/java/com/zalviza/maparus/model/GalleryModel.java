/*
 * Declares an empty class with no fields, methods or constructors of its own.
 */
package com.zalviza.maparus.model;

public class GalleryModel {
}
