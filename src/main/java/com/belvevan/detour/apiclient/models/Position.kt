package com.belvevan.detour.apiclient.models

/**
 * The engine's position, by the name PathPoint.fromPosition uses.
 */
typealias Position = com.belvevan.engine.geometry.Position
