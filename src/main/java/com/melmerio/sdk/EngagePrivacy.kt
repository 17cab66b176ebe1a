/*
 * Privacy categories that updatePrivacy takes; PROFILING is the only one.
 */
package com.melmerio.sdk

public enum class EngagePrivacy {
    PROFILING,
}
