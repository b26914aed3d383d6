/*
 * Reflective property reference that returns the object property floatActiveAxisProperty of an
 * OscData receiver.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.OscData
import kotlin.jvm.internal.PropertyReference1Impl

internal object OscDataModelFloatActiveAxis : PropertyReference1Impl(
    OscData::class.java, "floatActiveAxisProperty",
    "getFloatActiveAxisProperty()Ljavafx/beans/property/SimpleObjectProperty;", 0
) {

    /**
     * Any receiver other than OscData fails the cast.
     */
    override fun get(receiver: Any?) = (receiver as OscData).floatActiveAxisProperty

}
