/*
 * Reusable text field init block that calls disableUndoRedo on the field it receives.
 */
package app.oscar.editor.views

import app.oscar.editor.util.disableUndoRedo
import javafx.scene.control.TextField

internal object DisableUndoRedoInit : (TextField) -> Unit {
    override fun invoke(textfield: TextField) {
        textfield.disableUndoRedo()
    }
}
