/*
 * Stores a member reference that reads edgeProperty from any WidgetData instance passed to it.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.WidgetData

private val WidgetDataModelEdgeProperty = WidgetData::edgeProperty
