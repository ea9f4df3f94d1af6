/*
 * Supplies the file explorer's rows from state held by its fragment. getCount picks the search,
 * media or directory collection according to the fragment's mode. getView builds or reuses a grid
 * cell or list row, sizes it to the fragment's list, and fills in its name, icon, subtitle and
 * menu flags. Row content comes from FileExplorerFragment.keyAt and fragment.getItem on every
 * getView call, so the fragment's mode, selection and picker state must be current before the list
 * redraws. Each row's holder stores the key from keyAt, and each bind attaches a new
 * MenuItemActionAdapter built from this adapter.
 */
package com.beltevia.mlwg3.explorer;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.mlwg3.files.FileType;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.video.media.MediaItem;
import com.beltevia.video.media.MediaLibrary;
import com.beltevia.mlwg3.photo.RecyclingImageView;

import java.io.File;

/**
 * Adapter behind the file explorer's list. It draws every row either as a grid cell or as a list
 * row, chosen globally by BackupSettings.layoutMode, and reads all row data from the fragment it
 * was built for.
 */
final class FileExplorerAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * Sole source of row data, mode flags and list dimensions; getView reads it on every call
     * instead of caching anything in the adapter.
     */
    final FileExplorerFragment fragment;

    /**
     * The fragment must already be attached when the adapter is built, because the inflater is
     * created from its getContext() here.
     */
    public FileExplorerAdapter(FileExplorerFragment file_explorer_fragment) {
        super();
        this.fragment = file_explorer_fragment;
        inflater = LayoutInflater.from(file_explorer_fragment.getContext());
    }

    /**
     * Returns 0 until all three collections exist, even in a mode that uses only one of them.
     * Search mode is checked before media mode, so if both report true the search results are
     * counted. Example: with 5 search results, 12 media items and 40 entries, search mode gives 5,
     * media mode gives 12, and directory browsing gives 40.
     */
    @Override
    public final int getCount() {
        int len = 0;
        if (fragment.searchResults != null && fragment.items != null && fragment.mediaItems != null) {
            if (fragment.isSearchMode()) {
                len = fragment.searchResults.size();
            } else if (fragment.isMediaMode()) {
                len = fragment.mediaItems.size();
            } else {
                if (fragment.items == null) {
                    Log.d(fragment.tag, "");
                }
                len = fragment.items.size();
            }
        }
        return len;
    }

    /**
     * Row data isn't exposed through the adapter. getView resolves each position through
     * FileExplorerFragment.keyAt and fragment.getItem.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports id 0. Row identity is carried by the key from keyAt that getView stores in
     * each holder.
     */
    @Override
    public final long getItemId(int position) {
        return 0;
    }

    /**
     * The two types match getView's two branches, grid cell and list row, so the list keeps their
     * recycled views in separate pools.
     */
    @Override
    final public int getViewTypeCount() {
        return 2;
    }

    /**
     * The type depends only on the global layout mode, never on the position. layoutMode 1 gives
     * type 0 (grid) and any other value gives type 1 (list), so all rows share one type at any
     * moment.
     */
    @Override
    public final int getItemViewType(int position) {
        return BackupSettings.layoutMode == 1 ? 0 : 1;
    }

    /**
     * Both branches follow the same order. The passed view is reused if it has the right class,
     * otherwise a new view and holder are built. The view is then resized, the key stored, the
     * selection and picker state applied, the item read, the menu flags set, and finally the name,
     * icon and subtitle. The shared step after the branches casts either view to MenuListItemView.
     */
    @Override
    public final View getView(int position, View view, ViewGroup view_group) {
        String file_name;
        long file_size = 0L;
        boolean is_dir;
        FileType file_type;
        FileEntry file_entry;
        Uri item_uri;
        float density = fragment.getResources().getDisplayMetrics().scaledDensity;
        if (getItemViewType(position) == 0) {
            ViewHolder grid_view_holder;
            FileGridItemView grid_item_view;
            // A recycled cell already carries the holder created in the else branch, so only a
            // newly built cell looks up its child views.
            if (view instanceof FileGridItemView) {
                grid_item_view = (FileGridItemView) view;
            } else {
                grid_item_view = new FileGridItemView(fragment.getContext());
                grid_view_holder = new ViewHolder(fragment);
                grid_view_holder.thumbnail = (RecyclingImageView) grid_item_view.findViewById(R.id.cell_iv_icon);
                grid_view_holder.nameView = (TextView) grid_item_view.findViewById(R.id.cell_label_title);
                grid_view_holder.typeIcon = (ImageView) grid_item_view.findViewById(R.id.cell_iv_action);
                grid_view_holder.selectIcon = (ImageView) grid_item_view.findViewById(R.id.cell_iv_check);
                grid_item_view.holder = grid_view_holder;
                view = grid_item_view;
            }
            AbsListView.LayoutParams abslistview_layoutparams = (AbsListView.LayoutParams) view.getLayoutParams();
            if (abslistview_layoutparams == null) {
                // These values are overwritten just below.
                abslistview_layoutparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
            }
            // Params are only reassigned when the width or height differs from the grid's current
            // column width and row height, so binding an unchanged recycled cell does not trigger
            // setLayoutParams.
            if (abslistview_layoutparams.height != fragment.fileList.rowHeight ||
                    abslistview_layoutparams.width != fragment.fileList.getColumnWidth()) {
                abslistview_layoutparams.width = fragment.fileList.getColumnWidth();
                abslistview_layoutparams.height = fragment.fileList.rowHeight;
                grid_item_view.setLayoutParams(abslistview_layoutparams);
            }
            // Read back from the view so that reused and newly built cells continue along one
            // path.
            grid_view_holder = (ViewHolder) grid_item_view.holder;
            // keyAt is called statically with the raw position; the key, not the position, is what
            // fragment.isSelected and fragment.getItem receive below.
            grid_view_holder.item = FileExplorerFragment.keyAt(position);
            if (fragment.selectionMode) {
                // The action icon is INVISIBLE, so it keeps its space while the checkbox shows.
                grid_view_holder.selectIcon.setVisibility(View.VISIBLE);
                grid_view_holder.typeIcon.setVisibility(View.INVISIBLE);
                if (fragment.isSelected(grid_view_holder.item)) {
                    grid_view_holder.selectIcon.setImageResource(R.drawable.b_3_check);
                    grid_item_view.setBackgroundColor(Color.argb(30, 0, 0, 0));
                } else {
                    grid_view_holder.selectIcon.setImageResource(R.drawable.b_3_uncheck);
                    grid_item_view.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                grid_view_holder.selectIcon.setVisibility(View.INVISIBLE);
                grid_item_view.setBackgroundColor(Color.TRANSPARENT);
                grid_view_holder.typeIcon.setVisibility(View.VISIBLE);
            }
            // This runs after the selection block and overrides its typeIcon visibility. In a
            // picker the action icon is hidden; outside a picker it is shown, even in selection
            // mode.
            if (fragment.isPicker()) {
                grid_view_holder.typeIcon.setVisibility(View.INVISIBLE);
            } else {
                grid_view_holder.typeIcon.setVisibility(View.VISIBLE);
            }
            // In media mode every item counts as a file and its type comes from the name extracted
            // from its path. Otherwise the entry's isDirectory flag decides between Directory and
            // a name-based type.
            if (fragment.isMediaMode()) {
                MediaItem media_item = (MediaItem) fragment.getItem(grid_view_holder.item);
                file_name = BackupSettings.getFileName(media_item.path);
                is_dir = false;
                file_type = BackupSettings.getFileType(file_name);
                item_uri = media_item.uri;
            } else {
                file_entry = (FileEntry) fragment.getItem(grid_view_holder.item);
                file_name = BackupSettings.getFileName(file_entry.name);
                is_dir = file_entry.isDirectory;
                if (is_dir == false) {
                    file_type = BackupSettings.getFileType(file_name);
                } else {
                    file_type = FileType.Directory;
                }
                // Resolved against the fragment's current location; this URI feeds the playlist
                // lookup and the thumbnail path below.
                item_uri = BackupSettings.resolveEntryUri(fragment.location, file_entry);
            }
            if (file_type == FileType.Directory) {
                // Directories get a different menuFlags from every other file type.
                grid_item_view.menuFlags = 0x1e;
            } else if (file_type == FileType.Video || file_type == FileType.Video_Ex) {
                grid_item_view.menuFlags = 0x1f;
            } else if (file_type == FileType.Audio) {
                grid_item_view.menuFlags = 0x1f;
                if (MediaLibrary.getInstance().isInPlaylist(item_uri)) {
                }
            } else {
                grid_item_view.menuFlags = 0x1f;
            }
            grid_view_holder.nameView.setText(file_name);
            if (is_dir == true) {
                grid_view_holder.thumbnail.setImageResource(R.drawable.b_3_1_4_folder);
            } else {
                // Only reached for files, so the Directory type never enters this switch; any type
                // without a case gets the unknown-file icon.
                switch (file_type) {
                    case Excel:
                        grid_view_holder.thumbnail.setImageResource(R.drawable.b_3_1_4_file_excel);
                        break;
                    case PowerPoint:
                        grid_view_holder.thumbnail.setImageResource(R.drawable.b_3_1_4_file_ppt);
                        break;
                    case PDF:
                        grid_view_holder.thumbnail.setImageResource(R.drawable.b_3_1_4_file_pdf);
                        break;
                    case Zip:
                        grid_view_holder.thumbnail.setImageResource(R.drawable.b_3_1_4_file_zip);
                        break;
                    case Word:
                        grid_view_holder.thumbnail.setImageResource(R.drawable.b_3_1_4_file_doc);
                        break;
                    case Picture:
                        // The placeholder and CENTER scale are set first, so a recycled cell shows
                        // the generic image icon rather than an earlier row's picture when no
                        // thumbnail file exists. loadPath with FIT_CENTER is used only when the
                        // cached thumbnail file is present on disk.
                        grid_view_holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                        grid_view_holder.thumbnail.setImageResource(R.drawable.b_3_1_4_file_image);
                        String thumb_file_path = BackupSettings.getInstance().getThumbnailPath(item_uri);
                        if (new File(thumb_file_path).exists()) {
                            grid_view_holder.thumbnail.loadPath(thumb_file_path, ImageView.ScaleType.FIT_CENTER);
                        }
                        break;
                    case Audio:
                    case Audio_Ex:
                        grid_view_holder.thumbnail.setImageResource(R.drawable.b_3_1_4_file_music);
                        break;
                    case Video:
                    case Video_Ex:
                        grid_view_holder.thumbnail.setImageResource(R.drawable.b_3_1_4_file_video);
                        break;
                    default:
                        grid_view_holder.thumbnail.setImageResource(R.drawable.b_3_1_4_file_unknown);
                }
            }
        } else {
            ViewHolder list_view_holder;
            FileListItemView list_item_view;
            String file_info_str;
            if (view instanceof FileListItemView) {
                list_item_view = (FileListItemView) view;
            } else {
                list_item_view = new FileListItemView(fragment.getContext());
                list_view_holder = new ViewHolder(fragment);
                list_view_holder.thumbnail = (RecyclingImageView) list_item_view.findViewById(R.id.cell_iv_icon);
                list_view_holder.nameView = (TextView) list_item_view.findViewById(R.id.cell_label_title);
                list_view_holder.dateView = (TextView) list_item_view.findViewById(R.id.cell_label_subtitle);
                list_view_holder.typeIcon = (ImageView) list_item_view.findViewById(R.id.cell_iv_action);
                // In list rows one image serves as both action icon and checkbox, so selection
                // mode swaps its drawable instead of toggling two separate views as the grid does.
                list_view_holder.selectIcon = list_view_holder.typeIcon;
                list_item_view.holder = list_view_holder;
                view = list_item_view;
            }
            AbsListView.LayoutParams abslistview_layoutparams = (AbsListView.LayoutParams) view.getLayoutParams();
            if (abslistview_layoutparams == null) {
                // Width and height are then set to the list's width and row height.
                abslistview_layoutparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT);
            }
            // Unlike grid cells, list rows take the full width of the list rather than a column
            // width; the height still follows the shared rowHeight.
            if (abslistview_layoutparams.height != fragment.fileList.rowHeight ||
                    abslistview_layoutparams.width != fragment.fileList.getWidth()) {
                abslistview_layoutparams.width = fragment.fileList.getWidth();
                abslistview_layoutparams.height = fragment.fileList.rowHeight;
                list_item_view.setLayoutParams(abslistview_layoutparams);
            }
            list_view_holder = (ViewHolder) list_item_view.holder;
            list_view_holder.item = FileExplorerFragment.keyAt(position);
            // Directories set the subtitle to GONE below. It is restored here because the view
            // may be recycled from a directory row.
            list_view_holder.dateView.setVisibility(View.VISIBLE);
            // Outside selection mode the shared icon is reset to the more drawable, which replaces
            // a check image that a recycled row may still show.
            if (fragment.selectionMode) {
                if (fragment.isSelected(list_view_holder.item)) {
                    list_view_holder.selectIcon.setImageResource(R.drawable.b_3_check);
                    list_item_view.setBackgroundColor(Color.argb(30, 0, 0, 0));
                } else {
                    list_view_holder.selectIcon.setImageResource(R.drawable.b_3_uncheck);
                    list_item_view.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                list_item_view.setBackgroundColor(Color.TRANSPARENT);
                list_view_holder.typeIcon.setImageResource(R.drawable.b_4_more);
            }
            if (fragment.isPicker()) {
                list_view_holder.typeIcon.setVisibility(View.INVISIBLE);
            } else {
                list_view_holder.typeIcon.setVisibility(View.VISIBLE);
            }
            // Media items always get their size from the media record. Directory entries keep
            // file_size at 0, but their subtitle is hidden, so no size is shown for them.
            if (fragment.isMediaMode()) {
                MediaItem media_item = (MediaItem) fragment.getItem(list_view_holder.item);
                file_name = BackupSettings.getFileName(media_item.path);
                is_dir = false;
                file_type = BackupSettings.getFileType(file_name);
                file_size = media_item.size;
                item_uri = media_item.uri;
            } else {
                file_entry = (FileEntry) fragment.getItem(list_view_holder.item);
                file_name = BackupSettings.getFileName(file_entry.name);
                is_dir = file_entry.isDirectory;
                if (is_dir == true) {
                    file_type = FileType.Directory;
                    list_view_holder.dateView.setVisibility(View.GONE);
                } else {
                    file_size = file_entry.size;
                    file_type = BackupSettings.getFileType(file_name);
                }
                item_uri = BackupSettings.resolveEntryUri(fragment.location, file_entry);
            }
            // Swipe flags vary by type, while menu flags use 0x1e only for directories and 0x1f
            // for everything else. Only Audio reaches the playlist check. Audio_Ex and all other
            // non-video types take the final branch with 15.
            if (file_type == FileType.Directory) {
                list_item_view.menuFlags = 0x1e;
                list_item_view.swipeMenuFlags = 14;
            } else if (file_type == FileType.Video || file_type == FileType.Video_Ex) {
                list_item_view.menuFlags = 0x1f;
                list_item_view.swipeMenuFlags = 1;
            } else if (file_type == FileType.Audio) {
                list_item_view.menuFlags = 0x1f;
                // Audio swipe flags depend on whether MediaLibrary reports the item's URI as being
                // in a playlist: 512 if it does, 256 if not.
                if (MediaLibrary.getInstance().isInPlaylist(item_uri)) {
                    list_item_view.swipeMenuFlags = 512;
                } else {
                    list_item_view.swipeMenuFlags = 256;
                }
            } else {
                list_item_view.menuFlags = 0x1f;
                list_item_view.swipeMenuFlags = 15;
            }
            list_view_holder.nameView.setText(file_name);
            // The subtitle is built as the type label, a space, and the formatted size. Example: a
            // PDF shows the pdf_document string, a space, and FileUtils.formatSize(file_size). A
            // type without a label, via the default case, shows the size alone.
            file_info_str = "";
            if (is_dir == true) {
                list_view_holder.thumbnail.setImageResource(R.drawable.b_3_folder);
                // The text is cleared even though the subtitle is already GONE for directories, so
                // no stale text from a recycled row remains if it is later made visible.
                list_view_holder.dateView.setText("");
            } else {
                switch (file_type) {
                    case Excel:
                        list_view_holder.thumbnail.setImageResource(R.drawable.b_3_file_excel);
                        file_info_str = BackupSettings.getString(R.string.spreadsheet);
                        break;
                    case PowerPoint:
                        list_view_holder.thumbnail.setImageResource(R.drawable.b_3_file_ppt);
                        file_info_str = BackupSettings.getString(R.string.presentation);
                        break;
                    case PDF:
                        list_view_holder.thumbnail.setImageResource(R.drawable.b_3_file_pdf);
                        file_info_str = BackupSettings.getString(R.string.pdf_document);
                        break;
                    case Zip:
                        list_view_holder.thumbnail.setImageResource(R.drawable.b_3_file_zip);
                        file_info_str = BackupSettings.getString(R.string.zip_archive);
                        break;
                    case Word:
                        list_view_holder.thumbnail.setImageResource(R.drawable.b_3_file_doc);
                        file_info_str = BackupSettings.getString(R.string.document);
                        break;
                    case Picture:
                        list_view_holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                        list_view_holder.thumbnail.setImageResource(R.drawable.b_3_file_image);
                        String path = BackupSettings.getInstance().getThumbnailPath(item_uri);
                        if (new File(path).exists()) {
                            list_view_holder.thumbnail.loadPath(path, ImageView.ScaleType.FIT_CENTER);
                        }
                        file_info_str = BackupSettings.getString(R.string.photo);
                        break;
                    case Audio:
                    case Audio_Ex:
                        list_view_holder.thumbnail.setImageResource(R.drawable.b_3_file_music);
                        file_info_str = BackupSettings.getString(R.string.music);
                        break;
                    case Video:
                    case Video_Ex:
                        list_view_holder.thumbnail.setImageResource(R.drawable.b_3_file_video);
                        file_info_str = BackupSettings.getString(R.string.video);
                        break;
                    default:
                        list_view_holder.thumbnail.setImageResource(R.drawable.b_3_file_unknown);
                }
                // The separating space is added only after a non-empty label, so an unlabeled
                // file's subtitle has no leading space.
                if (!TextUtils.isEmpty(file_info_str)) {
                    file_info_str = file_info_str + " ";
                }
                file_info_str = file_info_str + FileUtils.formatSize(file_size);
                list_view_holder.dateView.setText(file_info_str);
            }
        }
        // Both FileGridItemView and FileListItemView are cast to MenuListItemView here, so each
        // must extend it for this shared step to work.
        MenuListItemView menu_list_item_view = (MenuListItemView) view;
        // Taps toggle selection only in selection mode, and rows are pinned whenever the fragment is
        // a picker.
        menu_list_item_view.selectionMode = fragment.selectionMode;
        menu_list_item_view.pinned = fragment.isPicker();
        // A new MenuItemActionAdapter built from this adapter is created on every bind and set on
        // the view, whether the view is new or recycled.
        menu_list_item_view.setListener(new MenuItemActionAdapter(this));
        return view;
    }

}
