/*
 * Reflective read-only property reference to OscLayoutData's stringValProperty; its getter hands
 * back the receiver's SimpleStringProperty, named by the JVM signature string.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayoutData

object StringValPropertyRef : kotlin.jvm.internal.PropertyReference1Impl(app.oscar.editor.database.models.OscLayoutData::class.java, "stringValProperty", "getStringValProperty()Ljavafx/beans/property/SimpleStringProperty;", 0) {

    override fun get(receiver: Any?): Any? {
        // A null receiver, or one that is not an OscLayoutData, fails this cast with an exception.
        return (receiver as OscLayoutData).stringValProperty
    }
}
