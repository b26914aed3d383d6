/*
 * Converts a WidgetData to and from one XML element for the Simple XML framework. write sets a
 * version attribute of 2.0 and a text attribute, then adds nested OscData entries followed by one
 * child element per property. Colours are stored as packed ARGB integers, the font as a text
 * string and the images as Base64 PNG. read uses the version attribute to pick a parser, and the
 * legacy parser also derives xRef and yRef from the OSC arguments. The private helpers come in
 * matching pairs, so a change to one encoding needs the same change in its decoder.
 */
package app.oscar.editor.database.converter

import app.oscar.editor.database.legacy.OscArgument
import app.oscar.editor.database.models.OscData
import app.oscar.editor.database.models.WidgetData
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import javafx.embed.swing.SwingFXUtils
import javafx.scene.image.Image
import javafx.scene.paint.Color
import javafx.scene.text.Font
import javafx.scene.text.FontPosture
import javafx.scene.text.FontWeight
import javax.imageio.ImageIO
import kotlin.math.roundToInt
import org.simpleframework.xml.Serializer
import org.simpleframework.xml.convert.Converter
import org.simpleframework.xml.convert.Registry
import org.simpleframework.xml.convert.RegistryStrategy
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.stream.InputNode
import org.simpleframework.xml.stream.Node
import org.simpleframework.xml.stream.OutputNode

/**
 * Keeps no state about any one widget, so a single instance can handle both write and read.
 */
class WidgetDataConverter : Converter<WidgetData> {

  /**
   * Both write and read use this nested serializer, so every OscData inside a widget goes through
   * OscDataConverter.
   */
  private val serializer: Serializer = Persister(RegistryStrategy(Registry().apply {
    bind(OscData::class.java, OscDataConverter::class.java)
  }))

  override fun write(root: OutputNode, data: WidgetData) {
    root.name = data.type.value
    // read compares against exactly 2.0 to choose readV2dot0, so this string and that check must
    // change together.
    root.setAttribute("version", "2.0")
    root.setAttribute("text", data.text)

    // The OSC entries are written before the property children, and readV2dot0 expects each one as
    // an element named "OscData".
    data.oscData.forEach { serializer.write(it, root) }

    // colorToInt puts alpha in the top byte, so opaque colours come out negative; opaque white is
    // written as -1.
    root.getChild("foreColor").value = "${colorToInt(data.fgColor)}"
    root.getChild("backColor").value = "${colorToInt(data.bgColor)}"
    root.getChild("textColor").value = "${colorToInt(data.textColor)}"
    root.getChild("borderColor").value = "${colorToInt(data.borderColor)}"

    root.getChild("Z").value = "${data.z}"
    // X and Y drop their fraction when written (12.7 becomes 12), while width and height keep it.
    root.getChild("X").value = "${data.x.toInt()}"
    root.getChild("Y").value = "${data.y.toInt()}"
    root.getChild("width").value = "${data.width}"

    root.getChild("height").value = "${data.height}"
    // The border width is truncated the same way, and edge is stored under the name
    // smoothingFactor.
    root.getChild("borderwidth").value = "${data.border.toInt()}"
    root.getChild("smoothingFactor").value = "${data.edge}"
    root.getChild("rotation").value = "${data.rotation}"
    root.getChild("xRef").value = "${data.xRef}"
    root.getChild("yRef").value = "${data.yRef}"
    // Booleans are written as "true" or "false", which toBoolean reads back exactly.
    root.getChild("isTouchable").value = "${data.isTouchable}"
    root.getChild("displayName").value = "${data.displayName}"
    root.getChild("localFeedback").value = "${data.localFeedback}"
    root.getChild("isSliding").value = "${data.isSliding}"
    root.getChild("isRelative").value = "${data.isRelative}"
    root.getChild("contForeImg").value = "${data.contForeImg}"
    root.getChild("font").value = fontToString(data.font)
    // A missing image, or one that fails to encode, is written as " ", and base64toImage turns
    // that back into null.
    root.getChild("backgroundImage").value = imageToBase64(data.bgImage)
    root.getChild("foregroundImage").value = imageToBase64(data.fgImage)
  }

  override fun read(root: InputNode): WidgetData {
    // A missing or non-numeric version counts as 1.0, so it takes the legacy path, and so does any
    // other number such as 2.1.
    val version = root.getAttribute("version")?.value?.toDoubleOrNull() ?: 1.0
    return if (version == 2.0) readV2dot0(root) else readLegacy(root)
  }

