/*
 * Weights are stored in kilograms and converted to and from pounds only when units equals
 * imperial, ignoring case.
 */
package com.brilelin.performance.core

private const val LB_PER_KG = 2.2046226218487757

/**
 * Any other units value selects kg.
 */
fun weightUnit(units: String): String = if (units.equals("imperial", true)) "lb" else "kg"

fun weightForDisplay(kg: Double, units: String): Double = if (units.equals("imperial", true)) kg * LB_PER_KG else kg

fun weightFromInput(value: Double, units: String): Double = if (units.equals("imperial", true)) value / LB_PER_KG else value

// Imperial step is 5 lb expressed in kg
fun weightStepKg(units: String): Double = if (units.equals("imperial", true)) 2.2679618500000003 else 2.5

/**
 * Converts before formatting, so 100 kg under imperial formats from about 220.46.
 */
fun formatWeight(kg: Double, units: String): String = fmtV210(weightForDisplay(kg, units))
