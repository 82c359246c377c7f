/*
 * Holds one lazily built FontResource per Poppins weight. Each is created by its init function on
 * first access and is then reused by both the Res.font accessors and the name map.
 */
package dordevio.composeapp.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi

@OptIn(InternalResourceApi::class)
internal object CommonMainFont0 {
  public val poppins_bold: FontResource by
      lazy { init_poppins_bold() }

  public val poppins_extrabold: FontResource by
      lazy { init_poppins_extrabold() }

  public val poppins_light: FontResource by
      lazy { init_poppins_light() }

  public val poppins_medium: FontResource by
      lazy { init_poppins_medium() }

  public val poppins_regular: FontResource by
      lazy { init_poppins_regular() }

  public val poppins_semibold: FontResource by
      lazy { init_poppins_semibold() }
}
