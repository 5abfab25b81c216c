/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalviza.maparus;

public class DataBindingInfo {
}
