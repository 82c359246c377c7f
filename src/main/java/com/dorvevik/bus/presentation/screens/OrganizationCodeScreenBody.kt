/*
 * Lays out the organisation-code screen as an object that implements a composable (PaddingValues)
 * -> Unit, so an instance can stand in for a Scaffold content lambda. It owns no state of its own:
 * the ten constructor values, including six MutableState holders created elsewhere, are only
 * forwarded to OrganizationCodeForm. On each composition invoke stacks the header, the prompt and
 * the form under Staggered indices 0, 1 and 2, with fixed spacers between them, inside a
 * width-capped scrolling column over the aurora background.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

import com.dorvevik.bus.data.repository.BrandRepository
import com.dorvevik.bus.presentation.components.Staggered
import com.dorvevik.bus.presentation.motion.auroraBackground

import kotlinx.coroutines.CoroutineScope

/**
 * Padded body of the organization code screen: a centered, scrollable column
 * over the aurora background.
 */
internal class OrganizationCodeScreenBody(
    private val serverRequired: Boolean,
    private val scope: CoroutineScope,
    private val repository: BrandRepository,
    private val navigator: Navigator,
    private val codeState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val serverErrorState: MutableState<String?>,
    private val serverState: MutableState<String>,
    private val showAdvancedState: MutableState<Boolean>
) : @Composable (PaddingValues) -> Unit {
    /**
     * Everything here is rebuilt from the constructor values on each call, so state that must
     * outlive a recomposition lives in the holders passed in or in remembered values such as the
     * scroll state.
     */
    @Composable
    override fun invoke(padding: PaddingValues) {
        // Applies the aurora background before the padding, so it fills the full area while the
        // content is inset by the given padding and then by the on-screen keyboard.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .auroraBackground()
                .padding(padding)
                // Deja espacio para el teclado en pantalla.
                .imePadding(),
            contentAlignment = Alignment.Center
        ) {
            // widthIn before fillMaxWidth caps the column at 480dp on wide screens and fills
            // narrower ones. The padding sits inside the scroll, so it scrolls with the content.
            Column(
                modifier = Modifier
                    .widthIn(max = CONTENT_MAX_WIDTH)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 28.dp, vertical = 24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Coordinated stagger
                Staggered(0, OrganizationCodeScreenBlocks.header)
                // The spacers sit outside Staggered, so the 24 dp and 32 dp gaps are laid out from
                // the first frame while only the blocks animate in.
                Spacer(Modifier.height(24.dp))
                // The prompt is the shared lambda from OrganizationCodeScreenBlocks, passed as is;
                // index 1 gives it the turn between the header and the form.
                Staggered(1, OrganizationCodeScreenBlocks.prompt)
                // Inside the block below, a new OrganizationCodeForm object is created and invoked
                // on each composition of that block, so the form always sees this object's current
                // constructor values.
                Spacer(Modifier.height(32.dp))
                // Indices increase top to bottom, so keep them in visual order when adding or
                // moving blocks.
                Staggered(2) {
                    // Passes the screen's shared MutableState objects on, so the form reads and
                    // writes the same state this class received.
                    OrganizationCodeForm(
                        serverRequired = serverRequired,
                        scope = scope,
                        repository = repository,
                        navigator = navigator,
                        code = codeState,
                        error = errorState,
                        loading = loadingState,
                        serverError = serverErrorState,
                        server = serverState,
                        showAdvanced = showAdvancedState
                    ).invoke()
                }
            }
        }
    }
}
