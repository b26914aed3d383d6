/*
 * Lays out a horizontal row, spaced 20 pixels apart, of four labelled color pickers inside the
 * given fieldset. Each picker is bound to one color property of the shared widget model, so a
 * picked color goes straight into that model. Being a (Fieldset) -> Unit, it can be passed
 * wherever a fieldset builder is expected.
 */
package app.oscar.editor.views

import app.oscar.editor.viewmodels.WidgetDataModel
import java.util.ResourceBundle
import tornadofx.Fieldset
import tornadofx.colorpicker
import tornadofx.get
import tornadofx.hbox
import tornadofx.label
import tornadofx.vbox

internal class ColorFieldsetBuilder(private val messages: ResourceBundle,
                               private val model: WidgetDataModel) : (Fieldset) -> Unit {

    override fun invoke(fieldset: Fieldset) {
        fieldset.hbox(20) {
            vbox {
                label(messages["edit.label.fgground"])
                colorpicker(model.fgColor)
            }
            vbox {
                label(messages["edit.label.bgcolor"])
                colorpicker(model.bgColor)
            }
            vbox {
                label(messages["edit.label.textcolor"])
                colorpicker(model.textColor)
            }
            vbox {
                label(messages["edit.label.bordercolor"])
                colorpicker(model.borderColor)
            }
        }
    }
}
