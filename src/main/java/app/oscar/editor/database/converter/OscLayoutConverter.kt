/*
 * Maps an OscLayout to and from a Simple XML element, writing scalar fields as named children and
 * handing each widget and layout-data entry to an inner Persister. Output is always stamped
 * version 2.0. On input, both version paths run the same name-driven loop, so child order does not
 * matter.
 */
package app.oscar.editor.database.converter

import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.database.models.OscLayoutData
import app.oscar.editor.database.models.WidgetData
import java.util.UUID
import org.simpleframework.xml.convert.Converter
import org.simpleframework.xml.convert.Registry
import org.simpleframework.xml.convert.RegistryStrategy
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.stream.InputNode
import org.simpleframework.xml.stream.OutputNode

class OscLayoutConverter:Converter<OscLayout> {

    /**
     * This persister is used only for nested objects; binding the two model classes here sends
     * widgets and layout data through their own converters.
     */
    private val serializer = Persister(RegistryStrategy(Registry().apply {
        bind(WidgetData::class.java, WidgetDataConverter::class.java)
        bind(OscLayoutData::class.java, OscLayoutDataConverter::class.java)
    }))

    override fun write(root: OutputNode, value: OscLayout) {
        root.name = "OscLayout"
        root.setAttribute("version", "2.0")
        root.getChild("layoutName").value = value.layoutName
        root.getChild("layoutSummary").value = value.layoutSummary
        root.getChild("rotation").value = value.rotation.value.toString()
        root.getChild("height").value = value.height.toString()
        root.getChild("width").value = value.width.toString()
        root.getChild("id").value = value.id.toString()
        // Each entry is written as a further child of root, widgets first; their converters set
        // the element names that readLegacy later dispatches on.
        for (widget in value.widgets) {
            serializer.write(widget, root)
        }
        for (layoutData in value.oscLayoutData){
            serializer.write(layoutData, root)
        }
    }

    override fun read(root: InputNode): OscLayout {
        // A missing or unparsable attribute counts as 1.0: "2" parses to 2.0 and takes the v2
        // path, while "2.0.1" gives null and falls back to legacy.
        val version = root.getAttribute("version")?.value?.toDoubleOrNull() ?: 1.0
        return when(version){
            2.0 -> readV2dot0(root)
            else -> readLegacy(root)
        }
    }


    private fun readV2dot0 (root: InputNode):OscLayout{
       return readLegacy(root)
    }

    private fun readLegacy(root: InputNode):OscLayout{
        val data = OscLayout()
        // Each call to root.next yields the following child element and null once none remain, so
        // the loop walks the children in document order.
        var node = root.next
        while (node != null) {
            when (node.name) {
                "layoutName" -> data.layoutName = node.value ?: ""
                "layoutSummary" -> data.layoutSummary = node.value ?: ""
                "rotation" -> data.rotation = OscLayout.ROTATION.byInt(node.value.toInt())
                "height" -> data.height = node.value.toInt()
                "width" -> data.width = node.value.toInt()
                "id" -> data.id = UUID.fromString(node.value)
                "OscLayoutData" -> try {
                    // A malformed layout-data or widget element is printed and skipped, whereas
                    // non-numeric rotation, height or width, or a bad id, throws out of read.
                    data.oscLayoutData.add(serializer.read(OscLayoutData::class.java, node))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // any other element is a widget whose element name gives its type
                else -> try {
                    val widget = serializer.read(WidgetData::class.java, node)
                    widget.type = WidgetData.TYPE.byString(node.name)
                    data.widgets.add(widget)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            node = root.next
        }
        return data
    }

}
