/*
 * Screen that lists backup files from the exporter's root folder for import. onCreateView builds
 * the list and adapter, scans the folder for .pgk files, and shows a message when none are found.
 * It then swaps in ImportItemClickListener, which posts a confirmation through importHandler.
 */
package com.rallavio.penhub2.ui.importer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallavio.lib.export.NotebookExporter;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.export.ParentFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImportFragment extends ParentFragment {
	private ListView fileList;
	private TextView messageView;
	ImportFileAdapter adapter = null;
	private File importDir = null;
	Handler importHandler = null;

	
	
	/**
	 * Returns null when dir is missing or is not a directory, and an empty list when listFiles
	 * gives null; only files directly inside dir are checked, not subfolders.
	 */
	private List findBackupFiles(File dir) {
		List files = null;
		if (dir.exists() && dir.isDirectory()) {
			files = new ArrayList();
			File[] target = dir.listFiles();
			if (target == null) return files;
			for(File item : target) {
				if (item.isDirectory()) continue;
				// Suffix match is case-sensitive: "notes.pgk" is kept, "notes.PGK" is skipped.
				if (item.getName().endsWith(".pgk")) {
					files.add(item);				
				}	
			}
		}
		
		return files;
	}

	private void bindViews(View view) {
		fileList = (ListView)view.findViewById(R.id.lv_import_files);
		messageView = (TextView)view.findViewById(R.id.tv_import_message);
		adapter = new ImportFileAdapter(this);
		// Set here but replaced by ImportItemClickListener later in onCreateView, so clicks go to
		// that listener.
		fileList.setOnItemClickListener(new ImportListClickListener(this));
		fileList.setAdapter(adapter);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.file_import_dlg_fragment, container, false);
		bindViews(view);
		// Created in onCreateView on the main thread, so posted confirmations run on the UI
		// thread.
		importHandler = new Handler();
		
		// find out exported files
		File dir = new File(NotebookExporter.exportRoot);
		List files = findBackupFiles(dir);
		adapter.setFiles(files);
		// A null result (folder missing) and an empty list both show the same message.
		if (files == null || files.size()== 0 ) {
			messageView.setText("No backup file is founded.\nIf you have the backup file, please copy it to /Penhub20/Export/.");
		}
		fileList.setOnItemClickListener(new ImportItemClickListener(this));
		this.updateNoteTitle("Import");

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void handleUiMessage(Message arg0) {

	}


}
