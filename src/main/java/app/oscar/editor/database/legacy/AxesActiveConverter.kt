/*
 * Turns a legacy XML element of axis children, each holding a number and an active flag, into a
 * map from axis number to that flag.
 */
package app.oscar.editor.database.legacy

import org.simpleframework.xml.convert.Converter
import org.simpleframework.xml.stream.InputNode
import org.simpleframework.xml.stream.OutputNode

class AxesActiveConverter : Converter<HashMap<Int, Boolean>> {
    override fun write(root: OutputNode, value: HashMap<Int, Boolean>) {}

    override fun read(root: InputNode): HashMap<Int, Boolean> {
        val data = HashMap<Int, Boolean>()
        while (true) {
            // A missing active value defaults to true, a missing number throws, and a repeated
            // number keeps the last flag read.
            val node = root.next ?: break
            when (node.name) {
                "axis" -> data[node.getNext("number").value!!.toInt()] =
                    node.getNext("active").value?.toBoolean() ?: true
                else -> node.skip()
            }
        }
        return data
    }
}
