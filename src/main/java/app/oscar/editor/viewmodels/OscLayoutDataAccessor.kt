/*
 * Mutable property reference that reads and replaces the oscLayoutData list on the OscLayout
 * passed as receiver.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.database.models.OscLayoutData
import javafx.collections.ObservableList
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object OscLayoutDataAccessor : MutablePropertyReference1Impl(OscLayout::class.java, "oscLayoutData", "getOscLayoutData()Ljavafx/collections/ObservableList;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as OscLayout).oscLayoutData
  /**
   * Both casts are unchecked here: a non-OscLayout receiver throws ClassCastException, while the
   * list's element type is erased and not checked.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as OscLayout).oscLayoutData = value as ObservableList<OscLayoutData>
  }
}
