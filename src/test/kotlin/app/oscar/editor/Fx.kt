package app.oscar.editor

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javafx.application.Platform
import javafx.scene.text.Font
import javafx.stage.Stage
import kotlin.concurrent.thread
import tornadofx.FX
import tornadofx.launch

/**
 * Starts the whole program as its main() does and hands back its main window once it shows.
 * Call it before anything else in the test class touches JavaFX.
 */
fun launchOscarEditor(): Stage {
    thread(isDaemon = true) { launch<OscarEditor>() }
    val end = System.currentTimeMillis() + 30_000
    while (runCatching { FX.primaryStage.isShowing }.getOrDefault(false) != true) {
        check(System.currentTimeMillis() < end) { "the main window did not show" }
        Thread.sleep(50)
    }
    return FX.primaryStage
}

/** A font of this machine's whose style is bold italic. Call it on the FX thread. */
fun boldItalicFont(size: Double): Font = Font.getFontNames().map { Font(it, size) }.first { it.style == "Bold Italic" }

/**
 * Starts the JavaFX toolkit once for all tests and runs blocks on its thread.
 */
object Fx {
    init {
        // A test that launched the whole program has started the toolkit already.
        try { Platform.startup {} } catch (_: IllegalStateException) { }
        Platform.setImplicitExit(false)
    }

    /** Runs [block] on the FX thread, waits for it and hands back its result or its exception. */
    fun <T> run(block: () -> T): T {
        val result = CompletableFuture<T>()
        Platform.runLater {
            try { result.complete(block()) } catch (e: Throwable) { result.completeExceptionally(e) }
        }
        return try { result.get(30, TimeUnit.SECONDS) } catch (e: java.util.concurrent.ExecutionException) { throw e.cause!! }
    }

    /** Lets the FX thread work off what is queued, e.g. runLater calls and layout passes. */
    fun settle() = run { }

    /** Waits until [condition] holds on the FX thread, failing after [millis]. */
    fun waitFor(millis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!run(condition)) {
            check(System.currentTimeMillis() < end) { "condition not met in $millis ms" }
            Thread.sleep(20)
        }
    }
}
