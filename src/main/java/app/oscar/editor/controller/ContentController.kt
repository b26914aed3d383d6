/*
 * Opens, creates and tracks layouts for the editor UI and exposes observable state about them. The
 * init block builds one XML Persister, registered with a custom converter for OscLayout, and
 * openLayoutAsync reuses it to read files on a background task. Successful reads become
 * OscLayoutModel instances announced through OpenedLayoutEvent, and failed reads show an error
 * alert. Event subscriptions keep an open-layout counter and undo/redo flags in step, so views can
 * bind to those properties. At startup, the previous session's files are reopened when the setting
 * asks for it.
 */
package app.oscar.editor.controller

import app.oscar.editor.database.LAYOUT_LAST_FOLDER
import app.oscar.editor.database.converter.OscLayoutConverter
import app.oscar.editor.database.models.OpenedFileEntry
import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.events.ClosedLayoutEvent
import app.oscar.editor.events.OpenedLayoutEvent
import app.oscar.editor.events.SelectLayoutEvent
import app.oscar.editor.viewmodels.OscLayoutModel
import app.oscar.editor.viewmodels.SettingsModel
import app.oscar.editor.views.ControllerView
import app.oscar.editor.views.settings.SettingsView
import java.io.File
import java.util.ResourceBundle
import java.util.prefs.Preferences
import javafx.application.Platform
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleIntegerProperty
import javafx.collections.FXCollections
import javafx.scene.control.Alert
import javafx.stage.FileChooser
import org.simpleframework.xml.convert.Registry
import org.simpleframework.xml.convert.RegistryStrategy
import org.simpleframework.xml.core.Persister
import tornadofx.Controller
import tornadofx.fail
import tornadofx.get
import tornadofx.success
import tornadofx.task

class ContentController : Controller() {

    /**
     * Goes up on each OpenedLayoutEvent and down on each ClosedLayoutEvent; it has no floor at
     * zero, so it is only accurate if every close follows a matching open.
     */
    val openedLayoutCount = SimpleIntegerProperty(0)
    val selectedLayoutCanUndo = SimpleBooleanProperty(false)
    val selectedLayoutCanRedo = SimpleBooleanProperty(false)
    private val serializer: Persister
    private val settingsModel: SettingsModel by inject()

    init {
        val registry = Registry()
        // Binding before the Persister is built makes every OscLayout read go through
        // OscLayoutConverter.
        registry.bind(OscLayout::class.java, OscLayoutConverter::class.java)
        val strategy = RegistryStrategy(registry)
        serializer = Persister(strategy)
        // Session restore must come after the serializer is assigned, because openLayoutAsync
        // reads with it. Each entry's index becomes its position, so the third entry fires with
        // position 2, even if the reads finish in another order.
        if (settingsModel.item.openLastProperty.get()) {
            settingsModel.getLastSession().forEachIndexed { index, entry ->
                openLayoutAsync(File(entry.path), index)
            }
        }

        subscribe<SelectLayoutEvent> { event ->
            event.layout?.let {
                selectedLayoutCanUndo.bind(it.canUndoProperty)
                selectedLayoutCanRedo.bind(it.canRedoProperty)
            } ?: let {
                // Unbinding comes first because setting a bound JavaFX property throws.
                selectedLayoutCanUndo.unbind()
                selectedLayoutCanUndo.set(false)
                selectedLayoutCanRedo.unbind()
                selectedLayoutCanRedo.set(false)
            }
        }
        subscribe<OpenedLayoutEvent> {
            openedLayoutCount.set(openedLayoutCount.get() + 1)
        }
        subscribe<ClosedLayoutEvent> {
            openedLayoutCount.set(openedLayoutCount.get() - 1)
        }
    }

    fun newFile() {
        val model = OscLayoutModel(OscLayout())
        fire(OpenedLayoutEvent(model))
    }

    fun openFile() {
        val messages = ResourceBundle.getBundle("Messages")
        val fc = FileChooser()

        var initialDirectory = Preferences.userRoot().get(LAYOUT_LAST_FOLDER, null)
        // A missing or deleted saved folder is skipped, leaving the chooser's default directory.
        if (initialDirectory != null) {
            val file = File(initialDirectory)
            if (file.exists()) {
                fc.initialDirectory = file
            }
        }
        fc.extensionFilters.addAll(FileChooser.ExtensionFilter(messages["file.open.filter"], "*.xml"))
        // The dialog returns null on cancel, so nothing opens. Each chosen file saves its parent
        // as the last folder, and files from one dialog share a parent.
        fc.showOpenMultipleDialog(null)?.let { files ->
            files.forEach {
                Preferences.userRoot().put(LAYOUT_LAST_FOLDER, it.parent)
                openLayoutAsync(it)
            }
        }
    }

    fun openLayoutAsync(file: File, position: Int = 0) {
        val messages = ResourceBundle.getBundle("Messages")
        // The read and the model construction run off the UI thread, while success and fail run on
        // the JavaFX thread.
        task(true) {
            val layout = serializer.read(OscLayout::class.java, file)
            layout.setLastPath(OpenedFileEntry(file.absolutePath, System.currentTimeMillis()))
            OscLayoutModel(layout)
        } success { layoutModel ->
            fire(OpenedLayoutEvent(layoutModel, position))
        } fail {
            // localizedMessage may be null, so it falls back to an empty string.
            Alert (Alert.AlertType.ERROR, it.localizedMessage ?: "").apply {
                headerText = messages["file.open.error"]
                showAndWait().ifPresent {}
            }

        }
    }

    fun exit() {
        Platform.exit()
    }

    fun showControllerView(layouts: List<OscLayoutModel>) {
        ControllerView(FXCollections.observableList(layouts)).apply {
            openWindow(owner = null)
        }
    }

    fun showSettingsView() {
        // When openWindow returns null, the resize is skipped; otherwise the size is set after
        // opening, then the window is re-centred.
        SettingsView().openWindow()?.apply {
            width = 1000.0
            height = 600.0
            centerOnScreen()
        }
    }
}
