/*
 * Subclasses FileProvider unchanged, giving the direct shares their content Uris under the
 * authority <package>.fileprovider; the paths it may serve are in res/xml/file_paths.xml.
 */
package com.zallarix.duoyioriginshare;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
