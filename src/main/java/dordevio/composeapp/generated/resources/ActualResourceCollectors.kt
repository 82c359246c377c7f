/*
 * Builds name-keyed maps of the generated resources and exposes them as Res extension properties,
 * so a resource can be looked up by its string name. Each private map is lazy: the first read of
 * an accessor runs the matching collector, which fills a mutable map with the objects held by the
 * per-type holder objects. Later reads return that same map. The drawable and font maps are filled
 * from CommonMainDrawable0 and CommonMainFont0, while the array and plural maps get no entries.
 */
package dordevio.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
private val drawableResources: Map<String, DrawableResource>
by lazy {
    val map = mutableMapOf<String, DrawableResource>()
    // Running this collector initialises every drawable's lazy property in one pass.
    _collectCommonMainDrawable0Resources(map)
    map
}

/**
 * Filled from the string collector, so lookups by name give the same instances as the accessors.
 */
@OptIn(InternalResourceApi::class)
private val stringResources: Map<String, StringResource>
by lazy {
    val map = mutableMapOf<String, StringResource>()
    _collectCommonMainString0Resources(map)
    map
}

private val stringArrayResources: Map<String, StringArrayResource>
by lazy {
    val map = mutableMapOf<String, StringArrayResource>()
    // No collector runs here, so allStringArrayResources is an empty map, and
    // allPluralStringResources below behaves the same way.
    map
}

private val pluralStringResources: Map<String, PluralStringResource>
by lazy {
    val map = mutableMapOf<String, PluralStringResource>()
    map
}

@OptIn(InternalResourceApi::class)
private val fontResources: Map<String, FontResource>
by lazy {
    val map = mutableMapOf<String, FontResource>()
    _collectCommonMainFont0Resources(map)
    map
}

@ExperimentalResourceApi
public val Res.allDrawableResources: Map<String, DrawableResource>
  get() = drawableResources

@ExperimentalResourceApi
public val Res.allStringResources: Map<String, StringResource>
  get() = stringResources

@ExperimentalResourceApi
public val Res.allStringArrayResources: Map<String, StringArrayResource>
  get() = stringArrayResources

@ExperimentalResourceApi
public val Res.allPluralStringResources: Map<String, PluralStringResource>
  get() = pluralStringResources

@ExperimentalResourceApi
public val Res.allFontResources: Map<String, FontResource>
  get() = fontResources
