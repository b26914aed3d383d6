/*
 * Shows the OSC layout data of the injected OscLayoutModel in a list, with an edit panel from
 * OscLayoutDataEditView placed below it. The list's selection is tied to
 * model.selectedOscLayoutData through bindBidirectional. Its context menu hands add, cut, copy,
 * paste and remove to LayoutController. Each cell's text follows the item's listTextProperty.
 */
package app.oscar.editor.views

import app.oscar.editor.controller.LayoutController
import app.oscar.editor.database.models.OscLayoutData
import app.oscar.editor.util.addBasicMenuFunctions
import app.oscar.editor.util.bindBidirectional
import app.oscar.editor.viewmodels.OscLayoutModel
import java.util.ResourceBundle
import javafx.event.EventHandler
import javafx.scene.control.ListView
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.layout.VBox
import tornadofx.View
import tornadofx.cellFormat
import tornadofx.contextmenu
import tornadofx.fieldset
import tornadofx.get
import tornadofx.item
import tornadofx.listview
import tornadofx.separator
import tornadofx.singleAssign
import tornadofx.vbox

class LayoutOscEditView : View() {
    private val controller : LayoutController by inject()
    private val model: OscLayoutModel by inject()
    /**
     * Assigned once, while root is being built.
     */
    private var list: ListView<OscLayoutData> by singleAssign()
    /**
     * Created here rather than injected, so this view holds its own instance, whose root is added
     * to the fieldset at the end.
     */
    private var oscDataEditView: OscLayoutDataEditView = OscLayoutDataEditView()

    override val root = vbox {
        val messages = ResourceBundle.getBundle("Messages")
        fieldset(messages["edit.label.osclayoutdata"]) {
            list = listview(model.oscLayoutData) {
                prefHeight = 150.0
                // Uses the id constant defined on LayoutController.
                id = LayoutController.ID_OSCLAYOUTDATA
                selectionModel.bindBidirectional(model.selectedOscLayoutData)
                // Swallow right-button presses so opening the context menu leaves the selection alone
                addEventFilter(MouseEvent.MOUSE_PRESSED){
                    if(it.button == MouseButton.SECONDARY)  it.consume()
                }

                contextmenu {
                    item(messages["edit.context.addoscdata"]) {
                        this.onAction = EventHandler {
                            controller.addNewOscLayoutData()
                        }
                    }
                    separator()
                    // Cut, copy, paste and remove are passed by position, so their order must
                    // match the parameters of addBasicMenuFunctions.
                    addBasicMenuFunctions(
                        controller::cutSelectedOscLayoutData,
                        controller::copySelectedOscLayoutData,
                        controller::pasteOscLayoutData,
                        controller::removeSelectedOscLayoutData
                    )
                }
                cellFormat {
                    // Binding rather than setting text lets the cell update when listTextProperty
                    // changes. A reused cell drops its old binding when rebound.
                    textProperty().bind(it.listTextProperty)
                }
            }
            add(oscDataEditView.root)
        }
    }
}
