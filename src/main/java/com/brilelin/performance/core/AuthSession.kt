package com.brilelin.performance.core

/** A signed-in account as the backend hands it out; LocalStore keeps it between starts. */
data class AuthSession(val accessToken: String, val refreshToken: String, val userId: String, val email: String)
