/*
 * Acts as a function that fills the given scroll pane with a form, built from this root and the
 * Messages bundle.
 */
package app.oscar.editor.views

import java.util.ResourceBundle

import javafx.scene.control.ScrollPane

import tornadofx.form

class WidgetAttributeEditRoot(val view: WidgetAttributeEditView): (ScrollPane) -> Unit {
    override fun invoke(scrollPane: ScrollPane) {
        val messages = ResourceBundle.getBundle("Messages")
        scrollPane.form(WidgetAttributeEditViewRootFormBuilder(this, messages))
    }
}
