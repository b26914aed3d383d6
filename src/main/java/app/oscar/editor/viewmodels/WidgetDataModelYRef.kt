/*
 * Singleton property reference to WidgetData's yRefProperty, a SimpleDoubleProperty according to
 * the getter signature it passes up.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.WidgetData

import kotlin.jvm.internal.PropertyReference1Impl

internal object WidgetDataModelYRef : PropertyReference1Impl(
    WidgetData::class.java,
    "yRefProperty",
    "getYRefProperty()Ljavafx/beans/property/SimpleDoubleProperty;",
    0
) {
    /**
     * The cast is unchecked, so a null or non-WidgetData receiver throws.
     */
    override fun get(receiver: Any?): Any {
        return (receiver as WidgetData).yRefProperty
    }
}
