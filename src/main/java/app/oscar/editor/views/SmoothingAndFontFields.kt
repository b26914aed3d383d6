/*
 * Builds two form fields into the HBox it is invoked on: a spinner for the model's edge value,
 * labelled as smoothing, and a button that picks the model's font through a dialog. Both controls
 * read and write properties on row.formBuilder.editRoot.view.model. The button's label stays in
 * step with the font property through a binding, so a font chosen in the dialog shows on the
 * button without further code.
 */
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

internal class SmoothingAndFontFields(private val row: WidgetAttributeEditViewRootRow) : (HBox) -> Unit {
  override fun invoke(hbox: HBox) {
    hbox.field(row.formBuilder.messages.get("edit.label.smoothing")) {
      // Range runs from 0.0 to Double.MAX_VALUE in steps of 1.0, and typed entry is allowed
      // because editable is true.
      spinner(
        0.0, Double.MAX_VALUE, amountToStepBy = 1.0, editable = true,
        property = this@SmoothingAndFontFields.row.formBuilder.editRoot.view.model.edge
      ) {
        restrictToDouble()
        focusedProperty().addListener(SpinnerFocusListener<Double>(this))
        onScroll = SpinnerScrollHandler<ScrollEvent>(this)
      }
    }
    hbox.field(row.formBuilder.messages.get("edit.label.font")) {
      val font = this@SmoothingAndFontFields.row.formBuilder.editRoot.view.model.font
      // Button text is the current font's name, and a null font gives an empty label.
      button(font.stringBinding { it?.name ?: "" }) {
        prefWidth = 170.0
        setOnAction {
          // The dialog opens with the model's current font preselected.
          val dlg = FontSelectorDialog(this@SmoothingAndFontFields.row.formBuilder.editRoot.view.model.font.value)
          with(dlg) {
            title = this@SmoothingAndFontFields.row.formBuilder.messages["dlg.font.ttl"]
            headerText = this@SmoothingAndFontFields.row.formBuilder.messages["dlg.font.header"]
            // The model font is set only when the dialog returns a value, so a dialog closed
            // without one leaves the font as it was.
            showAndWait().ifPresent {
              this@SmoothingAndFontFields.row.formBuilder.editRoot.view.model.font.value = it
            }
          }
        }
      }
    }
  }

}
