/*
 * Names the charging sources told apart: USB, AC and wireless.
 */
package com.melmerio.sdk.battery.entity

internal enum class ChargingType { USB, AC, WIRELESS }
