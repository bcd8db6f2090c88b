/*
 * Callbacks that report a boxed on/off toggle and a resulting Position.
 */
package app.maps.listener;

import app.model.Position;

public interface ToggleListener {
    void onToggled(Boolean toggled);
    void onResult(Position position);
}
