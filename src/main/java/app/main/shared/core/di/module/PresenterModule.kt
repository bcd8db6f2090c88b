/*
 * Declares an empty class with no members, constructor parameters or annotations.
 */
package app.main.shared.core.di.module

class PresenterModule
