package app.oscar.editor.views

import app.oscar.editor.database.models.WidgetData
import app.oscar.editor.util.restrictToDouble
import java.util.ResourceBundle
import javafx.scene.input.ScrollEvent
import tornadofx.Form
import tornadofx.enableWhen
import tornadofx.field
import tornadofx.fieldset
import tornadofx.get
import tornadofx.hbox
import tornadofx.spinner

/**
 * Passed where TornadoFX expects a Form builder lambda; invoke fills the given form.
 */
internal class WidgetAttributeEditViewRootFormBuilder(
    val outer: WidgetAttributeEditRoot,
    val messages: ResourceBundle,
) : (Form) -> Unit {
    val parent get() = outer

    override fun invoke(form: Form) {
        val row = WidgetAttributeEditViewRootRow(this)
        with(form) { 
            fieldset {
                // Rows appear top to bottom in call order, each with 20 px between its children.
                hbox(20, op = TypeFieldsBuilder(messages, outer.outer.model, outer.outer.types))
                hbox(20, op = WidgetNameAndRotationFields(row))
                hbox(20, op = BoundsFieldsBuilder(row))
                hbox(20, op = WidgetAttributeEditViewHBoxFields(outer.outer))
                hbox(20, op = ZAndBorderFields(row))
                hbox(20, op = SmoothingAndFontFields(row))
                hbox(20, op = WidgetAttributeEditViewCheckboxes(row))
                hbox(20, op = WidgetAttributeEditViewToggles(row))
                hbox(spacing = 20) {
field(messages.get("edit.label.xref")) {
// Bound to model.xRef and kept within 0.0 to 1.0, stepping by 0.1.
val spinner1 = spinner<Double>(min = 0.0, max = 1.0, initialValue = 0.0, amountToStepBy = 0.1, editable = true, property = outer.outer.model.xRef ) {
        // The field is editable, so typed text, not only arrow steps, can reach xRef.
        this@spinner.restrictToDouble(); 
        focusedProperty().addListener(SpinnerFocusListener<Double>(this))
        onScroll = WidgetAttributeEditViewRootXRefScrollHandler<ScrollEvent>(this)
        // The x reference only applies to faders, knobs, toggle buttons and XY pads
        outer.outer.model.type.isEqualTo(WidgetData.TYPE.FADER).or(outer.outer.model.type.isEqualTo(WidgetData.TYPE.KNOB)).
                or(outer.outer.model.type.isEqualTo(WidgetData.TYPE.TOGGLEBUTTON)).
                or(outer.outer.model.type.isEqualTo(
                                                WidgetData.TYPE.XYPAD
                                        )
                         ).also { enableWhen(   it   ) } 

    }}
field(messages.get("edit.label.yref")) {
// Same range and step as xRef, but enabled only for XY pads.
val spinner1 = spinner<Double>(min = 0.0, max = 1.0, initialValue = 0.0, amountToStepBy = 0.1, editable = true, property = outer.outer.model.yRef ) {
        this@spinner.restrictToDouble(); 
        focusedProperty().addListener(SpinnerFocusListener<Double>(this))
        onScroll = WidgetAttributeEditViewRootYRefScrollHandler<ScrollEvent>(this)
        // The y reference only applies to XY pads
        outer.outer.model.type.isEqualTo(WidgetData.TYPE.XYPAD).also { enableWhen(   it   ) } 

    }}
                }
                // Colors get their own titled fieldset, placed after the reference row.
                fieldset(messages.get("edit.label.colors"), op = ColorFieldsetBuilder(messages, outer.outer.model))
                fieldset(messages.get("edit.label.images"), op = ImageFieldsetBuilder(messages, outer.outer.model))
            }
        }
    }
}

/**
 * The context the rows are built in; rows reach the form builder, and through it the view, by
 * outer or parent.
 */
internal class WidgetAttributeEditViewRootRow(val outer: WidgetAttributeEditViewRootFormBuilder) {
    val parent get() = outer
}

internal typealias WidgetAttributeEditRows = WidgetAttributeEditViewRootRow
internal typealias RootBuilder = WidgetAttributeEditViewRootRow
