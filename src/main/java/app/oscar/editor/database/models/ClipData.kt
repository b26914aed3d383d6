/*
 * Pairs a widget list with optional oscData and oscLayoutData, defaulting to empty and null.
 */
package app.oscar.editor.database.models

import org.simpleframework.xml.Root

@Root
data class ClipData(
    val widgets: List<WidgetData> = emptyList(),
    val oscData: OscData? = null,
    val oscLayoutData: OscLayoutData? = null,
)
