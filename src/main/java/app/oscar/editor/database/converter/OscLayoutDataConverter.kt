/*
 * Converts one OscLayoutData to and from its XML element, with one child per field, booleans as
 * true/false text and the type enum as its int value. Reading treats every version the same and
 * fills a default-constructed OscLayoutData, so missing children keep their defaults.
 */
package app.oscar.editor.database.converter

import app.oscar.editor.database.models.OscLayoutData
import org.simpleframework.xml.convert.Converter
import org.simpleframework.xml.stream.InputNode
import org.simpleframework.xml.stream.OutputNode

class OscLayoutDataConverter : Converter<OscLayoutData> {


    override fun write(root: OutputNode, value: OscLayoutData) {
        root.name = "OscLayoutData"
        root.setAttribute("version","2.0")
        root.getChild("OSCAddress").value = value.address
        root.getChild("intVal").value = value.intVal.toString()
        root.getChild("intActive").value = value.intActive.toString()
        root.getChild("floatVal").value = value.floatVal.toString()
        root.getChild("floatActive").value = value.floatActive.toString()
        root.getChild("stringVal").value = value.stringVal
        root.getChild("stringActive").value = value.stringActive.toString()
        root.getChild("type").value = value.type.value.toString()
        root.getChild("typeTime").value = value.typeTime.toString()

    }

    override fun read(root: InputNode): OscLayoutData {
        val version = root.getAttribute("version")?.value?.toDoubleOrNull() ?: 1.0
        // Both branches call readV2dot0, so a 1.0 or absent version attribute is read with the
        // same field names.
        return when(version){
            2.0 -> readV2dot0(root)
            else -> readV2dot0(root)
        }
    }


    private fun readV2dot0 (root: InputNode): OscLayoutData {
        val data = OscLayoutData()
        var node = root.next
        while (node != null){
            // Unknown element names fall through without effect. Any text other than true, in any
            // letter case, reads as false. A non-numeric intVal, floatVal, type or typeTime
            // throws, and OscLayoutConverter then prints the error and drops the whole entry.
            when(node.name){
                "OSCAddress" -> data.address = node.value
                "intVal" -> data.intVal = node.value.toInt()
                "intActive" -> data.intActive = node.value.toBoolean()
                "floatVal" -> data.floatVal = node.value.toFloat()
                "floatActive" -> data.floatActive = node.value.toBoolean()
                "stringVal" -> data.stringVal = node.value ?: ""
                "stringActive" -> data.stringActive = node.value.toBoolean()
                "type" -> data.type = OscLayoutData.TYPE.byInt(node.value.toInt())
                "typeTime" -> data.typeTime = node.value.toInt()
            }
            node = root.next
        }
        return data
    }

}
