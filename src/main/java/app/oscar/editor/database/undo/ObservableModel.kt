/*
 * Turns a model's JavaFX properties and observable lists into an RxJava stream of change batches
 * for undo. On first access, allObs walks the model's declared non-private properties by
 * reflection and wires plain properties and lists into one subject; model elements held in those
 * lists have their emitted UndoEvent changes forwarded into the same subject. Every batch passes
 * through bufferSubject, which counts changes down against the buffer value, releases them when it
 * runs out, merges repeated edits of one property and stamps each event with this model and the
 * AddToUndo values, before editSubject gets a last say. The buffer setter and bufferSubject share
 * bufferSize, dismissBuffer and closeBuffer.
 */
package app.oscar.editor.database.undo

import app.oscar.editor.database.annotations.AddToUndo
import app.oscar.editor.database.annotations.NoAutoObserve
import com.github.thomasnield.rxkotlinfx.toObservableChanges
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.InvalidClassException
import java.util.UUID
import javafx.beans.InvalidationListener
import javafx.beans.property.Property
import javafx.collections.ListChangeListener
import javafx.collections.ObservableList
import javafx.util.Callback
import kotlin.reflect.KProperty1
import kotlin.reflect.KVisibility
import kotlin.reflect.full.declaredMemberProperties

abstract class ObservableModel<T> : Observable<T>() {

    /**
     * A fresh random id per instance, unrelated to the model's content.
     */
    val observableId = UUID.randomUUID()

    /**
     * Maps each AddToUndo property to the values it took since the last emitted batch; listeners
     * set up in allObs fill it and addExtraData drains it.
     */
    internal val addToUndoPropsStack: MutableMap<KProperty1<*, *>, MutableList<Any?>> = mutableMapOf()

    /**
     * Each emission ends the current buffer window in bufferSubject and releases everything
     * collected in it.
     */
    private val closeBuffer = PublishSubject.create<Boolean>()
    /**
     * True only while the setter flushes for Int.MIN_VALUE, so the filter in bufferSubject drops
     * exactly that window.
     */
    private var dismissBuffer = false
    /**
     * Changes still allowed before the window closes; at 0 or below every change closes its own
     * window, so by default each change is released alone.
     */
    private var bufferSize: Int = 0
    /**
     * The forwarding subscription of each model in an observed list, disposed when it leaves it.
     */
    private val listSubscriptions = mutableMapOf<Any?, Disposable>()
    /**
     * Public interface for setting the buffer.  Int.MIN_VALUE discards the buffered values and resets the buffer
     */
    var buffer: Int
        get() = bufferSize
        set(inVal) {
            // Setting 3 lets three changes gather: they count 3 down to 2, 1 and 0, and the third
            // closes the window with all three merged; setting 0 releases whatever is pending at
            // once.
            when (inVal) {
                Int.MIN_VALUE -> {
                    dismissBuffer = true
                    closeBuffer.onNext(true) //Flush the buffered values while they are being dismissed
                    dismissBuffer = false
                    bufferSize = 0
                    return
                }
                0 -> closeBuffer.onNext(true) //Emit current values
            }
            bufferSize = inVal
        }

    /**
     * Collects a list of every change within the full object and it's ObservableModel collection properties.  This should be filtered so only useful events are seconded
     */
    protected val allObs: Subject<List<ChangeEvent<*>>> by lazy {
        val outSub = PublishSubject.create<List<ChangeEvent<*>>>()

        //Collect all observable collections and adhere to the exclusion rules
        this::class.declaredMemberProperties
                .filter { it.annotations.none { it is NoAutoObserve || it is AddToUndo } } //Excluded props using annotation
                .filter { it.visibility != KVisibility.PRIVATE } //ignore private stuff
                .forEach { prop ->
                    val oProp = prop.getter.call(this@ObservableModel)
                    if (oProp is ObservableList<*>)
                        manageListChanges(oProp, outSub, prop)
                    else if (oProp is Property<*>)
                        // A single property change is wrapped in a one-element list so it shares
                        // the subject type with list changes, which arrive as batches.
                        oProp.toObservableChanges()
                                .map { listOf(ChangeEvent(this@ObservableModel, prop, it.oldVal, it.newVal)) }
                                .subscribe(outSub)
                }

        //Special collection of properties that get added to the undo event as extra data
        this::class.declaredMemberProperties
                .filter { it.annotations.any { it.annotationClass == AddToUndo::class } }
                .forEach {

                    // AddToUndo properties feed nothing into the change stream; they only record
                    // values that addExtraData attaches to the next batch, a list as a snapshot
                    // copy and a property as its value on each invalidation.
                    val changesList = arrayListOf<Any?>()
                    addToUndoPropsStack[it] = changesList
                    val oProp = it.getter.call(this@ObservableModel)
                    if (oProp is ObservableList<*>)
                        oProp.addListener(ListChangeListener<Any?> { c -> changesList.add(c.list.toList()) })
                    else if (oProp is Property<*>)
                        oProp.addListener(InvalidationListener { changesList.add(oProp.value) })
                }

        // Since allObs is lazy, none of these listeners exist until it is first read, so changes
        // made before that are not captured.
        editSubject(bufferSubject(outSub))
    }

