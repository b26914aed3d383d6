package app.oscar.editor.views

import app.oscar.editor.database.models.WidgetData
import app.oscar.editor.util.restrictToDouble
import java.util.ResourceBundle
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
    private val `$outer`: WidgetAttributeEditViewRoot,
    private val messages: ResourceBundle,
) : Form.() -> Unit {
    override fun invoke(form: Form) {
        with(form) { 
            fieldset {
                // Rows appear top to bottom in call order, each with 20 px between its children.
                hbox(20, op = WidgetAttributeEditViewRootHbox1(this@WidgetAttributeEditViewRootFormBuilder))
                hbox(20, op = WidgetAttributeEditViewRootHbox2(this@WidgetAttributeEditViewRootFormBuilder))
                hbox(20, op = WidgetAttributeEditViewRootHbox3(this@WidgetAttributeEditViewRootFormBuilder))
                hbox(20, op = WidgetAttributeEditViewRootHbox4(this@WidgetAttributeEditViewRootFormBuilder))
                hbox(20, op = WidgetAttributeEditViewRootHbox5(this@WidgetAttributeEditViewRootFormBuilder))
                hbox(20, op = WidgetAttributeEditViewRootHbox6(this@WidgetAttributeEditViewRootFormBuilder))
                hbox(20, op = WidgetAttributeEditViewRootHbox7(this@WidgetAttributeEditViewRootFormBuilder))
                hbox(20, op = WidgetAttributeEditViewRootHbox8(this@WidgetAttributeEditViewRootFormBuilder))
                hbox(spacing = 20) {
field(messages.get("edit.label.xref")) {
// Bound to model.xRef and kept within 0.0 to 1.0, stepping by 0.1.
val spinner1 = spinner<Double>(min = 0.0, max = 1.0, initialValue = 0.0, amountToStepBy = 0.1, editable = true, property = `$outer`.outer.model.xRef ) {
        // The field is editable, so typed text, not only arrow steps, can reach xRef.
        this@spinner.restrictToDouble(); 
        // The x reference only applies to faders, knobs, toggle buttons and XY pads
        `$outer`.outer.model.type.isEqualTo(WidgetData.TYPE.FADER).or(`$outer`.outer.model.type.isEqualTo(WidgetData.TYPE.KNOB)).
                or(`$outer`.outer.model.type.isEqualTo(WidgetData.TYPE.TOGGLEBUTTON)).
                or(`$outer`.outer.model.type.isEqualTo(
                                                WidgetData.TYPE.XYPAD
                                        )
                         ).also { enableWhen(   it   ) } 

    }}
field(messages.get("edit.label.yref")) {
// Same range and step as xRef, but enabled only for XY pads.
val spinner1 = spinner<Double>(min = 0.0, max = 1.0, initialValue = 0.0, amountToStepBy = 0.1, editable = true, property = `$outer`.outer.model.yRef ) {
        this@spinner.restrictToDouble(); 
        // The y reference only applies to XY pads
        `$outer`.outer.model.type.isEqualTo(WidgetData.TYPE.XYPAD).also { enableWhen(   it   ) } 

    }}
                }
                // Colors get their own titled fieldset, placed after the reference row.
                fieldset(messages.get("edit.label.colors"), op = WidgetAttributeEditViewRootColorsFieldset (this@WidgetAttributeEditViewRootFormBuilder))
            }
        }
    }
}
