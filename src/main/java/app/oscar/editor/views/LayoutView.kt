/*
 * Builds the layout editing screen: a drawer on the left holds the layout, widgets and
 * single-widget editors, with several open at once, and the editor view fills the centre.
 */
package app.oscar.editor.views

import app.oscar.editor.controller.LayoutController
import java.util.ResourceBundle
import tornadofx.*

class LayoutView: View() {
    val controller: LayoutController = find()

    override val root = borderpane {
        val messages = ResourceBundle.getBundle("Messages")

        left = drawer(multiselect = true) {
            item(messages["edit.drawer.layout"]) {
                add(LayoutEditView().root)
            }
            item(messages["edit.drawer.widgets"]) {
                add(WidgetsEditView().root)
            }
            item(messages["edit.drawer.widget"]) {
                add(WidgetEditView().root)
                // Only this drawer item starts expanded.
                expanded = true
            }
        }

        center<EditorView>()
    }
}
