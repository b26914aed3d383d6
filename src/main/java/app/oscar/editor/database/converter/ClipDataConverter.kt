/*
 * Converts a ClipData to and from XML with the Simple XML framework, writing each widget and then
 * the optional OSC data and OSC layout data as sibling elements under the root node. A private
 * Persister with a registry strategy hands each model type to its own converter. Reading walks the
 * child elements in order and sorts them by element name, treating every name it does not
 * recognise as a widget.
 */
package app.oscar.editor.database.converter

import app.oscar.editor.database.models.ClipData
import app.oscar.editor.database.models.OscData
import app.oscar.editor.database.models.OscLayoutData
import app.oscar.editor.database.models.WidgetData

import org.simpleframework.xml.Serializer
import org.simpleframework.xml.convert.Converter
import org.simpleframework.xml.convert.Registry
import org.simpleframework.xml.convert.RegistryStrategy
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.stream.InputNode
import org.simpleframework.xml.stream.OutputNode

class ClipDataConverter : Converter<ClipData> {
  private val serializer: Serializer

  init {
    val reg = Registry()
    val str = RegistryStrategy(reg)
    serializer = Persister(str)

    // The strategy keeps a reference to reg, so bindings added after the Persister is built still
    // apply to later reads and writes.
    reg.bind(WidgetData::class.java, WidgetDataConverter::class.java)
    reg.bind(OscData       ::class.java, OscDataConverter      ::class.java)
    reg.bind(OscLayoutData ::class.java, OscLayoutDataConverter::class.java)
  }

  override fun write(root: OutputNode, value: ClipData) {
    value.widgets.forEach      { serializer.write(it, root) }
    // A null value writes no element, so read finds none and firstOrNull gives back null.
    value.oscData      ?.let   { serializer.write(it, root) }
    value.oscLayoutData?.let   { serializer.write(it, root) }
  }

  override fun read(root: InputNode): ClipData {
    val widgets        = mutableListOf<WidgetData>   ()
    val oscDatas       = mutableListOf<OscData>      ()
    val oscLayoutDatas = mutableListOf<OscLayoutData>()

    while (true) {
      // root.next returns null once no child elements remain, which ends the loop.
      val node = root.next ?: break

      when (node.name) {
        "OscData"       -> oscDatas      .add(serializer.read(OscData      ::class.java, node))
        "OscLayoutData" -> oscLayoutDatas.add(serializer.read(OscLayoutData::class.java, node))

        // Any other element is a widget whose type is given by the element name
        else -> {
          val widget = serializer.read(WidgetData::class.java, node)
          // The widget's type is restored from the element name rather than read from the
          // element's own content.
          val type   = WidgetData.TYPE   .byString(node.name)

          widget.type = type

          widgets.add(widget)
        }
      }
    }

    // If several OscData or OscLayoutData elements appear, only the first of each is kept.
    return ClipData(widgets, oscDatas.firstOrNull(), oscLayoutDatas.firstOrNull())
  }
}