    /**
     * Rules for buffering changes.  The buffer subject aggregates changes until the buffer is closed and then condenses those based on property
     */
    internal fun bufferSubject(inSub: Subject<List<ChangeEvent<*>>>): Subject<List<ChangeEvent<*>>> {
        val outSub = PublishSubject.create<List<ChangeEvent<*>>>()
        inSub
                // bufferSize, not the buffer setter, whose 0 would close the buffer before this
                // change is in it.
                .doOnNext { bufferSize-- }
                .doAfterNext {
                    // Runs after the change has entered the buffer, so the window this closes
                    // includes it.
                    if (buffer <= 0)
                        closeBuffer.onNext(true)
                }
                .buffer(closeBuffer)
                .filter { !dismissBuffer }
                .map { multiList ->
                    val singleList = arrayListOf<ChangeEvent<*>>()
                    multiList.forEach { singleList.addAll(it) }

                    // Events of the same property on the same object share a key, so repeated
                    // edits of one field within a batch fall into one group.
                    val groupedList = singleList.groupBy { it.prop.hashCode() + it.obj.hashCode() }
                    // Merging runs only when some key repeats; otherwise the flattened order is
                    // kept unchanged.
                    val resultList = if (singleList.size > 1 && groupedList.size != singleList.size) {
                        val multiGroupedList = groupedList
                                .map {
                                    val prop = it.value.map { it.prop }.toSet().single()
                                    val obj = it.value.map { it.obj }.toSet().single()

                                    // The current value is read only to tell whether the group
                                    // came from a list or a property; any other kind throws.
                                    val o = prop.getter.call(obj)
                                    when (o) {
                                        is ObservableList<*> -> {
                                            it.value
                                        }
                                        is Property<*> -> {
                                            // For x edited 1 to 2 and then 2 to 5, the earliest
                                            // event gives old 1 and the latest gives new 5,
                                            // yielding one event 1 to 5; list events are all kept.
                                            val old = it.value.minByOrNull { it.timeStamp } ?: it.value.first()
                                            val event = it.value.maxByOrNull { it.timeStamp } ?: it.value.first()
                                            listOf(ChangeEvent(obj, prop, old.oldVal, event.newVal))
                                        }
                                        else -> throw InvalidClassException("Cannot classify the ChangeEvent ${it.value}")
                                    }
                                }
                        singleList.clear()
                        multiGroupedList.forEach { singleList.addAll(it) }
                        singleList.toList()
                    } else singleList.toList()

                    // Stamping after merging means each surviving event gets the extra data once.
                    addExtraData(resultList)
                    resultList
                }
                .filter { it.isNotEmpty() }
                .subscribe(outSub)

        return outSub
    }

    /**
     * Forwards one observed list's changes into subject: membership changes as ChangeEvents with
     * null on the absent side, and every batch emitted by a model element as it comes. Elements
     * present at the call are subscribed without producing an event.
     */
    internal fun manageListChanges(inList: ObservableList<*>, subject: Subject<List<ChangeEvent<*>>>, ogProp: KProperty1<*, *>) {
        inList
                .filterIsInstance<ObservableModel<*>>()
                .forEach { listObject ->
                    listSubscriptions[listObject] = listObject
                            .map {
                                if (it is UndoEvent<*>)
                                    it.changes
                                else null
                            }
                            .subscribe({ subject.onNext(it!!) }, { subject.onError(it) })
                }

        inList.addListener(ListChangeListener<Any?> { c ->
            val changes = arrayListOf<ChangeEvent<*>>()

            // One listener call may carry several change ranges; their events are gathered and
            // sent as a single batch after the loop.
            while (c.next()) {
                c.addedSubList.forEach {
                    if (it is ObservableModel<*>) {
                        // Only added models get an event and a forwarding subscription. Removals
                        // are recorded for every element type and end the subscription.
                        changes.add(ChangeEvent(this@ObservableModel, ogProp, null, it))
                        listSubscriptions[it] = it
                                .map {
                                    if (it is UndoEvent<*>)
                                        it.changes
                                    else null
                                }
                                .subscribe({ subject.onNext(it!!) }, { subject.onError(it) })
                    }
                }
                c.removed.forEach {
                    listSubscriptions.remove(it)?.dispose()
                    // The removed element becomes the old value with null as the new one,
                    // mirroring the add event.
                    changes.add(ChangeEvent(this@ObservableModel, ogProp, it, null))
                }
            }

            subject.onNext(changes)
        })
    }

    /**
     * Subclass hook applied once to the buffered stream when allObs is built; the default passes
     * it through unchanged.
     */
    protected open fun editSubject(inSub: Subject<List<ChangeEvent<*>>>): Subject<List<ChangeEvent<*>>> = inSub

    private fun addExtraData(changes: List<ChangeEvent<*>>) {
        // Forwarded element changes also reach the owner's bufferSubject, so the owner appends
        // itself to those events as well.
        changes.forEach { it.objectStack.add(this) }
        changes.forEach { change ->
            addToUndoPropsStack.forEach { prop, u ->
                val oProp = prop.getter.call(this)
                // The recorded history plus the current value is handed over, then cleared, so
                // within a batch of several events only the first call receives the history and
                // later calls get the current value alone.
                u.add((oProp as? Property<*>)?.value ?: (oProp as? ObservableList<*>)?.toList()) //add the current value
                change.addExtraData(this, prop, u)
                u.clear()
            }
        }
    }

    companion object {

        /**
         * Gather all observable changes and listen for them
         */
        fun <T : ObservableModel<UndoEvent<T>>> GetJavaFXExtractor(props: List<KProperty1<*, *>> = listOf()): Callback<T, Array<javafx.beans.Observable>> {
            // Meant as a JavaFX list extractor: each element is reported through one adapter built
            // from it and props, which lets the list signal updates of the element itself.
            return Callback { u -> arrayOf<javafx.beans.Observable>(FxPropertyRxObservableAdapter(u, props)) }
        }
    }
}
