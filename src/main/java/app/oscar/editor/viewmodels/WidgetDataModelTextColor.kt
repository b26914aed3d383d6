/*
 * Singleton property reference to WidgetData's textColorProperty, a SimpleObjectProperty according
 * to the getter signature it passes up.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.WidgetData

import kotlin.jvm.internal.PropertyReference1Impl

internal object WidgetDataModelTextColor : PropertyReference1Impl(
    WidgetData::class.java,
    "textColorProperty",
    "getTextColorProperty()Ljavafx/beans/property/SimpleObjectProperty;",
    0
) {
    /**
     * The cast is unchecked, so a null or non-WidgetData receiver throws.
     */
    override fun get(receiver: Any?): Any {
        return (receiver as WidgetData).textColorProperty
    }
}
