/*
 * Builds a scrollable form for editing a layout: id, name, summary, size and orientation. Each
 * control is bound to the injected OscLayoutModel, and the root of a LayoutOscEditView is appended
 * below the fields.
 */
package app.oscar.editor.views

import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.util.disableUndoRedo
import app.oscar.editor.util.restrictToInteger
import app.oscar.editor.viewmodels.OscLayoutModel
import javafx.scene.control.ScrollPane
import tornadofx.*
import java.util.ResourceBundle
import java.util.UUID

class LayoutEditView: View() {
    override val root: ScrollPane

    /**
     * TornadoFX's inject() returns the model instance for this view's scope, so other components
     * that inject it in the same scope share the edits.
     */
    private val model: OscLayoutModel by inject()

    init {
        root = scrollpane (fitToWidth = true, fitToHeight = false) {
            // Labels come from the "Messages" bundle for the default locale and are looked up by
            // key.
            val messages = ResourceBundle.getBundle("Messages")
            prefWidth = 500.0
            form {
                fieldset {
                    field(messages["edit.label.id"]) {
                        vbox {
                            // The text follows the id as a string, so pressing the button below
                            // refreshes it.
                            textfield (model.id.asString())
                            button (messages["edit.label.newid"]).setOnAction {
                                model.id.set(UUID.randomUUID())
                            }
                        }

                    }

                    field(messages["edit.label.name"]) {
                        textfield (model.layoutName) {
                            disableUndoRedo()
                        }
                    }

                    field(messages["edit.label.summary"]) {
                        textarea (model.layoutSummary) {
                            prefRowCount = 3
                            isWrapText = true
                            disableUndoRedo()
                        }
                    }

                    hbox (20){
                        field(messages["edit.label.width"]) {
                            // The spinner is editable and bound to model.width, with a range of 1
                            // to Int.MAX_VALUE and a step of 1.
                            spinner (1, Int.MAX_VALUE, 0, 1, true, model.width) {
                                restrictToInteger()
                            }
                        }
                        field(messages["edit.label.height"]) {
                            spinner (1, Int.MAX_VALUE, 0, 1, true, model.height) {
                                restrictToInteger()
                            }
                        }
                    }

                    field(messages["edit.label.orientation"]) {
                        hbox (20) {
                            togglegroup {
                                // Buttons are added to the surrounding hbox and pick up its toggle group
                                radiobutton(messages["edit.label.portrait"], value = OscLayout.ROTATION.PORTRAIT)
                                radiobutton(messages["edit.label.landscape"], value = OscLayout.ROTATION.LANDSCAPE)
                                // Binding the group to model.rotation links the selection to the
                                // radio values, so choosing landscape stores ROTATION.LANDSCAPE.
                                bind(model.rotation)
                            }
                        }
                    }

                }

                // Because LayoutOscEditView is constructed directly, each LayoutEditView embeds
                // its own instance.
                this += LayoutOscEditView().root
            }
        }
    }

}
