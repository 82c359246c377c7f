/*
 * Describes the two drawables as DrawableResource values that point at webp files under the
 * composeResources directory. It publishes them as Res.drawable properties and registers them by
 * name for the collector map.
 */
package dordevio.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Keys are bare names such as "google_icon", while the resource id carries a "drawable:" prefix.
  // A repeated key would overwrite the earlier entry.
  map.put("google_icon", CommonMainDrawable0.google_icon)
  map.put("ic_bus_top", CommonMainDrawable0.ic_bus_top)
}

public val Res.drawable.google_icon: DrawableResource
  get() = CommonMainDrawable0.google_icon

internal fun init_google_icon(): DrawableResource =
    DrawableResource(
  "drawable:google_icon",
    setOf(
      ResourceItem(setOf(),
    "composeResources/dordevio.composeapp.generated.resources/drawable/google_icon.webp", -1, -1),
    )
)

public val Res.drawable.ic_bus_top: DrawableResource
  get() = CommonMainDrawable0.ic_bus_top

internal fun init_ic_bus_top(): DrawableResource =
    DrawableResource(
  "drawable:ic_bus_top",
    setOf(
      ResourceItem(setOf(),
    "composeResources/dordevio.composeapp.generated.resources/drawable/ic_bus_top.webp", -1, -1),
    )
)
