package app.oscar.editor.controller

import app.oscar.editor.database.converter.ClipDataConverter
import app.oscar.editor.database.converter.OscLayoutConverter
import app.oscar.editor.database.models.ClipData
import app.oscar.editor.database.models.OpenedFileEntry
import app.oscar.editor.database.models.OscData
import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.database.models.OscLayoutData
import app.oscar.editor.database.undo.ObservableModel
import app.oscar.editor.database.undo.UndoManager
import app.oscar.editor.events.AddWidgetEvent
import app.oscar.editor.events.TargetedMenuEvent
import app.oscar.editor.events.TargetedMenuEventType
import app.oscar.editor.viewmodels.OscLayoutModel
import app.oscar.editor.views.widgets.EditorPane
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.ResourceBundle
import javafx.scene.Parent
import javafx.scene.control.Alert
import javafx.scene.robot.Robot
import javafx.stage.FileChooser
import org.simpleframework.xml.convert.Registry
import org.simpleframework.xml.convert.RegistryStrategy
import org.simpleframework.xml.core.Persister
import tornadofx.Controller
import tornadofx.alert
import tornadofx.get
import tornadofx.putString

class LayoutController : Controller() {
    /**
     * Undo and redo are routed through this manager, keyed by the layout item, and every
     * successful save reports the layout's observableId to it.
     */
    private val undoManager: UndoManager<OscLayout> by inject()

    private val model: OscLayoutModel by inject()

    /**
     * One persister handles file saves and clipboard text, so pasted clips are read with the same
     * converters they were written with.
     */
    private val serializer : Persister

    /**
     * Binding the converters in the registry makes OscLayout and ClipData go through
     * OscLayoutConverter and ClipDataConverter instead of the persister's default mapping.
     */
    init {
        val registry = Registry()
        registry.bind(OscLayout::class.java, OscLayoutConverter::class.java)
        registry.bind(ClipData::class.java, ClipDataConverter::class.java)
        val strategy = RegistryStrategy(registry);
        serializer = Persister(strategy);

        subscribe<TargetedMenuEvent> {
            // An event is handled only if it names this model or this model's layout item, so
            // several open layouts can share the event bus without acting on each other's menu
            // commands.
            if(model == it.targetModel || it.target == model.item) {
                when (it.type) {
                    TargetedMenuEventType.FILE_SAVE -> {
                        save()
                    }

                    TargetedMenuEventType.FILE_SAVEAS -> {
                        saveAs()
                    }

                    TargetedMenuEventType.EDIT_UNDO -> undoManager.undo(model.item)
                    TargetedMenuEventType.EDIT_REDO -> undoManager.redo(model.item)
                    TargetedMenuEventType.EDIT_COPY -> {
                        // The id of the focused control decides which list copy acts on; no focused
                        // control, or one without an id, makes the event do nothing.
                        when (primaryStage.scene.focusOwner?.id ?: return@subscribe) {
                            ID_WIDGETS -> {
                                copySelectedWidgets()
                            }
                            ID_OSCDATA -> {
                                copySelectedOscData()
                            }
                            ID_OSCLAYOUTDATA -> {
                                copySelectedOscLayoutData()
                            }
                        }
                    }
                    TargetedMenuEventType.EDIT_PASTE -> {
                        // As with copy, the focused control's id picks the list; ids other than
                        // the three constants fall through and nothing happens.
                        when (primaryStage.scene.focusOwner?.id ?: return@subscribe) {
                            ID_WIDGETS -> {
                                pasteWidgets()
                            }
                            ID_OSCDATA -> {
                                pasteOscData()
                            }
                            ID_OSCLAYOUTDATA -> {
                                pasteOscLayoutData()
                            }
                        }
                    }
                    TargetedMenuEventType.EDIT_DELETE -> {
                        when (primaryStage.scene.focusOwner?.id ?: return@subscribe) {
                            ID_WIDGETS -> {
                                removeSelectedWidgets()
                            }
                            ID_OSCDATA -> {
                                removeSelectedOscData()
                            }
                            ID_OSCLAYOUTDATA -> {
                                removeSelectedOscLayoutData()
                            }
                        }
                    }
                    TargetedMenuEventType.EDIT_CUT -> {
                        when (primaryStage.scene.focusOwner?.id ?: return@subscribe) {
                            ID_WIDGETS -> {
                                cutSelectedWidgets()
                            }
                            ID_OSCDATA -> {
                                cutSelectedOscData()
                            }
                            ID_OSCLAYOUTDATA -> {
                                cutSelectedOscLayoutData()
                            }
                        }
                    }
                    TargetedMenuEventType.EDIT_ZOOMIN -> {
                        // Zoom in and zoom out pass the same step with opposite signs to the view
                        // model.
                        model.zoom(20.00)
                    }

                    TargetedMenuEventType.EDIT_ZOOMOUT -> {
                        model.zoom(-20.00)
                    }

                    TargetedMenuEventType.EDIT_INCRASTER -> {
                        // Raster size scales by a factor of 1.3; for example, 10 becomes 13, and
                        // decrease turns 13 back into 10.
                        model.rasterSizeProperty.value = model.rasterSizeProperty.value.toDouble() * 1.3
                    }
                    TargetedMenuEventType.EDIT_DECRASTER -> {
                        model.rasterSizeProperty.value = model.rasterSizeProperty.value.toDouble() / 1.3
                    }

                    else -> {}
                }
            }
        }

        // Widgets from this event are appended to the end of the list, and only when the event
        // targets this model.
        subscribe<AddWidgetEvent> {
            if(it.target == model) {
                model.widgets.add(it.widget)
            }
        }
    }

