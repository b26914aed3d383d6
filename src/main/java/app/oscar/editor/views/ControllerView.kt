package app.oscar.editor.views

import app.oscar.editor.network.OscManager
import app.oscar.editor.viewmodels.OscLayoutModel
import app.oscar.editor.views.widgets.ControllerPane

import javafx.collections.ObservableList
import javafx.geometry.Orientation
import javafx.scene.control.ListView
import javafx.scene.layout.Background
import javafx.scene.layout.BackgroundFill
import javafx.scene.layout.Priority
import javafx.scene.layout.VBox
import javafx.scene.paint.Color

import tornadofx.View
import tornadofx.hbox
import tornadofx.hgrow
import tornadofx.listview
import tornadofx.singleAssign
import tornadofx.toolbar
import tornadofx.vbox
import tornadofx.vgrow

/**
 * Shows the selected layout's ControllerPane and routes incoming OSC messages to it while docked.
 */
class ControllerView(layouts: ObservableList<OscLayoutModel>) : View() {
    private val oscManager: OscManager by inject()
    private var layoutList: ListView<OscLayoutModel> by singleAssign()
    private var controllerPane: ControllerPane by singleAssign()

    override val root: VBox = vbox {
        toolbar {
            layoutList = listview(layouts) {
                prefHeight = 32.0
                hgrow = Priority.ALWAYS
                orientation = Orientation.HORIZONTAL

                // set the list to display the layout names
                cellFormat {
                    // A reused cell is rebound to the new item's name; bind drops the old binding.
                    textProperty().bind(it.layoutName)
                }
            }
        }

        hbox {
            hgrow = Priority.ALWAYS
            vgrow = Priority.ALWAYS

            // set background to black for area around the control pane
            background = Background(BackgroundFill(Color.BLACK, null, null))

            // the ControllerPane follows the layout selected in layoutList
            controllerPane = ControllerPane(layoutList.selectionModel.selectedItemProperty(), oscManager).apply {
                // the pane has no preferred size of its own, so it takes the width the hbox offers
                hgrow = Priority.ALWAYS
            }
            add(controllerPane)
        }
    }

    /**
     * Must follow root: layoutList and controllerPane are assigned while root is built, and
     * singleAssign throws if read earlier.
     */
    init {
        // the ControllerPane receives incoming OSC messages
        oscManager.addListener(controllerPane::onIncomingOscMessage)

        // select first layout in the list
        layoutList.selectionModel.select(0)
    }

    override fun onDock() {
        currentStage?.apply {
            isMaximized = true
            centerOnScreen()
        }

        // re-add listener when we switch back to this window
        oscManager.addListener(controllerPane::onIncomingOscMessage)
    }

    override fun onUndock() {
        // clear the layout selection and stop receiving OSC messages
        layoutList.selectionModel.clearSelection()
        // A fresh bound reference still removes the listener, since bound references to the same
        // receiver and function compare equal.
        oscManager.removeListener(controllerPane::onIncomingOscMessage)
    }
}
