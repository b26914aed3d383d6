/*
 * Turns a legacy XML element of axis children, each holding a number and a function code, into a
 * map from axis number to that code.
 */
package app.oscar.editor.database.legacy

import org.simpleframework.xml.convert.Converter
import org.simpleframework.xml.stream.InputNode
import org.simpleframework.xml.stream.OutputNode

class AxesScalingConverter : Converter<HashMap<Int, Int>> {
    override fun write(root: OutputNode, value: HashMap<Int, Int>) {}

    override fun read(root: InputNode): HashMap<Int, Int> {
        val data = HashMap<Int, Int>()
        while (true) {
            // Both values are required, so a missing one throws, and a repeated number keeps the
            // last code read.
            val node = root.next ?: break
            when (node.name) {
                "axis" -> data[node.getNext("number").value!!.toInt()] =
                    node.getNext("function").value!!.toInt()
                else -> node.skip()
            }
        }
        return data
    }
}
