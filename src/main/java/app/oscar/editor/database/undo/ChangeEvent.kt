/*
 * Records one property change on an ObservableModel and reverses or reapplies it by reading the
 * property through reflection and mutating the JavaFX Property or ObservableList that it returns.
 * More per-model property values can be attached with addExtraData. Undo and redo each apply the
 * main value first and then replay those values, taking the second-to-last or the last entry.
 */
package app.oscar.editor.database.undo

import javafx.beans.property.Property
import javafx.collections.ObservableList
import kotlin.reflect.KProperty1

class ChangeEvent<out T> (val obj: ObservableModel<*>, val prop: KProperty1<*, *>, val oldVal: T, val newVal: T) {
    val timeStamp: Long = System.currentTimeMillis()
    val objectStack: MutableList<ObservableModel<*>> = mutableListOf()

    private val extraData:  MutableMap<ObservableModel<*>, MutableMap<KProperty1<*, *>,  List<Any?>>> = mutableMapOf()

    fun undo(){
        changeValue(newVal, oldVal)
        changeExtraData(false)
    }
    fun redo(){
        changeValue(oldVal, newVal)
        changeExtraData(true)
    }

    fun addExtraData( obj:ObservableModel<*>, prop: KProperty1<*, *>, values: List<Any?> ){
        if (extraData[obj] == null) extraData[obj] = mutableMapOf<KProperty1<*, *>, List<Any?>>()
        // Repeats in a row are dropped, so [a, a] becomes [a] and both undo and redo then apply a;
        // [x, y, x] stays as it is.
        extraData[obj]?.put(prop, values.filterIndexed { i, value -> i == 0 || value != values[i - 1] })
    }

    private fun changeExtraData(redo: Boolean){
        extraData.forEach { (obj, extraMap) ->
            extraMap.forEach { (prop, values) ->
                val (undoVal, redoVal) = chooseExtraData( obj, prop, values )
                // The getter yields the field object itself, so changes are made in place on it; a
                // field of any other type is left untouched.
                val field = prop.getter.call(obj)
                if( field is Property<*> ) {
                    if (redo ) (field as Property<Any?>).value = redoVal
                    else (field as Property<Any?>).value = undoVal
                } else if(field is ObservableList<*>) {
                    val obsList = field as ObservableList<Any?>
                    val list = when(redo){
                        true -> redoVal as? List<Any?>
                        false -> undoVal as? List<Any?>
                    }
                    // The list is replaced wholesale; a null or non-list value leaves it empty.
                    obsList.clear()
                    list?.forEach { obsList.add(it) }

                }

            }

        }
    }

    /**
     * Example: [a, b, c] gives undo b and redo c; [a] gives a for both; an empty list gives null
     * for both.
     */
    private fun chooseExtraData(obj: ObservableModel<*>, prop: KProperty1<*, *>, values: List<Any?>) : Pair<Any?,Any?>{
        var undoVal: Any? = null
        var redoVal: Any? = null
        when(values.size > 1) {
                true -> { // Any model has undo and a redo action
                    redoVal = values.lastOrNull()
                    val undoValue = values.dropLast(1)
                    undoVal = undoValue.lastOrNull()
                }
                false -> { //One Model only redo action
                    redoVal = values.lastOrNull()
                    undoVal = redoVal
                }
        }
        return Pair(undoVal,redoVal)
    }

    private fun changeValue(fromVal: Any?, toVal: Any? ){
        val field = prop.getter.call(obj)
        if( field is Property<*> ) {
            (field as Property<Any?>).value = toVal
        } else if(field is ObservableList<*>) {
           // A null target means removal: after an add with oldVal null and newVal x, undo removes
           // x and redo adds x again.
           when(toVal == null ) {
               true -> (field as MutableCollection<Any?>).remove(fromVal)
               false -> (field as ObservableList<Any?>).add(toVal)
           }
        }

    }
}
