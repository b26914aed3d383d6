/*
 * Property reference whose get casts the receiver to OscLayout and returns its idProperty; other
 * receivers throw ClassCastException.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayout
import kotlin.jvm.internal.PropertyReference1Impl

private object IdPropertyGetter : PropertyReference1Impl(OscLayout::class.java, "idProperty", "getIdProperty()Ljavafx/beans/property/SimpleObjectProperty;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as OscLayout).idProperty
}
