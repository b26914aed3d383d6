/*
 * Fills a TornadoFX form with the widget attribute editor: rows in 20-pixel-spaced HBoxes inside
 * one fieldset, then nested colour and image fieldsets. The class is itself a (Form) -> Unit, so
 * the caller applies it to a form. Most rows come from separate builders that get either a shared
 * row context or the view and its model. Only the x and y reference spinners are built here.
 */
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

internal class WidgetAttributeEditViewRootFormBuilder(
    val editRoot: WidgetAttributeEditRoot,
    val messages: ResourceBundle,
) : (Form) -> Unit {
    override fun invoke(form: Form) {
        // One row context is made per call and shared by every row builder that takes it, so each
        // of them reaches back to this builder and its editRoot.
        val row = WidgetAttributeEditViewRootRow(this)
        with(form) { 
            fieldset {
                hbox(20, op = TypeFieldsBuilder(messages, editRoot.view.model, editRoot.view.types))
                hbox(20, op = WidgetNameAndRotationFields(row))
                hbox(20, op = BoundsFieldsBuilder(row))
                hbox(20, op = YAndHeightFields(editRoot.view))
                hbox(20, op = ZAndBorderFields(row))
                hbox(20, op = SmoothingAndFontFields(row))
                hbox(20, op = ShowNameAndLocalFeedbackFields(row))
                hbox(20, op = RelativeAndSlidingFields(row))
                hbox(spacing = 20) {
field(messages.get("edit.label.xref")) {
// The range is 0.0 to 1.0 in 0.1 steps, bound to model.xRef, so typed values and steps go straight
// into the model; for example, 0.3 plus one step gives 0.4.
spinner<Double>(min = 0.0, max = 1.0, initialValue = 0.0, amountToStepBy = 0.1, editable = true, property = editRoot.view.model.xRef ) {
        this@spinner.restrictToDouble(); 
        focusedProperty().addListener(SpinnerFocusListener<Double>(this))
        // Mouse-wheel scrolling over the spinner moves it by one 0.1 step.
        onScroll = XRefScrollHandler<ScrollEvent>(this)
        // The x reference only applies to faders, knobs, toggle buttons and XY pads
        editRoot.view.model.type.isEqualTo(WidgetData.TYPE.FADER).or(editRoot.view.model.type.isEqualTo(WidgetData.TYPE.KNOB)).
                or(editRoot.view.model.type.isEqualTo(WidgetData.TYPE.TOGGLEBUTTON)).
                or(editRoot.view.model.type.isEqualTo(
                                                WidgetData.TYPE.XYPAD
                                        )
                         ).also { enableWhen(   it   ) } 

    }}
field(messages.get("edit.label.yref")) {
// Mirrors the x reference spinner, but is bound to model.yRef and has its own scroll handler.
spinner<Double>(min = 0.0, max = 1.0, initialValue = 0.0, amountToStepBy = 0.1, editable = true, property = editRoot.view.model.yRef ) {
        this@spinner.restrictToDouble(); 
        focusedProperty().addListener(SpinnerFocusListener<Double>(this))
        onScroll = YRefScrollHandler<ScrollEvent>(this)
        // The y reference only applies to XY pads
        editRoot.view.model.type.isEqualTo(WidgetData.TYPE.XYPAD).also { enableWhen(   it   ) } 

    }}
                }
                // These titled fieldsets sit inside the outer fieldset and are built from the
                // model alone.
                fieldset(messages.get("edit.label.colors"), op = ColorFieldsetBuilder(messages, editRoot.view.model))
                fieldset(messages.get("edit.label.images"), op = ImageFieldsetBuilder(messages, editRoot.view.model))
            }
        }
    }
}

/**
 * The context the rows are built in; rows reach the form builder, and through it the view, by
 * formBuilder.
 */
internal class WidgetAttributeEditViewRootRow(val formBuilder: WidgetAttributeEditViewRootFormBuilder)
