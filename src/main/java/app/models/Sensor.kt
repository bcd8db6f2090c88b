/*
 * Declares SensorModule as an empty class that holds no state.
 */
package app.models

class SensorModule
