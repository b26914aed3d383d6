/*
 * Singleton property reference to WidgetData's yProperty, a SimpleDoubleProperty according to its
 * getter signature.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.WidgetData

import kotlin.jvm.internal.PropertyReference1Impl

internal object WidgetDataModelY : PropertyReference1Impl(
    WidgetData::class.java,
    "yProperty",
    "getYProperty()Ljavafx/beans/property/SimpleDoubleProperty;",
    0
) {
    /**
     * The cast is unchecked, so a null or non-WidgetData receiver throws.
     */
    override fun get(receiver: Any?): Any {
        return (receiver as WidgetData).yProperty
    }
}
