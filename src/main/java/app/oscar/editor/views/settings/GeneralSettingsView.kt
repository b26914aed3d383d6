/*
 * Builds the general settings page as a form with two checkboxes. Each checkbox is bound to a
 * property of the given settings model, so ticking one writes straight into that model.
 */
package app.oscar.editor.views.settings

import java.util.ResourceBundle

import app.oscar.editor.viewmodels.SettingsModel

import tornadofx.Form
import tornadofx.View
import tornadofx.checkbox
import tornadofx.field
import tornadofx.fieldset
import tornadofx.form
import tornadofx.get

class GeneralSettingsView(val settingsModel: SettingsModel): View() {
    override val root: Form = form {
        val messages = ResourceBundle.getBundle("Messages")
        id = "settings.general"

        fieldset {
            field( messages.get("settings.general.showraster")) {
                // The checkbox text is empty because the enclosing field already shows the caption
                // taken from the Messages bundle.
                checkbox("", settingsModel.showRaster)
            }

            field( messages.get("settings.general.mousetranslate")) {
                checkbox("", settingsModel.mouseCanTranslate)
            }

        }
    }
}
