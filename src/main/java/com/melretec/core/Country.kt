package com.melretec.core

/** A country the platform serves, with the code its servers use. */
enum class Country(val code: String) {
    MEX("mx"), ESP("es"), CHL("cl"), COL("co"), SWE("se");

    companion object {
        fun fromCode(code: String?): Country? = values().firstOrNull { it.code == code }
    }
}
