/*
 * Callback interface that receives one file path string as a result.
 */
package com.rallavio.penhub2.ui.export;

public interface ExportResultListener {
	void onResult(String filePath);
}
