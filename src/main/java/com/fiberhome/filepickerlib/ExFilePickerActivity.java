/*
 * Single-file picker on a plain ListView. show lists a directory's children directories-first,
 * then by name ignoring case, drops hidden entries and keeps the files list aligned with the
 * adapter rows. Clicking a directory opens it; clicking a file returns its directory path and name
 * as a one-item ExFilePickerParcelObject under that class's canonical name, then finishes. Back
 * moves to the parent directory until the storage root is reached.
 */
package com.fiberhome.filepickerlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件选择：从存储根目录开始逐级浏览（目录在前、以"/"结尾），点一个文件即选中返回；
 * 结果为 ExFilePickerParcelObject，extra 名是它的类名。返回键回到上级目录，在根目录时取消
 */
public class ExFilePickerActivity extends Activity implements AdapterView.OnItemClickListener {

    private final File root = Environment.getExternalStorageDirectory();
    private File current;
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        show(root);
    }

    private void show(File dir) {
        current = dir;
        setTitle(dir.getAbsolutePath());
        files.clear();
        File[] children = dir.listFiles();
        // listFiles gives null for a directory that can't be listed, which then shows as empty.
        if (children != null) {
            files.addAll(Arrays.asList(children));
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                if (lhs.isDirectory() != rhs.isDirectory()) {
                    return lhs.isDirectory() ? -1 : 1;
                }
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        adapter.clear();
        // Iterates a copy because hidden files are removed from files during the loop; removing
        // them keeps files.get(i) matching row i in onItemClick.
        for (File file : new ArrayList<>(files)) {
            if (file.isHidden()) {
                files.remove(file);
            } else {
                adapter.add(file.getName() + (file.isDirectory() ? "/" : ""));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            show(file);
            return;
        }
        ExFilePickerParcelObject result = new ExFilePickerParcelObject(current.getAbsolutePath() + "/",
                new ArrayList<>(Collections.singletonList(file.getName())), 1);
        setResult(RESULT_OK, new Intent().putExtra(ExFilePickerParcelObject.class.getCanonicalName(), result));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The getParentFile null check stops navigation above the filesystem root.
        if (current.equals(root) || current.getParentFile() == null) {
            super.onBackPressed();
        } else {
            show(current.getParentFile());
        }
    }
}
