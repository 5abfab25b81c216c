/*
 * Failure kinds that the model classes store and expose after a request fails.
 */
package com.zalviza.maparus.model;

public enum NetworkError {
    NETWORK,
    BAD_DATA,
    //没找到
    NOT_FOUND;
}
