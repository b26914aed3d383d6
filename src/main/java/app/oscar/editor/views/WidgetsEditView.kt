package app.oscar.editor.views

import app.oscar.editor.controller.LayoutController
import app.oscar.editor.util.addBasicMenuFunctions
import app.oscar.editor.util.addWidgetMenuItems
import app.oscar.editor.util.bindBidirectional
import app.oscar.editor.viewmodels.OscLayoutModel
import java.util.ResourceBundle
import javafx.scene.control.SelectionMode
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import tornadofx.View
import tornadofx.cellFormat
import tornadofx.contextmenu
import tornadofx.get
import tornadofx.listview
import tornadofx.menu
import tornadofx.separator
import tornadofx.vbox

/**
 * The list of the layout's widgets. Its selection and the canvas's are the same list, so choosing
 * widgets in one shows them chosen in the other.
 */
class WidgetsEditView : View() {
    private val controller: LayoutController by inject()
    private val model: OscLayoutModel by inject()

    override val root = vbox {
        val messages = ResourceBundle.getBundle("Messages")
        // The plain list, not its property: a list view bound to a list property takes every change
        // of a widget as a new list and drops and restores its selection, which the selected
        // widgets would follow.
        listview(model.widgets.value) {
            prefHeight = 200.0
            // Cut, copy, paste and delete from the edit menu act on the widgets while this list
            // has the focus.
            id = LayoutController.ID_WIDGETS
            selectionModel.selectionMode = SelectionMode.MULTIPLE
            selectionModel.bindBidirectional(model.selectedWidgets)
            // Swallow right-button presses so opening the context menu leaves the selection alone
            addEventFilter(MouseEvent.MOUSE_PRESSED) {
                if (it.button == MouseButton.SECONDARY) it.consume()
            }

            contextmenu {
                menu(messages["menu.edit.addwidget"]) {
                    addWidgetMenuItems()
                }
                separator()
                addBasicMenuFunctions(
                    controller::cutSelectedWidgets,
                    controller::copySelectedWidgets,
                    controller::pasteWidgets,
                    controller::removeSelectedWidgets
                )
            }
            cellFormat {
                textProperty().bind(it.listTextProperty)
            }
        }
    }
}
