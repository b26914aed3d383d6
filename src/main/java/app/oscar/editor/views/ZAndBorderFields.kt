/*
 * Adds two spinner fields to the HBox it is invoked on: an integer z value and a double border
 * width. Each spinner is tied to its model property and gets the same focus listener and scroll
 * handler classes as the smoothing spinner.
 */
package app.oscar.editor.views

import javafx.scene.control.SpinnerValueFactory
import javafx.scene.input.ScrollEvent
import javafx.scene.layout.HBox

import tornadofx.field
import tornadofx.get
import tornadofx.spinner

internal class ZAndBorderFields(private val row: WidgetAttributeEditViewRootRow) : (HBox) -> Unit {

  override fun invoke(hbox: HBox) {

    hbox.field(row.formBuilder.messages.get("edit.label.z")) {
      // Lower bound is 1, so z steps no lower than 1. The cast below requires the value factory to
      // be the integer kind, and the upper bound is then set again to Int.MAX_VALUE.
      spinner(
        1, Int.MAX_VALUE, amountToStepBy = 1, editable = true,
        property = this@ZAndBorderFields.row.formBuilder.editRoot.view.model.z
      ) {
        (valueFactory as SpinnerValueFactory.IntegerSpinnerValueFactory).max = Int.MAX_VALUE
        focusedProperty().addListener(SpinnerFocusListener<Int>(this))
        onScroll = SpinnerScrollHandler<ScrollEvent>(this)
      }
    }
    hbox.field(row.formBuilder.messages.get("edit.label.borderwidth")) {
      // Border width runs from 0.0 upward in steps of 1.0. Its factory is cast to the double kind
      // before the maximum is set again.
      spinner(
        0.0, Double.MAX_VALUE, amountToStepBy = 1.0, editable = true,
        property = this@ZAndBorderFields.row.formBuilder.editRoot.view.model.border
      ) {
        (valueFactory as SpinnerValueFactory.DoubleSpinnerValueFactory).max = Double.MAX_VALUE
        focusedProperty().addListener(SpinnerFocusListener<Double>(this))
        onScroll = SpinnerScrollHandler<ScrollEvent>(this)
      }
    }
  }

}
