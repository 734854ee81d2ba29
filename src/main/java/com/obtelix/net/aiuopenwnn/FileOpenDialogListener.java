/*
 * Callback through which FileOpenDialog hands its chosen file to the owner.
 */
package com.obtelix.net.aiuopenwnn;

import java.io.File;

public interface FileOpenDialogListener {
    void onFileSelected(File file);
}
