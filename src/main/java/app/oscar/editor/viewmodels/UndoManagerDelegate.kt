/*
 * Delegated read-only property that resolves an UndoManager for OscLayout with tornadofx find,
 * using the stored scope and params.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.database.undo.UndoManager
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import tornadofx.Component
import tornadofx.Scope
import tornadofx.find

/** Supplies a UndoManager to the [Component]. */
class UndoManagerDelegate(
  private val overrideScope: Scope,
  private val params: Map<*, *>
) : ReadOnlyProperty<Component, Component> {
  /**
   * Looks up again on every read instead of caching; thisRef and property are ignored, and the
   * result is typed only as Component.
   */
  override fun getValue(thisRef: Component, property: KProperty<*>): Component {
    return find<UndoManager<OscLayout>>(overrideScope, params)
  }
}
