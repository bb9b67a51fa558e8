package com.brilelin.performance.core

import android.net.Uri

/**
 * Internal, shared by the injury editors and saveInjuryEdit; photoUri alone may be null.
 */
internal data class InjuryEditPayloadV214(
    val bodyArea: String,
    val side: String,
    val problemName: String,
    val painLevel: Int,
    val dateStarted: String,
    val status: String,
    val aggravating: String,
    val avoid: String,
    val notes: String,
    val photoUri: Uri?
)
