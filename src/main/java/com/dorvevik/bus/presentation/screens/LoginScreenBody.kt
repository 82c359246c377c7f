package com.dorvevik.bus.presentation.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

import com.dorvevik.bus.data.repository.BrandRepository
import com.dorvevik.bus.presentation.components.Staggered
import com.dorvevik.bus.presentation.theme.Sizing
import com.dorvevik.bus.presentation.viewmodel.AuthViewModel
import com.dorvevik.bus.util.isGoogleSignInAvailable

/**
 * The scrollable login body inside the screen's BoxWithConstraints.
 *
 * Stacks the staggered items top-to-bottom: logo and mascot sized off the
 * available width, the headline, the optional Google Sign-In button and
 * divider, the driver form and a button to change the organization.
 *
 * @param headline login headline resolved by the caller.
 */
@Composable
@Suppress("LongParameterList", "CyclomaticComplexMethod", "LongMethod")
fun BoxWithConstraintsScope.LoginScreenBody(
	brandRepository: BrandRepository,
	navigator: Navigator,
	branded: Boolean,
	headline: String,
	viewModel: AuthViewModel,
	isLoading: Boolean,
	showDriverForm: MutableState<Boolean>,
	canSubmit: Boolean,
	email: MutableState<String>,
	password: MutableState<String>,
) {
	// Logo and mascot scale with the available width, clamped to fixed bounds.
	val logoWidth = (maxWidth * 0.46f).coerceIn(140.dp, 208.dp)
	// For example, a 360dp width gives a 165.6dp logo and a 216dp mascot; a 200dp width gives 92dp
	// and 120dp, raised to 140dp and 176dp.
	val mascotSize = (maxWidth * 0.6f).coerceIn(176.dp, 272.dp)
	// widthIn caps the column at CONTENT_MAX_WIDTH and fillMaxWidth fills up to that cap; padding
	// after verticalScroll scrolls with the content.
	Column(
		modifier =
			Modifier
				.widthIn(max = CONTENT_MAX_WIDTH)
				.fillMaxWidth()
				.verticalScroll(rememberScrollState())
				.padding(horizontal = 28.dp, vertical = 20.dp),
		horizontalAlignment = Alignment.CenterHorizontally,
	) {
		Staggered(index = 0) {
			LoginLogoContent(
				branded = branded,
				logoWidth = logoWidth,
				mascotSize = mascotSize,
			)
		}
		Spacer(Modifier.height(12.dp))
		Staggered(index = 1) {
			LoginHeadlineContent(headline = headline, branded = branded)
		}
		Spacer(Modifier.height(28.dp))
		// The Google Sign-In button and its divider only render when sign-in
		// is available.
		if (isGoogleSignInAvailable()) {
			Staggered(index = 2) {
				GoogleSignInContent(
					viewModel = viewModel,
					isLoading = isLoading,
					showDriverForm = showDriverForm,
				)
			}
		}
		// This spacer stays even when Google Sign-In is unavailable.
		Spacer(Modifier.height(4.dp))
		if (isGoogleSignInAvailable()) {
			Staggered(index = 3) {
				GoogleSignInDividerContent(showDriverForm = showDriverForm)
			}
		}
		// The Google button, the divider and the form all share showDriverForm, so any of them can
		// toggle the form.
		AnimatedVisibility(
			visible = showDriverForm.value,
			enter = expandVertically() + fadeIn(),
			exit = shrinkVertically() + fadeOut(),
		) {
			LoginFormContent(
				canSubmit = canSubmit,
				viewModel = viewModel,
				isLoading = isLoading,
				email = email,
				password = password,
				showDriverForm = showDriverForm,
			).run { invoke() }
		}
		Spacer(Modifier.height(20.dp))
		// Clears the stored organization before replacing the whole back stack, so no earlier
		// screen remains to return to and the next screen starts without one.
		TextButton(
			onClick = {
				brandRepository.clearOrganization()
				navigator.replaceAll(OrganizationCodeScreen())
			},
			modifier = Modifier.heightIn(min = Sizing.touchTarget),
		) {
			ChangeOrganizationLabel()
		}
	}
}
