/*
 * Builds a form for editing the currently selected OSC layout data item: its address, its type, a
 * timer time shown only for timer items, and tabs for float, string and integer values, each with
 * its own active checkbox. Every control writes to a view model whose item follows the shared
 * layout model's selection. The float value is edited through a double spinner that is kept in
 * sync with the model's float value by way of a shared text property.
 */
package app.oscar.editor.views

import app.oscar.editor.database.models.OscLayoutData
import app.oscar.editor.util.disableUndoRedo
import app.oscar.editor.util.getOscAddressFormatter
import app.oscar.editor.util.restrictToDouble
import app.oscar.editor.util.restrictToInteger
import app.oscar.editor.viewmodels.OscLayoutDataModel
import app.oscar.editor.viewmodels.OscLayoutModel
import java.util.ResourceBundle
import javafx.beans.binding.Bindings
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import javafx.scene.control.TabPane
import javafx.scene.control.TextField
import javafx.util.converter.DoubleStringConverter
import javafx.util.converter.FloatStringConverter
import tornadofx.Form
import tornadofx.View
import tornadofx.checkbox
import tornadofx.combobox
import tornadofx.field
import tornadofx.fieldset
import tornadofx.form
import tornadofx.get
import tornadofx.hbox
import tornadofx.singleAssign
import tornadofx.spinner
import tornadofx.tab
import tornadofx.tabpane
import tornadofx.textfield
import tornadofx.vbox
import tornadofx.visibleWhen

class OscLayoutDataEditView : View() {
    private val floatConverter = FloatStringConverter()
    private val doubleConverter = DoubleStringConverter()
    private val layoutModel : OscLayoutModel by inject()
    /**
     * Item-backed model that all of the form's controls bind to. The init block binds its item, so
     * it always reflects the current selection.
     */
    internal val model = OscLayoutDataModel()
    /**
     * Double-typed value behind the float spinner. Its -1.0 start value travels through stringVal
     * into model.floatVal when the init bindings are made.
     */
    internal val tempVal = SimpleObjectProperty<Double>(-1.0)
    /**
     * Text bridge between the float model value and the double spinner. A value of 0.5 becomes
     * "0.5", and editing the spinner to 1.2 gives "1.2", which is parsed back into the float 1.2.
     */
    private var stringVal = SimpleStringProperty("0")
    /**
     * Assigned while the root form is built, so it can be read only after the root exists.
     */
    private var addressEdit : TextField by singleAssign()

    /**
     * The root is initialized before the init block runs, because Kotlin runs property
     * initializers and init blocks in declaration order.
     */
    override val root : Form = form {
        val messages = ResourceBundle.getBundle("Messages")
        fieldset(messages["edit.label.oscpacket"]) {
            field(messages["edit.label.oscaddress"]) {
                addressEdit = textfield(model.address) {
                    textFormatter = getOscAddressFormatter()
                    disableUndoRedo()
                }
            }
            field(messages["edit.label.type"]) {
                combobox (model.type, OscLayoutData.TYPE.values().toList()) {
                    this.converter = OscLayoutData.TypeConverter
                }
            }
            field(messages["edit.label.time"]) {
                // The range runs from -Int.MAX_VALUE to Int.MAX_VALUE in steps of 1, starting at
                // 0.
                spinner(-Int.MAX_VALUE, Int.MAX_VALUE,0,1,true, model.typeTime,false) {
                    restrictToInteger()
                    visibleWhen {
                        // The spinner shows only while the selected type is TIMER; at other times
                        // its value stays in the model but is hidden.
                        model.type.isEqualTo(OscLayoutData.TYPE.TIMER)
                    }
                }
            }
        }
        tabpane{
            tabClosingPolicy = TabPane.TabClosingPolicy.UNAVAILABLE
            tabDragPolicy = TabPane.TabDragPolicy.FIXED
            tab (messages["edit.osc.float"]){
                fieldset {
                    vbox {
                        hbox (20){
                            field (messages["edit.label.val"]){
                                // The range covers all finite doubles. The spinner writes tempVal
                                // rather than the model, so float edits reach the model only
                                // through the text bindings in init.
                                spinner(-Double.MAX_VALUE,Double.MAX_VALUE,0.0,0.1,true, tempVal,false) {
                                    restrictToDouble()
                                }
                            }
                        }
                    }
                    field {
                        checkbox(messages["edit.check.active"],model.floatActive)
                    }
                }
            }
            tab (messages["edit.osc.string"]){
                fieldset {
                    vbox {
                        hbox (20){
                            field (messages["edit.label.val"]){
                                textfield (model.stringVal){
                                    disableUndoRedo()
                                }
                            }
                        }
                    }
                    field {
                        checkbox(messages["edit.check.active"],model.stringActive)
                    }
                }
            }
            tab (messages["edit.osc.int"]){
                fieldset {
                    vbox {
                        hbox (20){
                            field (messages["edit.label.val"]){
                                spinner(-Int.MAX_VALUE, Int.MAX_VALUE,0,1,true, model.intVal,false) {
                                    restrictToInteger()
                                }
                            }
                        }
                    }
                    field {
                        checkbox(messages["edit.check.active"],model.intActive)
                    }
                }
            }
        }
    }

    init {
        // The float model value and the double spinner value are linked through their text form
        Bindings.bindBidirectional(stringVal, model.floatVal, floatConverter)
        // This binding is made second, so stringVal takes tempVal's text, "-1.0", and the first
        // binding then pushes that value into model.floatVal.
        Bindings.bindBidirectional(stringVal, tempVal, doubleConverter)
        model.itemProperty.bind(layoutModel.selectedOscLayoutData)
        // The whole form is disabled while nothing is selected, so edits cannot target a null
        // item.
        root.disableProperty().bind(layoutModel.selectedOscLayoutData.isNull)
    }

    /**
     * Moves keyboard focus to the OSC address field.
     */
    fun focusAddressInput() {
        addressEdit.requestFocus()
    }
}
