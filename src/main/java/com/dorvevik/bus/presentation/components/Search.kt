/*
 * Provides the stop search input and the text matching used to filter results by it. The field
 * holds no state of its own. It shows the given value, reports edits through onValueChange, and
 * its clear button sends an empty string through the same callback. matchesQuery compares the
 * query and each field after folding both to lower case and stripping accents.
 */
package com.dorvevik.bus.presentation.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import com.dorvevik.bus.presentation.theme.AppShape
import java.text.Normalizer

/** A search input with a magnifier, a [placeholder] while empty and a clear button while not. */
@Composable
fun SearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier,
) {
    // The field is single-line and the keyboard's action key is set to Search. No KeyboardActions
    // are attached, so pressing that key does not trigger anything here.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = if (value.isNotEmpty()) {
            {
                // Clearing goes through onValueChange, so the owner's state is what becomes empty.
                // The button exists only while value is non-empty.
                IconButton(onClick = { onValueChange("") }) {
                    Icon(Icons.Default.Clear, contentDescription = "Borrar búsqueda")
                }
            }
        } else {
            null
        },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        shape = AppShape.InputField,
    )
}

/** The stop search input ("Buscar parada"), full width. */
@Composable
fun SearchBar(value: String, onValueChange: (String) -> Unit) {
    // The search bar adds no modifier of its own, so SearchField's fillMaxWidth alone sets its
    // width.
    SearchField(value = value, onValueChange = onValueChange, placeholder = "Buscar parada", modifier = Modifier)
}

/**
 * True when any of [fields] contains [query], ignoring case and accents ("Plaza" matches
 * "plazá"). A blank query matches everything.
 */
fun matchesQuery(query: String, vararg fields: String): Boolean {
    // foldForSearch uses NFD normalization to split a letter such as "á" into "a" plus a combining
    // mark, and the \p{Mn} regex then removes that mark. "Plazá" therefore becomes "plaza". Only
    // the query is trimmed, and inner spaces must match exactly.
    val q = foldForSearch(query.trim())
    // A blank or whitespace-only query matches everything, so an empty search shows the full list.
    if (q.isEmpty()) return true
    // Each field is folded again on every call. With no fields and a non-blank query, any returns
    // false.
    return fields.any { foldForSearch(it).contains(q) }
}

/** Lower-cases [text] and strips its diacritics. */
private fun foldForSearch(text: String): String =
    Normalizer.normalize(text, Normalizer.Form.NFD)
        .replace(Regex("\\p{Mn}+"), "")
        .lowercase()