  /**
   * Takes children one at a time from root.next until it returns null, and it expects the text
   * attribute to be present. A bad number in any numeric field throws and ends the whole read.
   * Only OscData failures are caught, and they drop just that entry. A boolean is true for "true"
   * in any case and for a null value, and false for any other text.
   */
  private fun readV2dot0(root: InputNode): WidgetData {
    val data = WidgetData()
    data.text = root.getAttribute("text").value

    while (true) {
      val node = root.next ?: break
      when (node.name) {
        "font" -> data.font = stringToFont(node.value)
        "foreColor" -> data.fgColor = nodeToColor(node)
        "textColor" -> data.textColor = nodeToColor(node)
        "foregroundImage" -> data.fgImage = base64toImage(node.value)
        "backColor" -> data.bgColor = nodeToColor(node)
        "backgroundImage" -> data.bgImage = base64toImage(node.value)
        "borderColor" -> data.borderColor = nodeToColor(node)
        "Z" -> data.z = node.value.toInt()
        "X" -> data.x = node.value.toDouble()
        "Y" -> data.y = node.value.toDouble()
        "width" -> data.width = node.value.toDouble()
        "height" -> data.height = node.value.toDouble()
        "borderwidth" -> data.border = node.value.toDouble()
        "smoothingFactor" -> data.edge = node.value.toDouble()
        "rotation" -> data.rotation = node.value.toDouble()
        "xRef" -> data.xRef = node.value.toDouble()
        "yRef" -> data.yRef = node.value.toDouble()
        "isTouchable" -> data.isTouchable = node.value?.toBoolean() ?: true
        "displayName" -> data.displayName = node.value?.toBoolean() ?: true
        "localFeedback" -> data.localFeedback = node.value?.toBoolean() ?: true
        "isSliding" -> data.isSliding = node.value?.toBoolean() ?: true
        "isRelative" -> data.isRelative = node.value?.toBoolean() ?: true
        "contForeImg" -> data.contForeImg = node.value?.toBoolean() ?: true
        "OscData" -> { try {
          data.oscData.add(serializer.read(OscData::class.java, node))
        } catch (e: Exception) {
          // The stack trace is printed, the entry is left out, and reading continues with the next
          // sibling.
          e.printStackTrace()
        } }
        else -> {
          // Skipping an unknown element discards its content, so its children are not returned as
          // later siblings by root.next.
          node.skip()
        }
      }
    }

    return data
  }

  /**
   * Reads the same properties as readV2dot0 except xRef and yRef. OSC entries arrive as OSCMessage
   * elements, and the listed colour, alpha and bundle elements are ignored.
   */
  private fun readLegacy(root: InputNode): WidgetData {
    val data = WidgetData()
    data.text = root.getAttribute("text").value
    while (true) {
      val node = root.next ?: break
      when (node.name) {
        "font" -> data.font = stringToFont(node.value)
        "foreColor" -> data.fgColor = nodeToColor(node)
        "textColor" -> data.textColor = nodeToColor(node)
        "foregroundImage" -> data.fgImage = base64toImage(node.value)
        "backColor" -> data.bgColor = nodeToColor(node)
        "backgroundImage" -> data.bgImage = base64toImage(node.value)
        "borderColor" -> data.borderColor = nodeToColor(node)
        "Z" -> data.z = node.value.toInt()
        "X" -> data.x = node.value.toDouble()
        "Y" -> data.y = node.value.toDouble()
        "width" -> data.width = node.value.toDouble()
        "height" -> data.height = node.value.toDouble()
        "borderwidth" -> data.border = node.value.toDouble()
        "smoothingFactor" -> data.edge = node.value.toDouble()
        "rotation" -> data.rotation = node.value.toDouble()
        "isTouchable" -> data.isTouchable = node.value?.toBoolean() ?: true
        "displayName" -> data.displayName = node.value?.toBoolean() ?: true
        "localFeedback" -> data.localFeedback = node.value?.toBoolean() ?: true
        "isSliding" -> data.isSliding = node.value?.toBoolean() ?: true
        "isRelative" -> data.isRelative = node.value?.toBoolean() ?: true
        "contForeImg" -> data.contForeImg = node.value?.toBoolean() ?: true

        "colors" -> continue
        "OSCBundle" -> continue
        "textAlpha" -> continue
        "borderAlpha" -> continue
        "foreAlpha" -> continue
        "backAlpha" -> continue

        "OSCMessage" -> { try {
          // OSCMessage elements go through the same OscDataConverter as OscData elements in
          // readV2dot0.
          data.oscData.add(serializer.read(OscData::class.java, node))
        } catch (e: Exception) {
          e.printStackTrace()
        } }
        else -> {
          node.skip()
        }
      }
    }

    // Legacy files carry no reference values, so derive them from the OSC arguments
    data.xRef = calculateRefFromOscArguments(data.oscData.flatMap { d -> d.args.filter { it.xActive } })
    // When no argument is active on an axis, that reference value is 0.0.
    data.yRef = calculateRefFromOscArguments(data.oscData.flatMap { d -> d.args.filter { it.yActive } })
    return data
  }

