/*
 * Converts OscData to and from one Simple XML element. write always emits the "2.0" layout, with a
 * version attribute and one child per typed field. read picks a reader from that attribute: 2.0
 * goes to readV2dot0, which matches children by name, and every other value goes to readLegacy.
 * readLegacy deserializes repeated OSCArgument children through the inner serializer and copies
 * the first argument of each type into the typed fields.
 */
package app.oscar.editor.database.converter

import app.oscar.editor.database.legacy.OscArgument
import app.oscar.editor.database.legacy.OscArgumentConverter
import app.oscar.editor.database.models.OscData
import org.simpleframework.xml.Serializer
import org.simpleframework.xml.convert.Converter
import org.simpleframework.xml.convert.Registry
import org.simpleframework.xml.convert.RegistryStrategy
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.stream.InputNode
import org.simpleframework.xml.stream.OutputNode

class OscDataConverter : Converter<OscData> {
    /**
     * Built once per converter and used only by readLegacy, so each OSCArgument child is read
     * through OscArgumentConverter.
     */
    private val serializer: Serializer
    init {
        val reg = Registry()
        val str = RegistryStrategy(reg)
        serializer = Persister(str)
        // Binding after the Persister is built still takes effect, because the strategy holds this
        // same Registry object.
        reg.bind(OscArgument::class.java, OscArgumentConverter::class.java)
    }

    override fun write(root: OutputNode, value: OscData) {
        root.name = "OscData"
        root.setAttribute("version", "2.0")
        // Children are written in a fixed order, but readV2dot0 matches them by name, so the order
        // does not matter when reading.
        root.getChild("OSCAddress").value = value.address

        root.getChild("intDef").value = value.intDef.toString()
        root.getChild("intMax").value = value.intMax.toString()
        root.getChild("intMin").value = value.intMin.toString()
        root.getChild("intIsListening").value = value.intIsListening.toString()
        root.getChild("intIsDisplay").value = value.intIsDisplay.toString()
        // Enums are stored as their integer value, and the readers map that back through byInt.
        root.getChild("intActiveAxis").value = value.intActiveAxis.value.toString()
        root.getChild("intScaling").value = value.intScaling.value.toString()

        root.getChild("floatDef").value = value.floatDef.toString()
        root.getChild("floatMax").value = value.floatMax.toString()
        root.getChild("floatMin").value = value.floatMin.toString()
        root.getChild("floatIsListening").value = value.floatIsListening.toString()
        root.getChild("floatIsDisplay").value = value.floatIsDisplay.toString()
        root.getChild("floatActiveAxis").value = value.floatActiveAxis.value.toString()
        root.getChild("floatScaling").value = value.floatScaling.value.toString()

        // String fields are written as they are. No scaling child exists for strings, and
        // readV2dot0 reads none.
        root.getChild("stringDef").value = value.stringDef
        root.getChild("stringMax").value = value.stringMax
        root.getChild("stringMin").value = value.stringMin
        root.getChild("stringIsListening").value = value.stringIsListening.toString()
        root.getChild("stringIsDisplay").value = value.stringIsDisplay.toString()
        root.getChild("stringActiveAxis").value = value.stringActiveAxis.value.toString()
    }

    override fun read(root: InputNode): OscData {
        // A missing attribute or a non-numeric value counts as 1.0. "2" parses to 2.0 and takes
        // the v2 branch; "2.1" falls to else.
        val version = root.getAttribute("version")?.value?.toDoubleOrNull() ?: 1.0
        return when (version) {
            // default old format
            1.0 -> {
                readLegacy(root)
            }
            // current format
            2.0 -> {
                readV2dot0(root)
            }
            else -> {
                // Unknown versions are read as the legacy layout rather than rejected.
                readLegacy(root)
            }
        }
    }

