/*
 * Builds the editor's main toolbar. Its buttons do not act directly; they fire file and edit
 * events on the event bus. Subscriptions made in init keep two pieces of state. One is a count of
 * open layouts, which enables close and save. The other is the selected layout, whose undo and
 * redo flags drive the undo and redo buttons. The undo and redo tooltips show lists that are
 * refilled from the undo manager, by the selected layout's id, each time they appear. A last
 * button opens a purchase page and is hidden under the PRO license.
 */
package app.oscar.editor.views

import app.oscar.editor.database.LicenseManager
import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.database.undo.UndoEvent
import app.oscar.editor.database.undo.UndoManager
import app.oscar.editor.events.ClosedLayoutEvent
import app.oscar.editor.events.MenuEvent
import app.oscar.editor.events.MenuEventType
import app.oscar.editor.events.OpenedLayoutEvent
import app.oscar.editor.events.SelectLayoutEvent
import app.oscar.editor.events.TargetedMenuEvent
import app.oscar.editor.events.TargetedMenuEventType
import app.oscar.editor.viewmodels.OscLayoutModel
import java.util.ResourceBundle
import javafx.beans.property.SimpleIntegerProperty
import javafx.collections.FXCollections
import javafx.scene.control.Button
import javafx.scene.control.ToolBar
import tornadofx.View
import tornadofx.button
import tornadofx.get
import tornadofx.hiddenWhen
import tornadofx.imageview
import tornadofx.listview
import tornadofx.separator
import tornadofx.singleAssign
import tornadofx.spacer
import tornadofx.toolbar
import tornadofx.tooltip

class ToolBarView : View() {

    private val licenseManager: LicenseManager by inject()
    private val undoManager: UndoManager<OscLayout> by inject()
    /**
     * Set only by SelectLayoutEvent. Null means no layout is selected, and the tooltip handlers
     * then leave their lists as they were.
     */
    private var selectedLayout: OscLayoutModel? = null
    /**
     * Backing list for the undo tooltip's list view. It is cleared and refilled in place, so the
     * view stays attached to the same list.
     */
    private var undoList = FXCollections.observableArrayList<UndoEvent<OscLayout>>()
    private var redoList = FXCollections.observableArrayList<UndoEvent<OscLayout>>()
    private var undoButton: Button by singleAssign()
    private var redoButton: Button by singleAssign()
    /**
     * Rises by one on each OpenedLayoutEvent and falls by one on each ClosedLayoutEvent. For
     * example, two opens and one close leave it at 1, so close and save stay enabled.
     */
    private val openedLayoutCount = SimpleIntegerProperty(0)

    override val root: ToolBar = toolbar {
        val messages = ResourceBundle.getBundle("Messages")

        button {
            imageview("/images/filenew.png") {
                isPreserveRatio = true
                fitHeight = 20.0
            }
        }.setOnAction{ fire(MenuEvent(MenuEventType.FILE_NEW))}

        button {
            imageview("/images/fileopen.png") {
                isPreserveRatio = true
                fitHeight = 20.0
            }
        }.setOnAction{ fire(MenuEvent(MenuEventType.FILE_OPEN))}

        button {
            imageview("/images/fileclose.png") {
                isPreserveRatio = true
                fitHeight = 20.0
            }
            // Close, save and save-as share this binding, so they are disabled exactly while no
            // layout is open.
            disableProperty().bind(openedLayoutCount.isEqualTo(0))
        }.setOnAction{ fire(MenuEvent(MenuEventType.FILE_CLOSE))}

        separator()

        button {
            imageview("/images/filesave.png") {
                isPreserveRatio = true
                fitHeight = 20.0
            }
            disableProperty().bind(openedLayoutCount.isEqualTo(0))
        }.setOnAction{ fire(TargetedMenuEvent(TargetedMenuEventType.FILE_SAVE))}

        button {
            imageview("/images/filesaveas.png") {
                isPreserveRatio = true
                fitHeight = 20.0
            }
            disableProperty().bind(openedLayoutCount.isEqualTo(0))
        }.setOnAction{ fire(TargetedMenuEvent(TargetedMenuEventType.FILE_SAVEAS))}

        separator()

        undoButton = button {
            imageview("/images/undo.png") {
                isPreserveRatio = true
                fitHeight = 20.0
            }
            setOnAction {
                fire(TargetedMenuEvent(TargetedMenuEventType.EDIT_UNDO))
            }
            // Starts disabled until a SelectLayoutEvent binds it to a layout's canUndo flag.
            // Setting the value here is allowed because no binding exists yet.
            isDisable = true

            setTooltip(tooltip {
                graphic = listview(undoList)
                // Refilled on every showing, so the list reflects the undo history of the selected
                // layout at that moment rather than when the toolbar was built.
                setOnShowing {
                    selectedLayout?.let { model ->
                        undoList.clear()
                        undoList.addAll(undoManager.getUndos(model.item.observableId))
                    }
                }
            })
        }

        redoButton = button {
            imageview("/images/redo.png") {
                isPreserveRatio = true
                fitHeight = 20.0
            }
            setOnAction {
                fire(TargetedMenuEvent(TargetedMenuEventType.EDIT_REDO))
            }
            isDisable = true

            setTooltip(tooltip {
                graphic = listview(redoList)
                setOnShowing {
                    selectedLayout?.let { model ->
                        redoList.clear()
                        redoList.addAll(undoManager.getRedos(model.item.observableId))
                    }
                }
            })
        }

        spacer()

        button(messages["tool.pro"]) {
            // The condition is an observable binding, so the button hides as soon as the license
            // type becomes PRO, not only at startup.
            hiddenWhen { licenseManager.licenseType.isEqualTo(LicenseManager.LICENSE.PRO) }
            setOnAction {
                hostServices.showDocument("http://shop.example/purchase/")
            }
        }
    }

    init {
        subscribe<SelectLayoutEvent> { event ->
            event.layout?.let { model ->
                selectedLayout = model
                // Binding again replaces the previous binding, so selecting another layout moves
                // both buttons onto that layout's canUndo and canRedo flags.
                undoButton.disableProperty().bind(model.canUndoProperty.not())
                redoButton.disableProperty().bind(model.canRedoProperty.not())
            } ?: run {
                selectedLayout = null
                // The binding has to be removed before setting isDisable, because JavaFX refuses
                // to set a bound property. The button is then forced disabled while nothing is
                // selected.
                undoButton.disableProperty().unbind()
                undoButton.isDisable = true
                redoButton.disableProperty().unbind()
                redoButton.isDisable = true
            }
        }

        subscribe<OpenedLayoutEvent> {
            // Opened and closed events are counted symmetrically, so the buttons depend on every
            // open being matched by exactly one close.
            openedLayoutCount.set(openedLayoutCount.get() + 1)
        }

        subscribe<ClosedLayoutEvent> {
            openedLayoutCount.set(openedLayoutCount.get() - 1)
        }
    }
}