  private fun calculateRefFromOscArguments(args: List<OscArgument>): Double {
    if (args.isEmpty()) return 0.0

    // This is the mean over the active arguments. A numeric argument adds (ref - min) / (max - min),
    // e.g. ref 5, min 0, max 10 adds 0.5, and 0 when min equals max; any other type adds 1 only
    // when ref equals max as text.
    return args.fold(0.0) { acc, arg ->
      acc + when (arg.type) {
        OscArgument.TYPE.Float, OscArgument.TYPE.Integer -> {
          // Scale ref by the range of the argument
          val min = arg.min.toString().toDouble()
          val range = arg.max.toString().toDouble() - min
          if (range == 0.0) 0.0 else (arg.ref.toString().toDouble() - min) / range
        }
        else -> {
          // 1 if ref equals max, otherwise 0
          if (arg.ref.toString() == arg.max) 1.0 else 0.0
        }
      }
    } / args.size
  }

  /**
   * The MIME decoder ignores line breaks and other characters outside the alphabet. A decode
   * error, or an image with zero width or height, gives null.
   */
  private fun base64toImage(b64: String): Image? {
    try {
      val bin = Base64.getMimeDecoder().decode(b64)
      val ba = ByteArrayInputStream(bin)
      return Image(ba).takeIf { it.width > 0 && it.height > 0 }
    } catch (e: Exception) {
      return null
    }
  }

  private fun imageToBase64(img: Image?): String {
    if (img != null) {
      try {
        val bImage = SwingFXUtils.fromFXImage(img, null)
        val baos = ByteArrayOutputStream()
        ImageIO.write(bImage, "png", baos)
        baos.close()
        // The MIME encoder ends each line with CRLF, so removing the carriage returns leaves lines
        // separated by line feeds only.
        return Base64.getMimeEncoder().encodeToString(baos.toByteArray()).replace("\r", "")
      } catch (e: Exception) {
      }
    }

    return " "
  }

  /**
   * The size is written doubled, so a 14.0 font ends in "-28.0"; stringToFont halves it.
   */
  private fun fontToString(font: Font) = "${font.family}-${font.style}-${font.size * 2}"

  private fun stringToFont(string: String): Font {
    // Format is family-style-size, size stored doubled
    val data = string.split("-")
    // A family name that contains '-' splits into more than three parts, so it falls back to the
    // default font. A size that cannot be parsed becomes 28 / 2 = 14. A combined style such as
    // "Bold Italic" names the weight first, the posture last.
    if (data.size == 3) {
      // "Bold Italic" gives weight Bold and posture Italic. "Regular" is not a weight name, so it
      // falls back to NORMAL, and its posture is REGULAR.
      return Font.font(data[0],
        FontWeight.findByName(data[1].removeSuffix(" Italic")) ?: FontWeight.NORMAL,
        FontPosture.findByName(data[1].substringAfterLast(' ')),
        (data[2].toDoubleOrNull() ?: 28.0) / 2)
    }
    return Font.getDefault()
  }

  private fun colorToInt(color: Color): Int {
    // Alpha is shifted without a mask, so alpha 255 sets the sign bit; opaque red packs to
    // 0xFFFF0000, which is -65536.
    val a = (color.opacity * 255).roundToInt() shl 24
    val r = ((color.red * 255).roundToInt() shl 16) and 0x00FF0000
    val g = ((color.green * 255).roundToInt() shl 8) and 0x0000FF00
    val b = (color.blue * 255).roundToInt() and 0x000000FF
    return a or r or g or b
  }

  private fun nodeToColor(node: Node): Color {
    // The text is parsed as a signed decimal. Masking each shifted value with 0xFF keeps every
    // channel between 0 and 255, so -1 decodes to opaque white.
    val clr = node.value.toInt()
    val a: Int = clr shr 24 and 0xFF
    val r: Int = clr shr 16 and 0xFF
    val g: Int = clr shr 8 and 0xFF
    val b: Int = clr and 0xFF
    return Color.color(r / 255.0, g / 255.0, b / 255.0, a / 255.0)
  }
}
