/*
 * Reference to OscLayoutData's typeTimeProperty, resolving any OscLayoutData receiver to its
 * SimpleIntegerProperty through the overridden get.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscLayoutData

object TypeTimePropertyRef :
    kotlin.jvm.internal.PropertyReference1Impl(app.oscar.editor.database.models.OscLayoutData::class.java, "typeTimeProperty", "getTypeTimeProperty()Ljavafx/beans/property/SimpleIntegerProperty;", 0) {

    override fun get(receiver: Any?): Any? {
        // The unchecked cast throws on null or on any other receiver type.
        return (receiver as OscLayoutData).typeTimeProperty
    }
}
