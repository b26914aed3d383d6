package app.oscar.editor.views

import javafx.scene.input.ScrollEvent
import javafx.scene.layout.HBox

import org.controlsfx.dialog.FontSelectorDialog

import app.oscar.editor.util.restrictToDouble

import tornadofx.button
import tornadofx.field
import tornadofx.get
import tornadofx.spinner
import tornadofx.stringBinding

/**
 * Adds smoothing and font controls to a row. Both write straight into the model's edge and font
 * properties.
 */
internal class SmoothingAndFontFields(private val parent: WidgetAttributeEditRows) : (HBox) -> Unit {
  override fun invoke(hbox: HBox) {
    hbox.field(parent.parent.messages.get("edit.label.smoothing")) {
      spinner(
        0.0, Double.MAX_VALUE, amountToStepBy = 1.0, editable = true,
        property = this@SmoothingAndFontFields.parent.parent.parent.parent.model.edge
      ) {
        restrictToDouble()
        focusedProperty().addListener(SpinnerFocusListener<Double>(this))
        onScroll = SpinnerScrollHandler<ScrollEvent>(this)
      }
    }
    hbox.field(parent.parent.messages.get("edit.label.font")) {
      val font = this@SmoothingAndFontFields.parent.parent.parent.parent.model.font
      // The label follows the model font's name and is blank while no font is set.
      button(font.stringBinding { it?.name ?: "" }) {
        prefWidth = 170.0
        setOnAction {
          val dlg = FontSelectorDialog(this@SmoothingAndFontFields.parent.parent.parent.parent.model.font.value)
          with(dlg) {
            title = this@SmoothingAndFontFields.parent.parent.messages["dlg.font.ttl"]
            headerText = this@SmoothingAndFontFields.parent.parent.messages["dlg.font.header"]
            // Cancelling the dialog yields no value, so the model font stays unchanged.
            showAndWait().ifPresent {
              this@SmoothingAndFontFields.parent.parent.parent.parent.model.font.value = it
            }
          }
        }
      }
    }
  }

}
