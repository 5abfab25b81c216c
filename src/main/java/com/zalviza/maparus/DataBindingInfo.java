package com.zalviza.maparus;

/**
 * Has no state and declares only a no-argument constructor.
 */
public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