    /**
     * Returns false when the dialog is cancelled or the write fails; on success the layout
     * remembers the chosen path for later plain saves.
     */
    private fun saveAs(): Boolean {
        val layout = model.item
        val messages = ResourceBundle.getBundle("Messages")
        val fc = FileChooser()
        // With no last path this becomes File(""), whose parentFile is null, so the dialog opens
        // without an initial directory.
        val file = File(layout.getLastPath()?.path ?: "")
        file.parentFile?.let {
            fc.initialDirectory = it
        }
        fc.extensionFilters += FileChooser.ExtensionFilter(messages["file.save.filter"], "*.xml")
        // showSaveDialog returns null on cancel, which reaches the elvis return; the return false
        // inside the also block leaves saveAs itself.
        fc.showSaveDialog(null)?.also { file ->

            var fileLocal = file
            // The check is case-sensitive: "layout" becomes "layout.xml", and "a.XML" becomes
            // "a.XML.xml".
            if(!file.absolutePath.endsWith(".xml")) {
                fileLocal = File("${file.path}.xml")
            }
            // The path and a timestamp are stored on the layout before writing, so the layout is
            // serialized with its own new path.
            layout.setLastPath(OpenedFileEntry(fileLocal.absolutePath, System.currentTimeMillis()))

            try {
                serializer.write(layout, fileLocal)
                // The undo manager hears of the save only after the write has completed without
                // throwing.
                undoManager.updateSave(model.item.observableId)
            } catch (e: Exception) {
                alert (Alert.AlertType.WARNING, messages["file.save.error"], e.localizedMessage)
                return false
            }
        } ?: return false
        return true
    }

    /**
     * When the layout has a last path, it is saved there in place; otherwise the call falls
     * through to saveAs and returns its result.
     */
    fun save(): Boolean {
        val layout = model.item
        val messages = ResourceBundle.getBundle("Messages")
        val lastPath: OpenedFileEntry? = layout.getLastPath()
        //Back up old file
        lastPath?.let {
            val file = File(it.path)
            try {
                if(file.exists()) {
                    // The existing file is moved to "<name>.bak", replacing any older backup; if
                    // the move throws, nothing is written and the alert is shown.
                    Files.move(
                        Path.of(file.absolutePath),
                        Path.of("${file.absolutePath}.bak"),
                        StandardCopyOption.REPLACE_EXISTING)
                }

                serializer.write(layout, file)
                undoManager.updateSave(model.item.observableId)
            } catch (e: Exception) {
                alert (Alert.AlertType.WARNING, messages["file.save.error"], e.localizedMessage)
                return false
            }
            // This return leaves save, so saveAs is reached only when lastPath is null.
            return true
        }

        return saveAs()
    }

    fun cutSelectedOscLayoutData() {
        // Copying runs before removal so the clipboard already holds the item when it leaves the
        // list.
        copySelectedOscLayoutData()
        model.oscLayoutData.remove(model.selectedOscLayoutData.value)
    }

    fun pasteOscLayoutData() {
        // Any read failure, such as non-XML text or a clip of another kind, is swallowed, and the
        // list stays unchanged.
        clipboard.string?.also {
            try {
                val clip = serializer.read<ClipData>(ClipData::class.java, it)
                // The clip is inserted just after the selection; with nothing selected indexOf
                // gives -1, so it goes to position 0.
                val index = model.oscLayoutData.indexOf(model.selectedOscLayoutData.value) + 1
                model.oscLayoutData.add(index, clip.oscLayoutData)
                model.selectedOscLayoutData.value = clip.oscLayoutData
            } catch (e: Exception) {
                // Clipboard does not hold a valid clip
            }
        }
    }

    fun copySelectedOscLayoutData() {
        val clipData = ClipData(oscLayoutData = model.selectedOscLayoutData.value)
        val os = ByteArrayOutputStream()
        serializer.write(clipData, os)
        // The XML bytes are decoded as UTF-8 text and placed on the clipboard as a plain string.
        clipboard.putString(os.toByteArray().decodeToString())
    }

