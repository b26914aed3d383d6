/*
 * Stores a member reference that reads oscData from any WidgetData instance passed to it.
 */
package app.oscar.editor.viewmodels

import app.oscar.editor.database.models.WidgetData

private val WidgetDataModelOscData = WidgetData::oscData
