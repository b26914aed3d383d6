/*
 * Shows the open layouts as tabs and routes application events to them. An OpenedLayoutEvent
 * builds a tab around its LayoutView and selects it, while removing tabs in any way fires
 * ClosedLayoutEvent and drops that layout's undo history. Menu events go to the ContentController
 * or change the tabs, and untargeted layout events are fired again, aimed at the selected tab's
 * layout.
 */
package app.oscar.editor.views

import app.oscar.editor.controller.ContentController
import app.oscar.editor.database.LicenseManager
import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.database.undo.UndoManager
import app.oscar.editor.events.AddWidgetEvent
import app.oscar.editor.events.ClosedLayoutEvent
import app.oscar.editor.events.MenuEvent
import app.oscar.editor.events.MenuEventType
import app.oscar.editor.events.OpenedLayoutEvent
import app.oscar.editor.events.SelectLayoutEvent
import app.oscar.editor.events.TargetedMenuEvent
import app.oscar.editor.network.OscManager
import app.oscar.editor.viewmodels.OscLayoutModel
import app.oscar.editor.viewmodels.SettingsModel
import javafx.collections.ListChangeListener
import javafx.scene.control.Tab
import tornadofx.Scope
import tornadofx.View
import tornadofx.find
import tornadofx.onChange
import tornadofx.tabpane

/**
 * One tab per open layout. Each tab's LayoutView lives in a Scope of its own that holds the tab's
 * OscLayoutModel beside the program's shared components.
 */
class ContentView : View() {
    private val controller: ContentController by inject()
    private val settingsModel: SettingsModel by inject()
    private val undoManager: UndoManager<OscLayout> by inject()
    private val oscManager: OscManager by inject()
    private val licenseManager: LicenseManager by inject()

    /**
     * Every tab added here carries its OscLayoutModel as userData; the cast throws on a tab
     * without one.
     */
    private val Tab.layout get() = userData as OscLayoutModel

    /**
     * Layout models in tab order, which is the order the controller view and the saved last
     * session receive them in.
     */
    private val layouts get() = root.tabs.map { it.layout }

    /**
     * Null while no tab is selected, so the forwarding below then does nothing.
     */
    private val selectedLayout get() = root.selectionModel.selectedItem?.layout

    override val root = tabpane {
        // Fires with null once no tab is selected, for example after the last tab closes.
        selectionModel.selectedItemProperty().onChange {
            fire(SelectLayoutEvent(it?.layout))
        }
        // Removal covers the tab's own close button as well as Close and Close all.
        tabs.addListener(ListChangeListener { change ->
            while (change.next()) {
                change.removed.forEach {
                    fire(ClosedLayoutEvent(it.layout))
                    // The undo history is keyed by the layout's observableId, so it is discarded
                    // along with the tab.
                    undoManager.clean(it.layout.item.observableId)
                }
            }
        })
    }

    init {
        subscribe<OpenedLayoutEvent> { event ->
            val scope = Scope(event.layout, settingsModel, undoManager, oscManager, licenseManager)
            val tab = Tab().apply {
                userData = event.layout
                textProperty().bind(event.layout.layoutName)
                content = find<LayoutView>(scope).root
            }
            // The requested position is clamped to the end: position 5 with two tabs open inserts
            // at index 2.
            root.tabs.add(event.position.coerceAtMost(root.tabs.size), tab)
            // Selecting the new tab triggers the selection listener, which fires SelectLayoutEvent
            // for it.
            root.selectionModel.select(tab)
        }

        subscribe<MenuEvent> {
            when (it.type) {
                MenuEventType.FILE_NEW -> controller.newFile()
                MenuEventType.FILE_OPEN -> controller.openFile()
                MenuEventType.FILE_CLOSE -> root.selectionModel.selectedItem?.let { tab -> root.tabs.remove(tab) }
                // Clearing reports every tab as removed, so each one gets its ClosedLayoutEvent
                // and undo cleanup.
                MenuEventType.FILE_CLOSEALL -> root.tabs.clear()
                MenuEventType.FILE_SETTINGS -> controller.showSettingsView()
                MenuEventType.VIEW_CONTROLLER -> controller.showControllerView(layouts)
                MenuEventType.FILE_EXIT -> {
                    // Only layouts that have a last path are recorded, in tab order, and the
                    // settings are persisted before the controller exits.
                    settingsModel.setLastSession(layouts.mapNotNull { layout -> layout.item.getLastPath() })
                    settingsModel.item.persist()
                    controller.exit()
                }
            }
        }

        // Menus and the tool bar fire these without a target; they are handed on to the
        // selected layout, whose controller and editor act only on their own model.
        subscribe<TargetedMenuEvent> {
            // The re-fired event carries the layout as its target, so this check keeps it from
            // being forwarded a second time.
            if (it.targetModel == null && it.target == null) {
                selectedLayout?.let { layout -> fire(TargetedMenuEvent(it.type, layout)) }
            }
        }
        subscribe<AddWidgetEvent> {
            // Same forwarding as above; an event already aimed at a layout passes through
            // untouched.
            if (it.target == null) {
                selectedLayout?.let { layout -> fire(AddWidgetEvent(it.widget, layout)) }
            }
        }
    }
}
