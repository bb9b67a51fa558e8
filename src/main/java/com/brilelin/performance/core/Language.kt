/*
 * Enum pairing each supported language with its lowercase tag, such as SV with "sv".
 */
package com.brilelin.performance.core

/** Supported app languages. */
enum class Language(val tag: String) {
    EN("en"), SV("sv"), DA("da"), FR("fr"), DE("de"), ES("es");

}
