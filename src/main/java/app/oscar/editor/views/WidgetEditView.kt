package app.oscar.editor.views

import app.oscar.editor.controller.LayoutController
import app.oscar.editor.database.models.OscData
import app.oscar.editor.util.addBasicMenuFunctions
import app.oscar.editor.util.bindBidirectional
import app.oscar.editor.util.disableUndoRedo
import app.oscar.editor.util.getOscAddressFormatter
import app.oscar.editor.util.restrictToDouble
import app.oscar.editor.util.restrictToInteger
import app.oscar.editor.viewmodels.OscDataModel
import app.oscar.editor.viewmodels.OscLayoutModel
import java.util.ResourceBundle
import javafx.beans.binding.Bindings
import javafx.beans.property.Property
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import javafx.event.EventHandler
import javafx.scene.control.TabPane
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.util.converter.DoubleStringConverter
import javafx.util.converter.FloatStringConverter
import tornadofx.View
import tornadofx.cellFormat
import tornadofx.checkbox
import tornadofx.combobox
import tornadofx.contextmenu
import tornadofx.field
import tornadofx.fieldset
import tornadofx.form
import tornadofx.get
import tornadofx.hbox
import tornadofx.item
import tornadofx.listview
import tornadofx.scrollpane
import tornadofx.separator
import tornadofx.spinner
import tornadofx.tab
import tornadofx.tabpane
import tornadofx.textfield
import tornadofx.vbox

/**
 * The attributes of the first selected widget, then that widget's OSC data: the list of its
 * entries and an editor for the selected one.
 */
class WidgetEditView : View() {
    private val controller: LayoutController by inject()
    private val layoutModel: OscLayoutModel by inject()
    internal val model = OscDataModel()
    /**
     * This is created directly rather than injected, so this view holds its own editor instance.
     * Its root heads this view, and its model's OSC data list is the one shown below it.
     */
    private val attributeEditView = WidgetAttributeEditView()
    /**
     * Bidirectional bindings hold their ends only weakly, so the text and Double properties that
     * link the float spinners to the model are kept here.
     */
    private val floatLinks = mutableListOf<Property<*>>()

