/*
 * Builds the main window: a menu bar on non-Mac systems, a toolbar above the content view, and a
 * drop target that passes dropped files to the license manager and reports the outcome in a
 * notification. A request to close the window is turned into a file-exit menu event.
 */
package app.oscar.editor.views

import app.oscar.editor.database.LicenseManager
import app.oscar.editor.events.MenuEvent
import app.oscar.editor.events.MenuEventType
import java.util.ResourceBundle
import javafx.geometry.Pos
import javafx.scene.input.TransferMode
import org.controlsfx.control.Notifications
import tornadofx.*

class MainView : View() {
    private val licenseManager: LicenseManager by inject()

    init {
        primaryStage.setOnCloseRequest {
            // Consuming the request keeps the stage open, so whether the app closes is left to
            // whatever handles the exit event.
            it.consume()
            fire(MenuEvent(MenuEventType.FILE_EXIT))
        }
    }

    override val root = borderpane {
        val messages = ResourceBundle.getBundle("Messages")

        val osName = System.getProperty("os.name")

        // The in-window menu bar is left out on Mac
        if (!osName.contains("Mac")) {
            top<MenuView>()
        }
        center {
            borderpane {
                top<ToolBarView>()
                center<ContentView>()
            }
        }
        setOnDragOver {
            // Only drags that carry files are accepted, and only as a copy.
            if (it.dragboard.hasFiles()) {
                it.acceptTransferModes(TransferMode.COPY)
            }

            it.consume()
        }
        setOnDragDropped {
            var success = false
            if (it.dragboard.hasFiles()) {
                // Every dropped file is tried, and one file that loads is enough to report
                // success.
                for (file in it.dragboard.files) {
                    if (licenseManager.loadLicense(file)) {
                        success = true
                    }
                }
            }
            if (success) {
                Notifications.create()
                        .owner(this)
                        .position(Pos.BOTTOM_CENTER)
                        .title(messages["info.purchased.success"])
                        .show()
            } else {
                Notifications.create()
                        .owner(this)
                        .position(Pos.BOTTOM_CENTER)
                        .title(messages["info.purchased.fail"])
                        .show()
            }
            // Tells the drag source whether the drop succeeded.
            it.isDropCompleted = success
            it.consume()
        }
    }
}
