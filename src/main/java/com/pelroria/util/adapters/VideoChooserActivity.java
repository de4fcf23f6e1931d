/*
 * Declares an empty class with no fields or methods.
 */
package com.pelroria.util.adapters;

public class VideoChooserActivity {
}
