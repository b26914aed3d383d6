package app.oscar.editor.views

import app.oscar.editor.database.BGIMAGE_LAST_FOLDER
import app.oscar.editor.database.FGIMAGE_LAST_FOLDER
import app.oscar.editor.viewmodels.WidgetDataModel
import java.io.File
import java.util.ResourceBundle
import java.util.prefs.Preferences
import javafx.beans.property.ObjectProperty
import javafx.event.EventTarget
import javafx.scene.image.Image
import javafx.stage.FileChooser
import tornadofx.Fieldset
import tornadofx.button
import tornadofx.checkbox
import tornadofx.disableWhen
import tornadofx.field
import tornadofx.get
import tornadofx.hbox
import tornadofx.imageview
import tornadofx.label
import tornadofx.vbox

/**
 * Lays out the foreground and background image side by side, each as a label above a preview with
 * a chooser and a clear button, then the check box that fits the foreground image to the value.
 */
internal class ImageFieldsetBuilder(private val messages: ResourceBundle,
                                    private val model: WidgetDataModel) : (Fieldset) -> Unit {

    /**
     * Each chooser opens in the folder its last image came from, kept under its own key.
     */
    private val prefs = Preferences.userNodeForPackage(ImageFieldsetBuilder::class.java)

    override fun invoke(fieldset: Fieldset) {
        fieldset.hbox(20) {
            imageColumn(messages["edit.label.fgimage"], model.fgImage, FGIMAGE_LAST_FOLDER)
            imageColumn(messages["edit.label.bgimage"], model.bgImage, BGIMAGE_LAST_FOLDER)
        }
        fieldset.field {
            checkbox(messages["edit.check.contforeimg"], model.contForeImg)
        }
    }

    private fun EventTarget.imageColumn(title: String, image: ObjectProperty<Image>, folderKey: String) = vbox(5) {
        label(title)
        imageview(image) {
            fitWidth = 80.0
            fitHeight = 80.0
            isPreserveRatio = true
        }
        hbox(5) {
            button(messages["edit.button.chooseimage"]).setOnAction {
                val fc = FileChooser()
                // A folder that no longer exists is skipped, since the chooser refuses it.
                prefs.get(folderKey, null)?.let(::File)?.takeIf { it.isDirectory }?.let { fc.initialDirectory = it }
                fc.extensionFilters += FileChooser.ExtensionFilter(messages["file.image.filter"], "*.png", "*.jpg", "*.jpeg", "*.gif", "*.bmp")
                // Cancelling the dialog yields no file, so the image stays as it is.
                fc.showOpenDialog(scene?.window)?.let { setImage(it, image, folderKey) }
            }
            button(messages["edit.button.clearimage"]) {
                disableWhen(image.isNull)
                setOnAction { image.value = null }
            }
        }
    }

    /**
     * Loads [file] into [image] and remembers its folder for the next choice.
     */
    internal fun setImage(file: File, image: ObjectProperty<Image>, folderKey: String) {
        prefs.put(folderKey, file.parentFile.absolutePath)
        image.value = Image(file.toURI().toString())
    }
}