    /**
     * The new item goes to the end of the list and is selected at once.
     */
    fun addNewOscLayoutData() {
        val oscLayoutData = OscLayoutData()
        model.oscLayoutData.add(oscLayoutData)
        model.selectedOscLayoutData.value = oscLayoutData
    }

    fun removeSelectedOscLayoutData() {
        model.oscLayoutData.remove(model.selectedOscLayoutData.value)
    }

    fun removeSelectedWidgets() {
        model.widgets.removeAll(model.selectedWidgets)
    }

    fun copySelectedWidgets() {
        val clipData = ClipData(widgets = model.selectedWidgets.toList()) //Make a list copy
        val os = ByteArrayOutputStream()
        serializer.write(clipData, os)
        clipboard.putString(os.toByteArray().decodeToString())
    }

    fun pasteWidgets() {
        // The search below covers only the children of the focused node, and a focused node that
        // is not a Parent yields no pane.
        val root = primaryStage.scene.focusOwner as? Parent
        val editorPane = findEditorPane(root)
        val mousePointer = editorPane?.let {
            it.widgetContainer?.let { cont ->
                Robot().mousePosition.let(cont::screenToLocal)
            }
        }

        clipboard.string?.also {
            try {
                val clip = serializer.read<ClipData>(ClipData::class.java, it)
                //Determine left most and top most widget
                val minX = clip. widgets.minOf { it.x }
                val minY = clip. widgets.minOf { it.y }

                val loadedWidgets = clip.widgets.map { widget ->
                    mousePointer?.let { ptr ->
                        widget.x = (widget.x + (ptr.x - minX))
                        widget.y = (widget.y + (ptr.y - minY))
                    }
                    widget
                }
                // Pasted widgets go after the first selected widget, or at the front when none is
                // selected, and then they replace the selection.
                val index = model.widgets.indexOf(model.selectedWidgets.firstOrNull()) + 1
                model.widgets.addAll(index, loadedWidgets)
                model.selectedWidgets.setAll(loadedWidgets)
            } catch (e: Exception) {
                // Clipboard does not hold a valid clip
            }
        }
    }

    fun cutSelectedWidgets() {
        copySelectedWidgets()
        model.widgets.removeAll(model.selectedWidgets)
    }

    fun removeSelectedOscData() {
        // Acts only on the first selected widget; with no selection nothing is removed.
        model.selectedWidgets.firstOrNull()?.oscData?.removeAll(model.selectedOscData.value)
    }

    fun copySelectedOscData() {
        val clipData = ClipData(oscData = model.selectedOscData.value)
        val os = ByteArrayOutputStream()
        serializer.write(clipData, os)
        clipboard.putString(os.toByteArray().decodeToString())
    }

    fun pasteOscData() {
        clipboard.string?.also {
            try {
                val clip = serializer.read<ClipData>(ClipData::class.java, it)
                // The index is null when no widget is selected, so nothing is pasted; if no
                // OscData item is selected, indexOf returns -1 and the clip is inserted at
                // position 0.
                val index = model.selectedWidgets.firstOrNull()?.oscData?.indexOf(model.selectedOscData.value)
                if(index != null) {
                    model.selectedWidgets.firstOrNull()?.oscData?.add(index + 1, clip.oscData)
                    model.selectedOscData.value = clip.oscData
                }
            } catch (e: Exception) {
                // Clipboard does not hold a valid clip
            }
        }
    }

    fun cutSelectedOscData() {
        copySelectedOscData()
        // Like the other cuts, this copies first and then removes the item from the first selected
        // widget's list.
        model.selectedWidgets.firstOrNull()?.oscData?.remove(model.selectedOscData.value)
    }

    fun addNewOscData() {
        // New OscData is added only when a widget is selected, and the new entry becomes the
        // selected one.
        model.selectedWidgets.firstOrNull()?.also { widget ->
            val oscData = OscData()
            widget.oscData.addAll(oscData)
            model.selectedOscData.value = oscData
        }
    }

    /**
     * Depth-first search in child order that returns the first EditorPane found; the node passed
     * in is never tested itself.
     */
    private fun findEditorPane(parent: Parent?): EditorPane? {
        if (parent != null) {
            parent.childrenUnmodifiable.forEach { node ->
                when (node) {
                    is EditorPane -> return node
                    is Parent -> {
                        val pane = findEditorPane(node)
                        if (pane != null) return pane
                    }
                    else -> null
                }
            }
        }
        return null
    }

    companion object {
        /**
         * Matched against the focused control's id in the edit-menu handler, so the widget,
         * OscData and layout-data lists must carry these ids for copy, paste, cut and delete to
         * reach them.
         */
        const val ID_WIDGETS: String = "widgets"
        const val ID_OSCDATA: String = "oscdata"
        const val ID_OSCLAYOUTDATA: String = "osclayoutdata"
    }
}
