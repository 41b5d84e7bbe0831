package com.oblavio;

/**
 * Databinding dependency information used by the gradle plugin to create a binding adapter.
 */
public class DataBindingInfo {
}