    override val root = scrollpane(fitToWidth = true, fitToHeight = false) {
        // A key missing from this bundle makes the lookups below throw MissingResourceException.
        val messages = ResourceBundle.getBundle("Messages")
        vbox {
            add(attributeEditView.root)
            fieldset(messages["edit.label.oscdata"]) {
                listview(attributeEditView.model.oscData) {
                    prefHeight = 150.0
                    // Cut, copy, paste and delete from the edit menu act on the OSC data while this
                    // list has the focus.
                    id = LayoutController.ID_OSCDATA
                    // The list's selection and the layout's selected OSC data stay in step in both
                    // directions.
                    selectionModel.bindBidirectional(layoutModel.selectedOscData)
                    // Swallow right-button presses so opening the context menu leaves the selection alone
                    addEventFilter(MouseEvent.MOUSE_PRESSED) {
                        if (it.button == MouseButton.SECONDARY) it.consume()
                    }

                    contextmenu {
                        item(messages["edit.context.addoscdata"]) {
                            this.onAction = EventHandler {
                                controller.addNewOscData()
                            }
                        }
                        separator()
                        addBasicMenuFunctions(
                            controller::cutSelectedOscData,
                            controller::copySelectedOscData,
                            controller::pasteOscData,
                            controller::removeSelectedOscData
                        )
                    }
                    cellFormat {
                        textProperty().bind(it.listTextProperty)
                    }
                }
                form {
                    // Editing is blocked while no OSC data is selected, since there is no item to
                    // write to.
                    disableProperty().bind(layoutModel.selectedOscData.isNull)
                    fieldset(messages["edit.label.oscpacket"]) {
                        field(messages["edit.label.oscaddress"]) {
                            textfield(model.address) {
                                textFormatter = getOscAddressFormatter()
                                disableUndoRedo()
                            }
                        }
                    }
                    tabpane {
                        // Tabs stay fixed, so none of the three value types can be closed or
                        // reordered away.
                        tabClosingPolicy = TabPane.TabClosingPolicy.UNAVAILABLE
                        tabDragPolicy = TabPane.TabDragPolicy.FIXED
                        tab(messages["edit.osc.float"]) {
                            fieldset {
                                hbox(20) {
                                    listOf("edit.label.default" to model.floatDef, "edit.label.min" to model.floatMin,
                                        "edit.label.max" to model.floatMax).forEach { (key, value) ->
                                        field(messages[key]) {
                                            spinner(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0, 0.1, true, spinnerValueOf(value)) {
                                                restrictToDouble()
                                            }
                                        }
                                    }
                                }
                                hbox(20) {
                                    field { checkbox(messages["edit.check.listening"], model.floatIsListening) }
                                    field { checkbox(messages["edit.check.display"], model.floatIsDisplay) }
                                }
                                hbox(20) {
                                    field(messages["edit.label.activeaxis"]) {
                                        combobox(model.floatActiveAxis, OscData.AXIS.values().toList())
                                    }
                                    field(messages["edit.label.scaling"]) {
                                        combobox(model.floatScaling, OscData.SCALING.values().toList()) {
                                            converter = OscData.ScalingConverter
                                        }
                                    }
                                }
                            }
                        }
                        tab(messages["edit.osc.int"]) {
                            fieldset {
                                hbox(20) {
                                    listOf("edit.label.default" to model.intDef, "edit.label.min" to model.intMin,
                                        "edit.label.max" to model.intMax).forEach { (key, value) ->
                                        field(messages[key]) {
                                            // The lower bound is -Int.MAX_VALUE, as in the layout's
                                            // OSC data editor.
                                            spinner(-Int.MAX_VALUE, Int.MAX_VALUE, 0, 1, true, value) {
                                                restrictToInteger()
                                            }
                                        }
                                    }
                                }
                                hbox(20) {
                                    field { checkbox(messages["edit.check.listening"], model.intIsListening) }
                                    field { checkbox(messages["edit.check.display"], model.intIsDisplay) }
                                }
                                hbox(20) {
                                    field(messages["edit.label.activeaxis"]) {
                                        combobox(model.intActiveAxis, OscData.AXIS.values().toList())
                                    }
                                    field(messages["edit.label.scaling"]) {
                                        combobox(model.intScaling, OscData.SCALING.values().toList()) {
                                            converter = OscData.ScalingConverter
                                        }
                                    }
                                }
                            }
                        }
                        tab(messages["edit.osc.string"]) {
                            fieldset {
                                hbox(20) {
                                    listOf("edit.label.default" to model.stringDef, "edit.label.min" to model.stringMin,
                                        "edit.label.max" to model.stringMax).forEach { (key, value) ->
                                        field(messages[key]) {
                                            textfield(value) {
                                                disableUndoRedo()
                                            }
                                        }
                                    }
                                }
                                hbox(20) {
                                    field { checkbox(messages["edit.check.listening"], model.stringIsListening) }
                                    field { checkbox(messages["edit.check.display"], model.stringIsDisplay) }
                                }
                                field(messages["edit.label.activeaxis"]) {
                                    combobox(model.stringActiveAxis, OscData.AXIS.values().toList())
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        // The edited fields always follow the OSC data selected in the layout model.
        model.itemProperty.bind(layoutModel.selectedOscData)
    }

    /**
     * The spinner edits a Double but OscData stores a Float, so both meet as text, as in
     * OscLayoutDataEditView: 0.1 becomes "0.1", then 0.1f, and shows as 0.1 again.
     */
    private fun spinnerValueOf(floatValue: Property<Float>): Property<Double> {
        val text = SimpleStringProperty()
        val value = SimpleObjectProperty<Double>()
        Bindings.bindBidirectional(text, value, DoubleStringConverter())
        // Bound last, so the model's value wins at bind time.
        Bindings.bindBidirectional(text, floatValue, FloatStringConverter())
        floatLinks += listOf(text, value)
        return value
    }
}
