/*
 * Shows a settings dialog whose pages edit a separate SettingsModel rather than the injected one.
 * A list on the left holds the root nodes of the two page views, and its selected item sets the
 * title label and replaces the children of the content box. Undo, redo and Apply follow the
 * temporary model's state. OK and Apply hand its item to the injected model, roll that model back
 * and persist the item, while Cancel only closes the stage.
 */
package app.oscar.editor.views.settings

import app.oscar.editor.viewmodels.SettingsModel
import javafx.collections.FXCollections
import javafx.collections.ObservableList
import javafx.scene.Node
import javafx.scene.control.ListView
import javafx.scene.layout.HBox
import javafx.scene.layout.Priority
import tornadofx.*
import java.util.ResourceBundle

class SettingsView : View() {
    private val settingsModel: SettingsModel by inject()
    /**
     * Both page views edit this model, so changes stay off the injected model until OK or Apply.
     */
    private val tempSettingsModel = SettingsModel(false)
    private var submenus: ListView<Node> by singleAssign()

    /**
     * Declared above root because property initializers run in order and the list view reads this
     * list while root is built.
     */
    private val settingsSubMenus: ObservableList<Node> = FXCollections.observableArrayList(
        GeneralSettingsView(tempSettingsModel).root,
        OscSettingsView(tempSettingsModel).root
    )

    override val root = hbox {
        val messages = ResourceBundle.getBundle("Messages")

        paddingAll = 8.0
        vgrow = Priority.ALWAYS

        submenus = listview(settingsSubMenus) {
            cellFormat {
                // Each page's node id is the Messages key for its list text and for the title
                // label.
                text = messages[it.id]
            }
        }

        vbox(spacing = 8.0) {
            paddingAll = 8.0
            hgrow = Priority.ALWAYS

            label(submenus.selectionModel.selectedItemProperty().stringBinding { it?.let { messages[it.id] } ?: "" })

            vbox {
                vgrow = Priority.ALWAYS
                hgrow = Priority.ALWAYS

                // A null selection is ignored, leaving the last shown page in place.
                submenus.selectionModel.selectedItemProperty().onChange {
                    it?.let {
                        replaceChildren(it)
                    }
                }
            }

            hbox(spacing = 8.0) {
                button {
                    imageview("/images/undo.png") {
                        isPreserveRatio = true
                        fitHeight = 20.0
                    }

                    action { tempSettingsModel.undo() }

                    enableWhen { tempSettingsModel.canUndoProperty }
                }
                button {
                    imageview("/images/redo.png") {
                        isPreserveRatio = true
                        fitHeight = 20.0
                    }

                    action { tempSettingsModel.redo() }

                    enableWhen { tempSettingsModel.canRedoProperty }
                }

                pane {
                    hgrow = Priority.ALWAYS
                }

                button(messages["settings.ok"]) {
                    isDefaultButton = true
                    action {
                        settingsModel.item = tempSettingsModel.item
                        // After an Apply both models share the item, so assigning it again reads
                        // nothing; rollback re-reads selectedOscProfile, which is bound to a plain
                        // var and so misses the temporary model's choice.
                        settingsModel.rollback()
                        settingsModel.item.persist()
                        currentStage?.close()
                    }
                }

                button(messages["settings.cancel"]) {
                    isCancelButton = true
                    action {
                        // Nothing is copied here, so edits held in the temporary model do not
                        // reach the injected one.
                        currentStage?.close()
                    }
                }

                button(messages["settings.apply"]) {
                    enableWhen { tempSettingsModel.isDirtyProperty }
                    action {
                        tempSettingsModel.updateSave()
                        settingsModel.item = tempSettingsModel.item
                        settingsModel.rollback()
                        settingsModel.item.persist()
                    }
                }
            }
        }
    }

    init {
        // Runs after root is built, so selecting index 0 fires the listener above and shows the
        // first page when the view opens.
        submenus.selectionModel.select(0)
    }
}
