/*
 * Property reference object whose get returns the typeProperty SimpleObjectProperty of any given
 * OscLayoutData.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayoutData

object TypePropertyRef : kotlin.jvm.internal.PropertyReference1Impl(app.oscar.editor.database.models.OscLayoutData::class.java, "typeProperty", "getTypeProperty()Ljavafx/beans/property/SimpleObjectProperty;", 0) {

    override fun get(receiver: Any?): Any? {
        // The cast throws on null or on a receiver of another class.
        return (receiver as OscLayoutData).typeProperty
    }
}