    /**
     * reader for the legacy format made of OSCArgument entries
     */
    private fun readLegacy(root: InputNode): OscData {
        val result = OscData()
        // OSCAddress is taken as the first named child, before the argument loop starts.
        result.address = root.getNext("OSCAddress").value
        val arguments = mutableListOf<OscArgument>()
        // getNext with a name returns the next child of that name, or null once none are left,
        // which ends the loop.
        var node: InputNode? = root.getNext("OSCArgument");
        while (node != null) {
            // A malformed argument is logged and skipped, and the remaining arguments are still
            // read.
            try {
                val value = serializer.read(OscArgument::class.java, node)
                arguments.add(value);
            } catch (e: Exception) {
                e.printStackTrace();
            }
            node = root.getNext("OSCArgument")
        }
        // Only the first argument of each type fills the typed fields. args still keeps every
        // parsed argument.
        arguments.firstOrNull {it.type == OscArgument.TYPE.Float}?.let {
            // max, min and def go through their string form before parsing, so a stored 3 becomes
            // "3" and then 3.0f.
            result.floatMax =  it.max.toString().toFloat()
            result.floatMin =  it.min.toString().toFloat()
            result.floatDef =  it.def.toString().toFloat()
            result.floatIsDisplay = it.isDisplay
            result.floatIsListening = it.isListening
            // xActive wins over yActive: both set gives 1, only yActive gives 2, and neither gives
            // 0.
            result.floatActiveAxis = OscData.AXIS.byInt(if (it.xActive) 1 else if (it.yActive) 2 else 0)
            // yScaling is used only when the mapped axis is AXIS.Y. Any other axis, including
            // none, uses xScaling.
            result.floatScaling = OscData.SCALING.byInt(if (result.floatActiveAxis == OscData.AXIS.Y) it.yScaling else it.xScaling)
        }
        arguments.firstOrNull {it.type == OscArgument.TYPE.Integer}?.let {
            result.intMax =  it.max.toString().toInt()
            result.intMin =  it.min.toString().toInt()
            result.intDef =  it.def.toString().toInt()
            result.intIsDisplay = it.isDisplay
            result.intIsListening = it.isListening
            result.intActiveAxis = OscData.AXIS.byInt(if (it.xActive) 1 else if (it.yActive) 2 else 0)
            result.intScaling = OscData.SCALING.byInt(if (result.intActiveAxis == OscData.AXIS.Y) it.yScaling else it.xScaling)
        }
        arguments.firstOrNull {it.type == OscArgument.TYPE.String}?.let {
            result.stringMax =  it.max.toString()
            result.stringMin =  it.min.toString()
            result.stringDef =  it.def.toString()
            result.stringIsDisplay = it.isDisplay
            result.stringIsListening = it.isListening
            result.stringActiveAxis = OscData.AXIS.byInt(if (it.xActive) 1 else if (it.yActive) 2 else 0)
        }
        // args keeps every parsed argument, including later ones of the same type that were
        // ignored above.
        result.args.addAll(arguments);
        return result;
    }

    private fun readV2dot0(root: InputNode): OscData {
        val result = OscData()
        // Walks every child until next returns null. A repeated tag overwrites the earlier value.
        while (true) {
            val node = root.next ?: break
            // A child with no name is skipped.
            when (node.name ?: continue) {
                "OSCAddress" -> {
                    result.address = node.value
                }
                "intDef" -> {
                    // A non-numeric value makes toInt throw NumberFormatException, which
                    // propagates out of read. The float fields behave the same way with toFloat.
                    result.intDef = node.value.toInt()
                }
                "intMax" -> {
                    result.intMax = node.value.toInt()
                }
                "intMin" -> {
                    result.intMin = node.value.toInt()
                }
                "intIsListening" -> {
                    // Kotlin's toBoolean is true only for "true", ignoring case. A null or any
                    // other text gives false.
                    result.intIsListening = node.value.toBoolean()
                }
                "intIsDisplay" -> {
                    result.intIsDisplay = node.value.toBoolean()
                }
                "intActiveAxis" -> {
                    result.intActiveAxis = OscData.AXIS.byInt(node.value.toInt())
                }
                "intScaling", "intXScaling" -> {
                    result.intScaling = OscData.SCALING.byInt(node.value.toInt())
                }
                "floatDef" -> {
                    result.floatDef = node.value.toFloat()
                }
                "floatMax" -> {
                    result.floatMax = node.value.toFloat()
                }
                "floatMin" -> {
                    result.floatMin = node.value.toFloat()
                }
                "floatIsListening" -> {
                    result.floatIsListening = node.value.toBoolean()
                }
                "floatIsDisplay" -> {
                    result.floatIsDisplay = node.value.toBoolean()
                }
                "floatActiveAxis" -> {
                    result.floatActiveAxis = OscData.AXIS.byInt(node.value.toInt())
                }
                "floatScaling", "floatXScaling" -> {
                    result.floatScaling = OscData.SCALING.byInt(node.value.toInt())
                }
                "stringDef" -> {
                    // A null value becomes an empty string, so the string fields are never null.
                    result.stringDef = node.value ?: ""
                }
                "stringMax" -> {
                    result.stringMax = node.value ?: ""
                }
                "stringMin" -> {
                    result.stringMin = node.value ?: ""
                }
                "stringIsListening" -> {
                    result.stringIsListening = node.value.toBoolean()
                }
                "stringIsDisplay" -> {
                    result.stringIsDisplay = node.value.toBoolean()
                }
                "stringActiveAxis" -> {
                    result.stringActiveAxis = OscData.AXIS.byInt(node.value.toInt())
                }
                else -> {}
            }
        }
        // Fields with no matching child keep the defaults from OscData().
        return result
    }
}
