/*
 * Builds the editor's main menu bar with TornadoFX builders, taking every label from the
 * "Messages" resource bundle. Most items do no work themselves: they fire a MenuEvent or
 * TargetedMenuEvent onto the event bus and leave the handling to subscribers. The recent-layouts
 * submenu and the About item are the exceptions, calling the controller and ViewHelper directly.
 * Item availability is bound to observable state on ContentController (open layout count,
 * undo/redo flags) and to the license type, so the menus track that state without any explicit
 * refresh.
 */
package app.oscar.editor.views

import app.oscar.editor.controller.ContentController
import app.oscar.editor.database.LicenseManager
import app.oscar.editor.events.MenuEvent
import app.oscar.editor.events.MenuEventType
import app.oscar.editor.events.TargetedMenuEvent
import app.oscar.editor.events.TargetedMenuEventType
import app.oscar.editor.util.ViewHelper
import app.oscar.editor.util.addWidgetMenuItems
import app.oscar.editor.viewmodels.SettingsModel
import java.io.File
import java.util.ResourceBundle
import javafx.scene.control.MenuBar
import javafx.scene.control.MenuItem
import tornadofx.View
import tornadofx.checkmenuitem
import tornadofx.enableWhen
import tornadofx.find
import tornadofx.get
import tornadofx.item
import tornadofx.menu
import tornadofx.menubar
import tornadofx.separator

class MenuView : View() {
    /**
     * find() resolves the controller as soon as the view is constructed, while the two injected
     * components below are resolved lazily on first access.
     */
    private val controller: ContentController = find()
    private val settingsModel: SettingsModel by inject()
    private val licenseManager: LicenseManager by inject()

