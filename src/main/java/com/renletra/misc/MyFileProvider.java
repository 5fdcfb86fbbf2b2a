/*
 * FileProvider of the forum's camera files, authority "<package>.fileprovider" (paths in
 * res/xml/file_paths.xml).
 */
package com.renletra.misc;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
