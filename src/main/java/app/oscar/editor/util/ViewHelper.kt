/*
 * Builds the About window. A centered box holds a label showing the license type, the credits text
 * and a link to third-party notices. This box is passed to AboutStageBuilder along with the app
 * icon, strings from the Messages bundle, and the version and build date read from
 * build.properties. The link hides the About window before opening the third-party view as a modal
 * at 800 by 500.
 */
package app.oscar.editor.util

import app.oscar.editor.database.LicenseManager
import app.oscar.editor.views.ThirdPartyView
import de.jangassen.dialogs.about.AboutStageBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Properties
import java.util.ResourceBundle
import javafx.event.EventHandler
import javafx.geometry.Pos
import javafx.scene.control.Hyperlink
import javafx.scene.control.Label
import javafx.scene.image.Image
import javafx.scene.layout.Border
import javafx.scene.layout.VBox
import javafx.scene.text.Font
import javafx.scene.text.Text
import javafx.scene.text.TextAlignment
import javafx.scene.text.TextFlow
import javafx.stage.Stage
import tornadofx.add
import tornadofx.get
import tornadofx.stringBinding

object ViewHelper {

    fun getAboutStage(licenseManager: LicenseManager) : Stage {
        // The icon stream is closed as soon as Image has read it.
        val img = this.javaClass.getResourceAsStream("/images/ic_appicon.png").use { Image(it) }
        val messages = ResourceBundle.getBundle("Messages")
        val vbox = VBox()
        vbox.alignment = Pos.CENTER

        val creditsView = TextFlow()
        creditsView.border = Border.EMPTY
        creditsView.textAlignment = TextAlignment.CENTER
        creditsView.children.addAll(
                Text(messages["about.text"]))

        val thirdPartyLib = Hyperlink(messages["about.thirdparty"])
        thirdPartyLib.border = Border.EMPTY
        thirdPartyLib.font = Font.font(10.0)
        // The About window is found through the box's scene, so the link only works once the box
        // is shown. The modal stage is nullable, hence the safe calls.
        thirdPartyLib.onAction = EventHandler {
            val scene = vbox.scene
            scene.window.hide()
            val stage = ThirdPartyView().openModal()
            stage?.width = 800.0
            stage?.height = 500.0
            stage?.centerOnScreen()
        }
        val label = Label()
        // The label follows every change of the license type and shows its translation, or no text
        // while the type is null.
        label.textProperty().bind(licenseManager.licenseType.stringBinding { it?.translation })
        vbox.add(label)
        vbox.add(creditsView)
        vbox.add(thirdPartyLib)

        val props = Properties()
        this.javaClass.getResourceAsStream("/build.properties").use { props.load(it) }

        // build date is stored as epoch milliseconds
        val buildDate = Date(props["date"].toString().toLong())
        val format = SimpleDateFormat()
        // The pattern uses the default locale's pattern letters. With the standard letters, a
        // build on 5 March 2021 shows as 05.03.2021.
        format.applyLocalizedPattern("dd.MM.yyyy")
        // The version message is filled with the version property first and the formatted build
        // date second.
        return AboutStageBuilder.start(messages["app.name"])
                .withAppName(messages["app.name"])
                .withTitle(messages["about.title"])
                .withCopyright(messages["about.copyright"])
                .withNode(vbox)
                .withVersionString(String.format(messages["about.version"], props["version"], format.format(buildDate)))
                .withImage(img)
                .build()
    }

}
