/*
 * Output kinds for a share; exportPages renders page images only for IMAGE.
 */
package com.rallavio.penhub2.ui.export;

public enum ExportFormat {
	IMAGE,
	PDF,
	RAW
}
