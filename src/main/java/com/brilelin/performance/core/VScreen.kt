/*
 * Fixed set of sixteen values; ordinals follow declaration order, so inserting one shifts later
 * ordinals.
 */
package com.brilelin.performance.core

enum class VScreen { HOME, WORKOUTS, CLIENTS, CLIENT_DETAIL, INJURIES, FEEDBACK, EXERCISES, PROGRESS, COACH, COUNCIL, VIDEOS, BOOKING, SETTINGS, AI_BUILDER, BUILDER, RUN }
