package app.oscar.editor.database.models

import app.oscar.editor.database.annotations.NoAutoObserve
import app.oscar.editor.database.undo.ChangeEvent
import app.oscar.editor.database.undo.ObservableModel
import app.oscar.editor.database.undo.UndoEvent

import com.illposed.osc.OSCBundle
import com.illposed.osc.OSCMessage

import io.reactivex.Observer
import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.Locale
import java.util.ResourceBundle

import javafx.beans.binding.Bindings
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleFloatProperty
import javafx.beans.property.SimpleIntegerProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import javafx.beans.value.ObservableValue
import javafx.concurrent.Task
import javafx.util.StringConverter

import org.simpleframework.xml.Root

import tornadofx.getValue
import tornadofx.setValue

@Root
class OscLayoutData : ObservableModel<UndoEvent<OscLayoutData>>() {

    /**
     * Each constant carries a fixed integer code, so the send type can be stored and restored as a
     * number rather than by name.
     */
    enum class TYPE(val value: Int){
        ON_SELECT(0),
        TIMER(1);
        companion object {
            /**
             * Any unknown code falls back to ON_SELECT; for example, byInt(5) returns ON_SELECT
             * instead of throwing.
             */
            fun byInt(value: Int): TYPE = TYPE.values().find { it.value == value } ?: ON_SELECT
        }
    }

    val addressProperty = SimpleStringProperty("/address")
    var address by addressProperty
    val typeProperty = SimpleObjectProperty<TYPE>(TYPE.ON_SELECT)
    var type by typeProperty
    /**
     * Defaults to 10000 and is not read anywhere in this class, including getBundle.
     */
    val typeTimeProperty = SimpleIntegerProperty(10000)
    var typeTime by typeTimeProperty

    val intValProperty = SimpleIntegerProperty(4)
    var intVal by intValProperty
    val intActiveProperty = SimpleBooleanProperty(false)
    var intActive by intActiveProperty

    val floatValProperty = SimpleFloatProperty(0f)
    var floatVal by floatValProperty
    val floatActiveProperty = SimpleBooleanProperty(true)
    var floatActive by floatActiveProperty

    val stringValProperty = SimpleStringProperty("On")
    var stringVal by stringValProperty
    val stringActiveProperty = SimpleBooleanProperty(false)
    var stringActive by stringActiveProperty

    @NoAutoObserve
    val listTextProperty: ObservableValue<String> = Bindings.concat(addressProperty)
    var oscJob: Task<Unit>? = null
    /**
     * Builds a bundle holding one message to the current address. Arguments are added in the fixed
     * order float, int, string, and each one only when its active flag is set. With the defaults
     * (floatActive true, the others false), the message carries the single argument 0f.
     */
    fun getBundle() : OSCBundle {
        val bundle = OSCBundle()
        val params: ArrayList<Any?> = ArrayList()
        if(floatActive) {
            params.add(floatVal)
        }
        if(intActive){
            params += intVal
        }
        if(stringActive){
            params += stringVal
        }
        // When no flag is set, the message is still built, with an empty argument list.
        bundle.addPacket(OSCMessage(address,params))
        return bundle
    }

    companion object{
        val TypeConverter: StringConverter<TYPE> = object : StringConverter<TYPE>() {
            override fun toString(obj: TYPE?): String{
                // The label is looked up in the "Messages" resource bundle for the default locale
                // on every call. A null type shows the on-select label.
                return ResourceBundle.getBundle("Messages", Locale.getDefault()).getString(
                        when (obj) {
                            TYPE.ON_SELECT -> "osc.sendtype.onselect"
                            TYPE.TIMER -> "osc.sendtype.timer"
                            else -> "osc.sendtype.onselect"
                        }
                )
            }
            // Any input string yields ON_SELECT.
            override fun fromString(string: String): TYPE {
                return TYPE.ON_SELECT
            }
        }
        const val VERSION = 2.0
        const val NAME = "OscLayoutData"
    }

    /**
     * Forwards each batch of change events from allObs to the subscriber as an UndoEvent that
     * names this model. The subscriber therefore receives both the source object and its list of
     * changes.
     */
    override fun subscribeActual(observer: Observer<in UndoEvent<OscLayoutData>>?) {
       allObs.subscribe(object : Consumer<List<ChangeEvent<*>>> {
            override fun accept(changes: List<ChangeEvent<*>>) {
                // With a null observer, the batch is dropped.
                observer?.onNext(UndoEvent(this@OscLayoutData, changes))
            }
        })
    }
}