    override val root = menubar {
        // Loaded for the default locale; messages[key] below uses TornadoFX's get operator on the
        // bundle.
        val messages = ResourceBundle.getBundle("Messages")

        menu(messages["menu.file"]) {
            item(messages["menu.file.new"], "Shortcut+N").setOnAction {
                fire(MenuEvent(MenuEventType.FILE_NEW))
            }
            item(messages["menu.file.open"], "Shortcut+O").setOnAction {
                fire(MenuEvent(MenuEventType.FILE_OPEN))
            }

            menu(messages["menu.file.last"]) {
                // The placeholder gives the submenu an entry before it is first opened; the
                // showing handler discards it.
                item("Dummy")
                // The entries are rebuilt each time the submenu opens
                setOnShowing {
                    // Clearing first keeps entries from piling up, since this handler runs on
                    // every opening.
                    items.clear()
                    val layouts = settingsModel.getLastOpenedLayouts()
                    if (layouts.isNotEmpty()) {
                        // Entries appear in the order getLastOpenedLayouts returns them, one item
                        // per stored path.
                        layouts.forEach { entry ->
                            val item = MenuItem(entry.path)
                            item.setOnAction {
                                // Opens the file through the controller directly rather than
                                // firing an event; each handler captures its own entry's path.
                                controller.openLayoutAsync(File(entry.path))
                            }
                            items.add(item)
                        }
                    } else {
                        // With no stored layouts, a single disabled entry is shown so the submenu
                        // is never empty.
                        item(messages["menu.file.last.none"]).isDisable = true
                    }
                }
            }
            separator()
            item(messages["menu.file.close"]).apply {
                setOnAction {
                    fire(MenuEvent(MenuEventType.FILE_CLOSE))
                }
                // Closing needs at least one open layout.
                disableProperty().bind(controller.openedLayoutCount.isEqualTo(0))
            }
            item(messages["menu.file.closeall"]).apply {
                setOnAction {
                    fire(MenuEvent(MenuEventType.FILE_CLOSEALL))
                }
                // Enabled only from two layouts up: with a count of 1, greaterThan(1) is false,
                // not() makes it true, and the item is disabled.
                disableProperty().bind(
                        controller.openedLayoutCount.greaterThan(1).not()
                )
            }
            separator()
            item(messages["menu.file.save"], "Shortcut+S").apply {
                setOnAction {
                    // Save, Save As and the edit and view actions fire TargetedMenuEvent, whereas
                    // file-level, settings and controller actions fire MenuEvent; each kind has
                    // its own type enum.
                    fire(TargetedMenuEvent(TargetedMenuEventType.FILE_SAVE))
                }
                disableProperty().bind(controller.openedLayoutCount.isEqualTo(0))
            }
            item(messages["menu.file.saveas"], "Shortcut+Shift+S").apply {
                setOnAction {
                    fire(TargetedMenuEvent(TargetedMenuEventType.FILE_SAVEAS))
                }
                disableProperty().bind(controller.openedLayoutCount.isEqualTo(0))
            }
            separator()
            item(messages["menu.file.settings"], "F5").apply {
                setOnAction {
                    fire(MenuEvent(MenuEventType.FILE_SETTINGS))
                }
            }
            separator()
            item(messages["menu.file.exit"]).apply {
                setOnAction {
                    fire(MenuEvent(MenuEventType.FILE_EXIT))
                }
            }
        }

        menu(messages["menu.edit"]) {
            item(messages["menu.edit.undo"], "Shortcut+Z").apply {
                setOnAction {
                    fire(TargetedMenuEvent(TargetedMenuEventType.EDIT_UNDO))
                }
                // enableWhen disables the item whenever the controller reports that the selected
                // layout has nothing to undo.
                enableWhen(controller.selectedLayoutCanUndo)
            }

            item(messages["menu.edit.redo"], "Shortcut+Shift+Z").apply {
                setOnAction {
                    fire(TargetedMenuEvent(TargetedMenuEventType.EDIT_REDO))
                }
                enableWhen(controller.selectedLayoutCanRedo)
            }

            separator()

            menu(messages["menu.edit.addwidget"]) {
                // The extension fills this submenu with widget entries, and the whole submenu is
                // disabled while no layout is open.
                addWidgetMenuItems()
                disableProperty().bind(controller.openedLayoutCount.isEqualTo(0))
            }

            separator()


            item(messages["menu.edit.copy"], "Shortcut+C").apply {
                setOnAction {
                    fire(TargetedMenuEvent(TargetedMenuEventType.EDIT_COPY))
                }
                disableProperty().bind(controller.openedLayoutCount.isEqualTo(0))
            }
            item(messages["menu.edit.cut"], "Shortcut+X").apply {
                setOnAction {
                    fire(TargetedMenuEvent(TargetedMenuEventType.EDIT_CUT))
                }
                disableProperty().bind(controller.openedLayoutCount.isEqualTo(0))
            }
            item(messages["menu.edit.paste"], "Shortcut+V").apply {
                setOnAction {
                    fire(TargetedMenuEvent(TargetedMenuEventType.EDIT_PASTE))
                }
                disableProperty().bind(controller.openedLayoutCount.isEqualTo(0))
            }
            item(messages["menu.edit.delete"], "Delete").apply {
                setOnAction {
                    fire(TargetedMenuEvent(TargetedMenuEventType.EDIT_DELETE))
                }
                disableProperty().bind(controller.openedLayoutCount.isEqualTo(0))
            }

            separator()

            // No action handler is set; the checked state is tied to the settings model's
            // mouseCanTranslate property, so toggling the item changes the setting.
            checkmenuitem(messages["menu.edit.mousetranslate"], selected = settingsModel.mouseCanTranslate)

        }

        menu(messages["menu.view"]) {
            item(messages["menu.view.control"], "F10").apply {
                setOnAction {
                    fire(MenuEvent(MenuEventType.VIEW_CONTROLLER))
                }
                // Both conditions must hold: for example, three open layouts under any license
                // type other than PRO still leave the item disabled.
                enableWhen(
                    controller.openedLayoutCount.greaterThan(0).and(licenseManager.licenseType.isEqualTo(LicenseManager.LICENSE.PRO))
                )
            }

            separator()

            item(messages["menu.view.default"]).apply {
                setOnAction {
                    fire(TargetedMenuEvent(TargetedMenuEventType.VIEW_RESET))
                }
                disableProperty().bind(controller.openedLayoutCount.isEqualTo(0))
            }

            item(messages["menu.view.zoomin"], "Shortcut+PLUS").apply {
                setOnAction {
                    fire(TargetedMenuEvent(TargetedMenuEventType.EDIT_ZOOMIN))
                }
                disableProperty().bind(controller.openedLayoutCount.isEqualTo(0))
            }
            item(messages["menu.view.zoomout"], "Shortcut+MINUS").apply {
                setOnAction {
                    fire(TargetedMenuEvent(TargetedMenuEventType.EDIT_ZOOMOUT))
                }
                disableProperty().bind(controller.openedLayoutCount.isEqualTo(0))
            }

            separator()

            // Like the mouse option, the raster toggle works only through the settings model
            // property it is tied to.
            checkmenuitem(messages["menu.view.showraster"], selected = settingsModel.showRaster)

            // The raster size items reuse the same open-layout rule as zooming and fire their own
            // targeted events.
            item(messages["menu.view.incraster"], "Shortcut+Shift+PLUS").apply {
                setOnAction {
                    fire(TargetedMenuEvent(TargetedMenuEventType.EDIT_INCRASTER))
                }
                disableProperty().bind(controller.openedLayoutCount.isEqualTo(0))
            }

            item(messages["menu.view.decraster"], "Shortcut+Shift+MINUS").apply {
                setOnAction {
                    fire(TargetedMenuEvent(TargetedMenuEventType.EDIT_DECRASTER))
                }
                disableProperty().bind(controller.openedLayoutCount.isEqualTo(0))
            }
        }
        // The help menu is left out on macOS
        val osName = System.getProperty("os.name")
        // The check is a case-sensitive substring test on os.name, so a value such as "Mac OS X"
        // skips the menu while "Windows 10" or "Linux" include it.
        if (!osName.contains("Mac")) {
            menu(messages["menu.help"]) {
                item(messages["menu.help.about"]) {
                    setOnAction {
                        // Requests the About stage from ViewHelper on each click, passing the
                        // license manager, and shows it.
                        ViewHelper.getAboutStage(licenseManager).show()
                    }
                }
            }
        }
    }
}
