/*
 * Holds one lazily built DrawableResource per image, so the Res.drawable accessors and the name
 * map share a single instance of each.
 */
package dordevio.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi

@OptIn(InternalResourceApi::class)
internal object CommonMainDrawable0 {
  public val google_icon: DrawableResource by
      lazy { init_google_icon() }

  public val ic_bus_top: DrawableResource by
      lazy { init_ic_bus_top() }
}
