/*
 * Builds an OscArgument from a legacy XML element by reading its children one at a time and
 * mapping each tag name onto a property. Type tags only pick the type. Value tags are parsed by
 * their own suffix, so a value's Kotlin type follows its tag rather than the type tag. Nested axis
 * blocks go to two private Persisters whose registries route them to AxesActiveConverter and
 * AxesScalingConverter.
 */
package app.oscar.editor.database.legacy

import app.oscar.editor.database.legacy.OscArgument.TYPE
import org.simpleframework.xml.Serializer
import org.simpleframework.xml.convert.Converter
import org.simpleframework.xml.convert.Registry
import org.simpleframework.xml.convert.RegistryStrategy
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.stream.InputNode
import org.simpleframework.xml.stream.OutputNode

class OscArgumentConverter : Converter<OscArgument> {

    private val activeSerializer: Serializer
    private val scalingSerializer: Serializer

    /**
     * Both expressions give the same raw HashMap class because generics are erased. One registry
     * could bind only one converter to that class, so each map type gets its own registry and
     * serializer.
     */
    private val axesActiveMapType = HashMap<Int, Boolean>().javaClass
    private val axesScalingMapType = HashMap<Int, Int>().javaClass

    init {
        val aReg = Registry()
        val aStr = RegistryStrategy(aReg)
        activeSerializer = Persister(aStr)
        aReg.bind(axesActiveMapType, AxesActiveConverter::class.java)

        val sReg = Registry()
        val sStr = RegistryStrategy(sReg)
        scalingSerializer = Persister(sStr)
        sReg.bind(axesScalingMapType, AxesScalingConverter::class.java)
    }

    override fun write(root: OutputNode, data: OscArgument) {}

    override fun read(root: InputNode): OscArgument {
        // Starts from OscArgument defaults, so any tag absent from the input leaves the matching
        // default in place.
        val data: OscArgument = OscArgument()
        while (true) {
            // Children may come in any order, and a later tag for the same field overwrites an
            // earlier one. Unknown tags are skipped, and a numeric tag whose text does not parse
            // throws NumberFormatException.
            val node = root.next ?: break
            when (node.name) {
                "valueOfFloat", "valueOFloat" -> data.type = TYPE.Float
                "valueOfString"-> data.type = TYPE.String
                "valueOfInteger" -> data.type = TYPE.Integer

                // legacy max* tags fill def, def* tags fill max
                "maxOfFloat", "maxOFloat", "maxOfloat" -> data.def = node.value.toFloat()
                "maxOfInteger" -> data.def = node.value.toInt()
                "maxOfString" -> data.def = node.value

                "refOfFloat", "refOFloat" -> data.ref = node.value.toFloat()
                "refOfInteger" -> data.ref = node.value.toInt()
                "refOfString" -> data.ref = node.value.toString()



                "defOfFloat", "defOFloat", "defOfloat" -> data.max = node.value.toFloat()
                "defOfInteger" -> data.max = node.value.toInt()
                "defOfString" -> data.max = node.value

                "minOfFloat", "minOFloat" -> data.min = node.value.toFloat()
                "minOfInteger" -> data.min = node.value.toInt()
                "minOfString" -> data.min = node.value.toString()

                "isListening" -> data.isListening = node.value?.toBoolean() ?: true
                "displayOnWidget" -> data.isDisplay = node.value?.toBoolean() ?: true

                "activeAxes" -> {
                    // Axis 1 feeds x and axis 2 feeds y, and a missing axis counts as active, so
                    // yActive becomes true here even though its property default is false.
                    val map = activeSerializer.read(axesActiveMapType, node)
                    data.xActive = map.getOrDefault(1, true)
                    data.yActive = map.getOrDefault(2, true)
                }
                "scalingAxes" -> {
                    val map = scalingSerializer.read(axesScalingMapType, node)
                    // For example, a block listing only axis 1 with function 5 gives xScaling 5
                    // and yScaling 3.
                    data.xScaling = map.getOrDefault(1, 3)
                    data.yScaling = map.getOrDefault(2, 3)
                }
                else -> node.skip()
            }
        }
        return data
    }
}
