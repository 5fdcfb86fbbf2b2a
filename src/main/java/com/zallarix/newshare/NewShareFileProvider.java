/*
 * Subclasses FileProvider unchanged, giving NewShare's image Uri lookup its own provider class.
 */
package com.zallarix.newshare;

import androidx.core.content.FileProvider;

public class NewShareFileProvider extends FileProvider {
}
