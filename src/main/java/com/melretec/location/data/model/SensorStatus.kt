/*
 * Each constant carries an internal string code, and ALL joins the gps and wifi codes.
 */
package com.melretec.location.data.model

enum class SensorStatus(internal val status: String) {
    OFF("off"),
    GPS("gps"),
    WIFI("wifi"),
    ALL("gps+wifi"),
}
