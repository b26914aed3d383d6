/*
 * Loads a list of third-party dependencies from a bundled JSON resource and shows it as a
 * read-only, two-column table. Each cell is a hyperlink that opens the module's or license's URL
 * through host services. The `licenses` field is read and decoded before the init block runs,
 * because it is declared above it, so the table builder already has the parsed list.
 */
package app.oscar.editor.views

import java.util.ResourceBundle
import javafx.collections.FXCollections
import javafx.scene.control.Hyperlink
import javafx.scene.control.TableView
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import tornadofx.View
import tornadofx.get
import tornadofx.readonlyColumn
import tornadofx.rowItem
import tornadofx.tableview

class ThirdPartyView : View() {

    override val root: TableView<License>

    /**
     * Lenient mode lets the index file contain loosely formatted JSON, such as unquoted keys or
     * string values.
     */
    private val json = Json { isLenient = true }

    /**
     * Reads the whole stream and closes it, then decodes the bytes as UTF-8 text before parsing.
     */
    private val licenses = javaClass.getResourceAsStream("/licenses/index.json")
            .use { it.readAllBytes() }
            .toString(Charsets.UTF_8).let { json.decodeFromString<Licenses>(it) }

    init {
        root = tableview(FXCollections.observableArrayList(licenses.dependencies)) {

            val resources: ResourceBundle = ResourceBundle.getBundle("Messages")
            title = resources["thirdparty.title"]

            columnResizePolicy = TableView.CONSTRAINED_RESIZE_POLICY
            // With no selection model, clicking a row does not select it.
            selectionModel = null

            readonlyColumn(resources["thirdparty.software"], License::moduleName) {
                isReorderable = false
                isSortable = false
                cellFormat {
                    val moduleName = rowItem.moduleName
                    val moduleVersion = rowItem.moduleVersion
                    graphic = Hyperlink(String.format(resources["thirdparty.software.cell"], moduleName, moduleVersion)).apply {
                        setOnAction {
                            // A link without a `moduleUrl` does nothing when clicked.
                            rowItem.moduleUrl?.let { url -> hostServices.showDocument(url) }
                        }
                    }
                }
            }
            readonlyColumn(resources["thirdparty.license"], License::moduleLicense) {
                isReorderable = false
                isSortable = false
                cellFormat {
                    graphic = Hyperlink(rowItem.moduleLicense).apply {
                        setOnAction {
                            rowItem.moduleLicenseUrl?.let { url -> hostServices.showDocument(url) }
                        }
                    }
                }
            }
        }
    }

    /**
     * If the `dependencies` key is absent, the list is empty and the table shows no rows.
     */
    @Serializable
    private class Licenses(val dependencies: List<License> = emptyList())

    /**
     * Only `moduleName` is required; the other keys may be missing and then decode as null.
     */
    @Serializable
    data class License(val moduleName: String,
                       val moduleUrl: String? = null,
                       val moduleVersion: String? = null,
                       val moduleLicense: String? = null,
                       val moduleLicenseUrl: String? = null)
}
