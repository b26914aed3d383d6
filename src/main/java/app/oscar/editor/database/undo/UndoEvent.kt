/*
 * Groups one step's changes to an object under a random id and time, with a localized description.
 */
package app.oscar.editor.database.undo

import java.util.Locale
import java.util.ResourceBundle
import java.util.UUID

class UndoEvent<out T>(val obj: T, val changes: List<ChangeEvent<*>>) {
    val id: UUID = java.util.UUID.randomUUID()
    val time = System.currentTimeMillis()

    override fun toString(): String {
       val bundle = ResourceBundle.getBundle("Messages", Locale.getDefault())
        // Zero or several changes both take the multi-change text, with the count.
        return when(val it = changes.singleOrNull()){
            null -> bundle.getString("undo.change.multi").format(changes.size)
            else -> bundle.getString("undo.change.single").format(it.prop.name, it.oldVal, it.newVal)
        }
    }
}
