/*
 * Shows a stop-picking screen for one bus plate, with a map filling the body and a bottom sheet
 * holding the stop list, search query and confirm action. On entry it asks the view model to find
 * the bus, then collects the view model's flows into Compose state so the map, sheet and top bar
 * recompose as they change. Marker taps, list picks and map taps all go through selectStop, so the
 * map and the sheet always show the same selection. Confirming calls confirmStop with the plate,
 * and the resulting request state either pops the screen on success or opens a dialog on error.
 * Favorites come from an injected repository and are toggled by stop id.
 */
package com.dorvevik.bus.presentation.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.dorvevik.bus.data.repository.FavoritesRepository
import com.dorvevik.bus.presentation.viewmodel.StopSelectionViewModel
import com.dorvevik.bus.util.UiState
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import dordevio.composeapp.generated.resources.*

data class StopSelectionScreen(val plate: String) : Screen {
    // The opt-in covers the experimental Material 3 APIs used below: the bottom-sheet scaffold,
    // its sheet state and TopAppBar.
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Voyager navigator is provided, so this screen must be
        // shown inside a Navigator.
        val navigator = LocalNavigator.currentOrThrow
        val viewModel: StopSelectionViewModel = koinViewModel()
        // Each view-model flow is read through collectAsState, so any new emission recomposes the
        // parts that read it.
        val stopsState by viewModel.stopsState.collectAsState()
        val selectedStop by viewModel.selectedStop.collectAsState()
        val requestState by viewModel.requestState.collectAsState()
        val busDetail by viewModel.busDetail.collectAsState()
        val routePath by viewModel.routePath.collectAsState()
        val snackbarMsg by viewModel.snackbarMessage.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }
        // This is local UI state. Only the Error branch below sets it to true. Either dialog
        // button or a dismiss request sets it back to false.
        var showFullDialog by remember { mutableStateOf(false) }
        // The list state is remembered here and passed into the sheet, so the list keeps its
        // scroll position when the sheet content recomposes.
        val listState = rememberLazyListState()

        // Sheet stays EXPANDED by default and can't be swiped closed (skipHiddenState).
        val sheetScaffoldState = rememberBottomSheetScaffoldState(
            bottomSheetState = rememberStandardBottomSheetState(
                initialValue = SheetValue.Expanded,
                skipHiddenState = true,
            ),
        )
        // partialExpand is a suspend call, so the map-click handler launches it in this
        // composition-bound scope.
        val scope = rememberCoroutineScope()
        val favoritesRepo: FavoritesRepository = koinInject()
        // The favorites ids are matched against the selected stop's id. With nothing selected, the
        // membership test is on a null id.
        val favorites by favoritesRepo.ids.collectAsState()
        // The search text lives only in this composition and is handed down with onQueryChange.
        // The view model never sees it.
        var query by remember { mutableStateOf("") }

        // A Unit key runs the lookup once each time the screen enters composition. Each plate is
        // its own StopSelectionScreen, since plate is a data-class property.
        LaunchedEffect(Unit) { viewModel.findBus(plate) }

        // showSnackbar suspends until the snackbar closes, and only then is the message cleared.
        // Clearing resets the key, so the same text can be shown again later. A new message
        // arriving earlier restarts this effect and cancels the current wait.
        LaunchedEffect(snackbarMsg) {
            snackbarMsg?.let {
                snackbarHostState.showSnackbar(it)
                viewModel.clearSnackbar()
            }
        }

        // Success clears any pending snackbar before leaving, so no message carries over to the
        // previous screen. Error only raises the dialog and leaves the selection in place. Loading
        // is handled below through isLoading rather than here.
        LaunchedEffect(requestState) {
            when (requestState) {
                is UiState.Success -> {
                    viewModel.clearSnackbar()
                    navigator.pop()
                }
                is UiState.Error -> showFullDialog = true
                else -> {}
            }
        }

        // The sheet starts expanded and cannot hide. A map tap drops it to the 380 dp peek height
        // and clears the selection.
        BottomSheetScaffold(
            scaffoldState = sheetScaffoldState,
            sheetPeekHeight = 380.dp,
            sheetContainerColor = Color.Transparent,
            sheetTonalElevation = 0.dp,
            // Empty drag handle — the sheet's rounded top edge is enough affordance.
            sheetDragHandle = {},
            topBar = {
                TopAppBar(
                    title = { Text(busDetail?.plate.orEmpty()) },
                    navigationIcon = {
                        IconButton(onClick = { navigator.pop() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        }
                    },
                    actions = {},
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent,
                    ),
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
            containerColor = MaterialTheme.colorScheme.background,
            sheetContent = {
                StopBottomSheetContent(
                    plate = plate,
                    listState = listState,
                    stopsState = stopsState,
                    query = query,
                    onQueryChange = { query = it },
                    selectedStop = selectedStop,
                    isFavorite = selectedStop?.id in favorites,
                    onToggleFavorite = { favoritesRepo.toggle(it.id) },
                    isLoading = requestState is UiState.Loading,
                    onSelect = { viewModel.selectStop(it) },
                    onClearSelection = { viewModel.selectStop(null) },
                    onConfirm = { viewModel.confirmStop(plate) },
                    modifier = Modifier
                        .fillMaxWidth(),
                )
            },
        ) { paddingValues ->
            StopMapView(
                stops = stopsState,
                selectedStop = selectedStop,
                cameraStops = routePath,
                centerOnUser = null,
                onMarkerClick = { stop -> viewModel.selectStop(stop) },
                onMapClick = {
                    viewModel.selectStop(null)
                    scope.launch { sheetScaffoldState.bottomSheetState.partialExpand() }
                },
                onMyLocationClicked = {},
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
            )
        }

        // The confirm button leaves the screen the same way Success does: it clears the snackbar,
        // then pops. Cancel only closes the dialog, so the user stays on the map with the current
        // selection and can confirm again.
        if (showFullDialog) {
            AlertDialog(
                onDismissRequest = { showFullDialog = false },
                confirmButton = {
                    TextButton(onClick = {
                        showFullDialog = false
                        viewModel.clearSnackbar()
                        navigator.pop()
                    }) { Text(stringResource(Res.string.confirm), color = MaterialTheme.colorScheme.primary) }
                },
                dismissButton = {
                    TextButton(onClick = { showFullDialog = false }) {
                        Text(stringResource(Res.string.cancel), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                },
                title = { Text(stringResource(Res.string.stop_error_full)) },
                text = { Text(stringResource(Res.string.stop_full_force_confirm)) },
                containerColor = MaterialTheme.colorScheme.surface,
            )
        }
    }
}
