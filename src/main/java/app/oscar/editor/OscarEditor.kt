/*
 * Starts the JavaFX app through TornadoFX with MainView as the first view and Style as the
 * stylesheet. The init block registers the shared settings, OSC, license and undo objects in the
 * app scope before start runs. start binds the window title to the license tier, sets the icons,
 * adds a global menu bar on macOS and restores the window geometry, which stop saves back to the
 * user preferences root.
 */
package app.oscar.editor

import app.oscar.editor.database.FULLSCREEN
import app.oscar.editor.database.LicenseManager
import app.oscar.editor.database.SCREEN_HEIGHT
import app.oscar.editor.database.SCREEN_WIDTH
import app.oscar.editor.database.SCREEN_X
import app.oscar.editor.database.SCREEN_Y
import app.oscar.editor.database.models.OscLayout
import app.oscar.editor.database.undo.UndoManager
import app.oscar.editor.network.OscManager
import app.oscar.editor.style.Style
import app.oscar.editor.util.ViewHelper
import app.oscar.editor.viewmodels.SettingsModel
import app.oscar.editor.views.MainView
import app.oscar.editor.views.MenuView

import de.jangassen.MenuToolkit
import de.jangassen.model.AppearanceMode

import java.awt.Taskbar
import java.util.Properties
import java.util.ResourceBundle
import java.util.prefs.Preferences

import javafx.embed.swing.SwingFXUtils
import javafx.scene.control.Menu
import javafx.scene.control.MenuBar
import javafx.scene.control.MenuItem
import javafx.scene.control.SeparatorMenuItem
import javafx.scene.image.Image
import javafx.stage.Stage

import tornadofx.App
import tornadofx.FX
import tornadofx.find
import tornadofx.get
import tornadofx.reloadStylesheetsOnFocus
import tornadofx.set
import tornadofx.stringBinding

class OscarEditor: App(MainView::class, Style::class) {

    override fun start(stage: Stage) {
        super.start(stage)
        val messages = ResourceBundle.getBundle("Messages")

        val props = Properties()
        javaClass.getResourceAsStream("/build.properties").use { props.load(it) }

        val lm = find<LicenseManager>()
        // The title is recomputed whenever licenseType changes. PRO selects the main.title.pro
        // pattern and any other tier selects main.title; the pattern is filled with the build
        // version, the licensed email (or an empty string) and the tier label.
        stage.titleProperty().bind(lm.licenseType.stringBinding {
            String.format(messages[
                if(lm.licenseType.value == LicenseManager.LICENSE.PRO) "main.title.pro" else "main.title"
            ], props["version"], lm.licenseUser ?: "", it?.translation )
        })

        val img: Image = javaClass.getResourceAsStream("/images/ic_appicon.png").use { Image(it) }
        // The AWT taskbar icon is set only where the platform supports it, while stage.icons below
        // covers the window itself.
        if(Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE)) {
            val taskbar = Taskbar.getTaskbar()
            taskbar.setIconImage(SwingFXUtils.fromFXImage(img, null))
        }

        stage.icons += img

        val osName = System.getProperty("os.name")
        // Only macOS gets a screen-level menu bar. The application menu comes first, and the menus
        // of a new MenuView are added after it.
        if (osName.contains("Mac")) {
            val tk = MenuToolkit.toolkit()
            // This is the menu that appears in the menu bar at
            // the top of the screen, without a parent window.
            val bar = MenuBar()
            val menu = Menu().apply {
                items.addAll(
                    tk.createAboutMenuItem(
                        messages["app.name"], ViewHelper.getAboutStage(lm)
                    ),
                    SeparatorMenuItem(),
                    tk.createHideMenuItem(messages["app.name"]),
                    tk.createHideOthersMenuItem(),
                    SeparatorMenuItem(),
                    tk.createQuitMenuItem(messages["app.name"])
                )
            }
            bar.menus += menu
            bar.menus += MenuView().root.menus

            tk.setAppearanceMode(AppearanceMode.AUTO);
            tk.setGlobalMenuBar(bar);
        }

        // If nothing has been saved yet, the window opens maximized at the top-left corner.
        stage.x = Preferences.userRoot().getDouble(SCREEN_X, 0.0)
        stage.y = Preferences.userRoot().getDouble(SCREEN_Y, 0.0)
        stage.isMaximized = Preferences.userRoot().getBoolean(FULLSCREEN, true)
        // The stored width and height (1280 by 720 if none are stored) are applied only to a
        // window that is not maximized.
        if(!stage.isMaximized) {
            stage.width = Preferences.userRoot().getDouble(SCREEN_WIDTH, 1280.0)
            stage.height = Preferences.userRoot().getDouble(SCREEN_HEIGHT, 720.0)
        }
    }

    /**
     * Saves the geometry under the same keys that start reads. Width and height are saved even
     * when the window is maximized.
     */
    override fun stop() {
        Preferences.userRoot().putDouble(SCREEN_X, FX.primaryStage.x)
        Preferences.userRoot().putDouble(SCREEN_Y, FX.primaryStage.y)
        Preferences.userRoot().putBoolean(FULLSCREEN, FX.primaryStage.isMaximized)
        Preferences.userRoot().putDouble(SCREEN_WIDTH, FX.primaryStage.width)
        Preferences.userRoot().putDouble(SCREEN_HEIGHT, FX.primaryStage.height)
    }

    /**
     * This block runs at construction, before start, so find<LicenseManager>() in start gets the
     * instance registered here.
     */
    init {
        // Global Settings
        scope.set(SettingsModel())
        scope.set(OscManager())
        scope.set(LicenseManager())
        scope.set(UndoManager<OscLayout>())

        reloadStylesheetsOnFocus()
    }
}
