/*
 * Describes the six Poppins font files as FontResource values, exposes each through a Res.font
 * property and registers all six by name for allFontResources. Every accessor reads a lazy
 * property of CommonMainFont0, which calls the matching init function once. As a result, each
 * FontResource is built a single time no matter how it is reached. Each resource has a single
 * ResourceItem with no qualifiers, so that one ttf file is its only candidate.
 */
package dordevio.composeapp.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  // Calling this reads each lazy property, so after it runs all six FontResource objects exist.
  // The map keys leave out the "font:" prefix that the ids carry.
  map.put("poppins_bold", CommonMainFont0.poppins_bold)
  map.put("poppins_extrabold", CommonMainFont0.poppins_extrabold)
  map.put("poppins_light", CommonMainFont0.poppins_light)
  map.put("poppins_medium", CommonMainFont0.poppins_medium)
  map.put("poppins_regular", CommonMainFont0.poppins_regular)
  map.put("poppins_semibold", CommonMainFont0.poppins_semibold)
}

public val Res.font.poppins_bold: FontResource
  get() = CommonMainFont0.poppins_bold

/**
 * Builds a new object on every call. Only the lazy property in CommonMainFont0 calls it, which is
 * what keeps the accessor and map instances identical. A direct call yields a separate instance.
 */
internal fun init_poppins_bold(): FontResource =
    FontResource(
  "font:poppins_bold",
    setOf(
      ResourceItem(setOf(),
    "composeResources/dordevio.composeapp.generated.resources/font/poppins_bold.ttf", -1, -1),
    )
)

public val Res.font.poppins_extrabold: FontResource
  get() = CommonMainFont0.poppins_extrabold

internal fun init_poppins_extrabold(): FontResource =
    FontResource(
  "font:poppins_extrabold",
    setOf(
      ResourceItem(setOf(),
    "composeResources/dordevio.composeapp.generated.resources/font/poppins_extrabold.ttf", -1, -1),
    )
)

public val Res.font.poppins_light: FontResource
  get() = CommonMainFont0.poppins_light

internal fun init_poppins_light(): FontResource =
    FontResource(
  "font:poppins_light",
    setOf(
      ResourceItem(setOf(),
    "composeResources/dordevio.composeapp.generated.resources/font/poppins_light.ttf", -1, -1),
    )
)

public val Res.font.poppins_medium: FontResource
  get() = CommonMainFont0.poppins_medium

internal fun init_poppins_medium(): FontResource =
    FontResource(
  "font:poppins_medium",
    setOf(
      ResourceItem(setOf(),
    "composeResources/dordevio.composeapp.generated.resources/font/poppins_medium.ttf", -1, -1),
    )
)

public val Res.font.poppins_regular: FontResource
  get() = CommonMainFont0.poppins_regular

internal fun init_poppins_regular(): FontResource =
    FontResource(
  "font:poppins_regular",
    setOf(
      ResourceItem(setOf(),
    "composeResources/dordevio.composeapp.generated.resources/font/poppins_regular.ttf", -1, -1),
    )
)

public val Res.font.poppins_semibold: FontResource
  get() = CommonMainFont0.poppins_semibold

internal fun init_poppins_semibold(): FontResource =
    FontResource(
  "font:poppins_semibold",
    setOf(
      ResourceItem(setOf(),
    "composeResources/dordevio.composeapp.generated.resources/font/poppins_semibold.ttf", -1, -1),
    )
)
