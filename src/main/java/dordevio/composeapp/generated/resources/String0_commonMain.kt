/*
 * Declares four string resources for the Compose resources library, each pointing at a byte range
 * of one strings file. The object builds each StringResource lazily on first read. The Res.string
 * extensions and the collector both read through that object, so every path returns the same
 * instance for a given string. The collector fills a caller's map, keyed by bare name, for lookup
 * by name.
 */
package dordevio.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Each string is created on first access and then shared as one instance.
 */
@OptIn(InternalResourceApi::class)
internal object CommonMainString0 {
  /**
   * A plain by lazy is synchronized, so concurrent first reads still build only one instance.
   */
  public val cancel: StringResource by
      lazy { init_cancel() }

  public val confirm: StringResource by
      lazy { init_confirm() }

  public val stop_error_full: StringResource by
      lazy { init_stop_error_full() }

  public val stop_full_force_confirm: StringResource by
      lazy { init_stop_full_force_confirm() }
}

/**
 * Keys are the bare string names, as in the other collectors.
 */
@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // put replaces an existing key, so running the collector twice on one map leaves the same four
  // entries.
  map.put("cancel", CommonMainString0.cancel)
  map.put("confirm", CommonMainString0.confirm)
  map.put("stop_error_full", CommonMainString0.stop_error_full)
  map.put("stop_full_force_confirm", CommonMainString0.stop_full_force_confirm)
}

/**
 * Delegates to the object, so this accessor and the collected map hand out one shared instance.
 */
public val Res.string.cancel: StringResource
  get() = CommonMainString0.cancel

/**
 * The value is one line of values/strings.commonMain.cvr, read at the given byte offset and size.
 */
internal fun init_cancel(): StringResource =
    StringResource(
  "string:cancel", "cancel",
    setOf(
      ResourceItem(setOf(),
    "composeResources/dordevio.composeapp.generated.resources/values/strings.commonMain.cvr", 0, 26),
    )
)

public val Res.string.confirm: StringResource
  get() = CommonMainString0.confirm

/**
 * Entries lie end to end with one byte between them: cancel covers bytes 0 to 25, so confirm
 * starts at 27.
 */
internal fun init_confirm(): StringResource =
    StringResource(
  "string:confirm", "confirm",
    setOf(
      ResourceItem(setOf(),
    "composeResources/dordevio.composeapp.generated.resources/values/strings.commonMain.cvr", 27, 27),
    )
)

public val Res.string.stop_error_full: StringResource
  get() = CommonMainString0.stop_error_full

/**
 * 27 + 27 = 54 ends confirm, so this entry starts at 55.
 */
internal fun init_stop_error_full(): StringResource =
    StringResource(
  "string:stop_error_full", "stop_error_full",
    setOf(
      ResourceItem(setOf(),
    "composeResources/dordevio.composeapp.generated.resources/values/strings.commonMain.cvr", 55, 47),
    )
)

public val Res.string.stop_full_force_confirm: StringResource
  get() = CommonMainString0.stop_full_force_confirm

/**
 * 55 + 47 = 102 ends the previous entry, so this one starts at 103.
 */
internal fun init_stop_full_force_confirm(): StringResource =
    StringResource(
  "string:stop_full_force_confirm", "stop_full_force_confirm",
    setOf(
      ResourceItem(setOf(),
    "composeResources/dordevio.composeapp.generated.resources/values/strings.commonMain.cvr", 103, 115),
    )
)
