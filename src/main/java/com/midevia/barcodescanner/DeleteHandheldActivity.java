/*
 * Lets the user pick files from one of two folders on external storage, the scanned-files folder
 * or the order-files folder, and delete them. Each listing turns the folder's file names into
 * DisplayState rows that a CheckableItemAdapter shows in a checkbox list. Tapping the handheld
 * label or the order label reloads the rows and sets listMode, which later decides which folder
 * the delete runs against. Row taps and the select buttons keep the checked flags and
 * selectionState up to date, and Remove asks for confirmation before deleting every checked file
 * and dropping its row. The items and adapter fields are shared by all the handlers, so every
 * reload replaces both together.
 */
package com.midevia.barcodescanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.midevia.barcodescanner.model.DisplayState;
import com.midevia.barcodescanner.storage.DataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class DeleteHandheldActivity extends AppCompatActivity {

    /**
     * Tapping this label reloads the list from the scanned-files folder and sets listMode to 1.
     */
    TextView handheldLabel;
    /**
     * Tapping this label reloads the list from the order-files folder and sets listMode to 2.
     */
    TextView orderLabel;

    /**
     * Always rebuilt around the current items list, so notifyDataSetChanged redraws exactly the
     * rows the handlers edit.
     */
    CheckableItemAdapter adapter;

    /**
     * Rows on screen, in folder-listing order; the Remove handler deletes from it in place.
     */
    List<DisplayState> items;
    /**
     * 0 means no row is checked, nonzero means at least one is. The Remove button only opens the
     * confirm dialog when this is nonzero.
     */
    int selectionState = 0;
    /**
     * Only the label taps change this; it starts at 1 because onCreate loads the scanned list
     * first, and the Yes handler reads it to pick the delete method.
     */
    int listMode = 1; // 1->stockTake, 2->order list

    // Get list of scanned files from the directory:  /4Pos/4POS Scanned Files
    private List<DisplayState> listScannedFiles() {

        // Create a list of objects.
        List<DisplayState> arrayList = new ArrayList<>();

        // Get 4POS directory and check that the data files are there.
        String path = Environment.getExternalStorageDirectory() + File.separator + "/4Pos/4POS Scanned Files";
        // A missing folder yields an empty list, which the callers show as the no-items panel.
        File directory = new File(path);

        if (directory.exists()) {
            // Get a list of the files created in this directory, and add them to the list of objects.
            File[] fileList = directory.listFiles();
            // Only the bare file name is kept as row text, so deletion later finds the file again
            // by matching names, in whatever order listFiles returns.
            for (int i = 0; i < fileList.length; i++) {
                DisplayState object = new DisplayState();
                object.setText(fileList[i].getName());
                arrayList.add(object);
            }
        }
        return arrayList;
    }

    // Get list of orders files from the directory:  /4Pos/4POS Order Files
    private List<DisplayState> listOrderFiles() {

        // Create a list of objects.
        List<DisplayState> arrayList = new ArrayList<>();

        // Get 4POS directory and check that the data files are there.
        String path = Environment.getExternalStorageDirectory() + File.separator + "/4Pos/4POS Order Files";
        // Same listing as for scanned files, but over the order folder; its rows are deleted
        // through deleteOrderFile.
        File directory = new File(path);

        if (directory.exists()) {
            // Get a list of the files created in this directory, and add them to the list of objects.
            File[] fileList = directory.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                DisplayState object = new DisplayState();
                object.setText(fileList[i].getName());
                arrayList.add(object);
            }
        }
        return arrayList;
    }

    // Delete scanned file
    void deleteScannedFile(String fileToBeDeleted) {
        // Get the path to scanned files.
        String path = Environment.getExternalStorageDirectory() + File.separator + "/4Pos/4POS Scanned Files";
        // Instead of building the file's path, the folder is scanned and any entry whose name
        // equals the given text is deleted; a name with no match deletes nothing.
        File directory = new File(path);

        if (directory.isDirectory()) {
            File[] entries = directory.listFiles();
            for (File entry : entries) {
                if (entry.getName().equals(fileToBeDeleted)) {
                    entry.delete();
                }
            }
        } else {
            if (!directory.delete()) {
                new FileNotFoundException("Failed to delete file: " + directory);
            }
        }
    }

    // Delete Order file
    void deleteOrderFile(String fileToBeDeleted) {
        // Get the path to order files.
        String path = Environment.getExternalStorageDirectory() + File.separator + "/4Pos/4POS Order Files";
        // Same name-matching delete as deleteScannedFile, run against the order folder; the Remove
        // handler calls it only when listMode is 2.
        File directory = new File(path);

        if (directory.isDirectory()) {
            File[] entries = directory.listFiles();
            for (File entry : entries) {
                if (entry.getName().equals(fileToBeDeleted)) {
                    entry.delete();
                }
            }
        } else {
            if (!directory.delete()) {
                new FileNotFoundException("Failed to delete file: " + directory);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        // Rather than returning to the previous screen, MainActivity is started in a new task and
        // this activity finishes, after DataManager.enabled is set to true.
        Intent intent = new Intent(DeleteHandheldActivity.this, MainActivity.class);
        DataManager.enabled = true;
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up once here and captured by the listeners below, so every handler
        // works on the same list and panels.
        setContentView(R.layout.activity_delete_handheld);

        setTitle("4POS - Stock Take & Order List");

        final Button buttonSelectAll = (Button) findViewById(R.id.list_select_all);
        final Button buttonSelectNone = (Button) findViewById(R.id.list_select_none);
        final Button buttonRemove = (Button) findViewById(R.id.list_remove_selected_rows);

        final LinearLayout lLButtons     = (LinearLayout) findViewById(R.id.buttonLL);
        final LinearLayout lLNoItems     = (LinearLayout) findViewById(R.id.noitemLL);
        final LinearLayout lLList        = (LinearLayout) findViewById(R.id.listLL);

        orderLabel = (TextView)findViewById(R.id.orderTV);
        handheldLabel = (TextView)findViewById(R.id.handheldTV);

        final ListView listView = (ListView) findViewById(R.id.list_view_with_checkbox);
        // The scanned list is shown first, which matches the initial listMode of 1.
        items = new ArrayList<>();
        items = listScannedFiles();

        adapter = new CheckableItemAdapter(getApplicationContext(), items);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

        // A non-empty list shows the list and buttons and hides the no-items panel, and an empty
        // one does the reverse; the same toggle is repeated after each reload and each delete.
        if (items.size() > 0) {
            lLNoItems.setVisibility(View.GONE);
            lLList.setVisibility(View.VISIBLE);
            lLButtons.setVisibility(View.VISIBLE);
        } else {
            lLNoItems.setVisibility(View.VISIBLE);
            lLList.setVisibility(View.GONE);
            lLButtons.setVisibility(View.GONE);
        }

        handheldLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set back to zero because the reloaded rows carry no taps yet.
                selectionState = 0;
                listMode = 1;

                // The old list is emptied before the field is pointed at the new one. The adapter
                // built below must wrap this new list, because the select and remove handlers
                // work through both items and adapter.
                items.clear();
                items = listScannedFiles();

                if (items.size() > 0) {
                    lLNoItems.setVisibility(View.GONE);
                    lLList.setVisibility(View.VISIBLE);
                    lLButtons.setVisibility(View.VISIBLE);
                } else {
                    lLNoItems.setVisibility(View.VISIBLE);
                    lLList.setVisibility(View.GONE);
                    lLButtons.setVisibility(View.GONE);
                }

                adapter = new CheckableItemAdapter(getApplicationContext(), items);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }
        });

        orderLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting listMode to 2 makes a later Remove delete from the order folder.
                selectionState = 0;
                listMode = 2;

                items.clear();
                items = listOrderFiles();

                if (items.size() > 0) {
                    lLNoItems.setVisibility(View.GONE);
                    lLList.setVisibility(View.VISIBLE);
                    lLButtons.setVisibility(View.VISIBLE);
                } else {
                    lLNoItems.setVisibility(View.VISIBLE);
                    lLList.setVisibility(View.GONE);
                    lLButtons.setVisibility(View.GONE);
                }

                adapter = new CheckableItemAdapter(getApplicationContext(), items);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Read through the current adapter, which wraps items, so flipping its flag also
                // changes the matching element of items.
                DisplayState object = (DisplayState) parent.getAdapter().getItem(position);

                CheckBox checkBox = view.findViewById(R.id.list_view_item_checkbox);
                // The checkbox is set to the inverse of the row's flag, then the flag copies the
                // checkbox, so view and data end up agreeing.
                checkBox.setChecked(!object.isChecked());
                object.setChecked(checkBox.isChecked());
                // Counts every checked row, so unchecking one of two leaves the other selected.
                selectionState = 0;
                for (DisplayState item : items) {
                    if (item.isChecked()) {
                        selectionState++;
                    }
                }
            }
        });

        buttonSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set to 1 instead of a count because Remove only checks for a nonzero value.
                selectionState = 1;
                int k = items.size();

                for (int i = 0; i < k; i++) {
                    DisplayState v = items.get(i);
                    v.setChecked(true);
                }
                // Redraws every checkbox from the flags just set.
                adapter.notifyDataSetChanged();
            }
        });

        buttonSelectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zero blocks Remove until a row is tapped or Select All is pressed again.
                selectionState = 0;
                int k = items.size();

                for (int i = 0; i < k; i++) {
                    DisplayState v = items.get(i);
                    v.setChecked(false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        buttonRemove.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  // With nothing selected, the dialog is skipped and a toast asks for a selection.
                  if (selectionState > 0) {
                      final AlertDialog dialog = new AlertDialog.Builder(DeleteHandheldActivity.this).create();

                      dialog.setMessage("Are you sure you want to delete selected files ?");
                      // Not cancelable, so the dialog closes only through Yes or No.
                      dialog.setCancelable(false);

                      dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialogInterface, int i) {
                              dialog.dismiss();
                          }
                      });

                      dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {

                          @Override
                          public void onClick(DialogInterface dialog, int which) {

                              // Example with rows A and B checked and C not: i=0 deletes A and
                              // drops to -1, then 0 again, where B now sits; B is deleted the same
                              // way; at i=0 C is unchecked, i becomes 1 and k is 1, so the loop
                              // ends.
                              int k = items.size();
                              DisplayState v;
                              for (int i = 0; i < k; i++) {
                                  v = items.get(i);

                                  if (v.isChecked()) {
                                      // The row text is the file name, and listMode picks the
                                      // folder it is deleted from; a row is removed from the list
                                      // even if no file by that name was found.
                                      if (listMode == 1) {
                                          deleteScannedFile(v.getText());
                                      } else if (listMode == 2) {
                                          deleteOrderFile(v.getText());
                                      }

                                      // Step back so the element shifted into this index is checked too.
                                      items.remove(i);
                                      i--;
                                      // k is refreshed after each removal so the loop bound
                                      // follows the shrinking list.
                                      k = items.size();
                                  }
                              }

                              // Redraws from the shortened items list, which the adapter still
                              // wraps.
                              adapter.notifyDataSetChanged();
                              // Deleting every row switches the screen to the no-items panel and
                              // hides the buttons.
                              if (items.size() > 0) {
                                  lLNoItems.setVisibility(View.GONE);
                                  lLList.setVisibility(View.VISIBLE);
                                  lLButtons.setVisibility(View.VISIBLE);
                              } else {
                                  lLNoItems.setVisibility(View.VISIBLE);
                                  lLList.setVisibility(View.GONE);
                                  lLButtons.setVisibility(View.GONE);
                              }
                          }
                      });
                      dialog.show();
                  } else {
                      Toast.makeText(DeleteHandheldActivity.this, "Please select files", Toast.LENGTH_SHORT).show();
                  }
              }
          });
    }
}
