package app.model

/**
 * A screen's texts (title, description) looked up by screen name: a ScreenLanguages entry.
 */
typealias JourneyAction = ScreenLanguages

/**
 * The texts of one options-menu entry, also a ScreenLanguages entry.
 */
typealias JourneyActionMenu = ScreenLanguages
