/*
 * Declares the queries on download records that lists page through and that code changes directly.
 * The status numbers are the same integers that DownloadItem tests, where 3 makes computePercent
 * return 100 and getStatusIcon pick the complete icon.
 */
package app.download.db;

import androidx.paging.DataSource;

import java.util.List;

import app.download.DownloadItem;

/**
 * The download records (DOWNLOAD_ITEM). Statuses follow the engine: 0 active, 1 waiting, 2 paused,
 * 3 complete, 4 error.
 */
public interface DownloadItemDao {
  long insert(DownloadItem download);

  void delete(DownloadItem... items);

  void update(DownloadItem... items);

  /** Deletes every record that is not active. */
  void deleteAll();

  /** Deletes the records with this status, except those waiting for Wi-Fi (error 99). */
  void deleteByStatus(int status);

  /** Stores the speed limit (the slider position) of one download. */
  void updateSpeedLimit(long gid, int speedLimit);

  /** Every record, newest first. */
  DataSource.Factory<Integer, DownloadItem> getAllFactory();

  /**
   * Takes one of the status numbers listed above and gives a factory that LivePagedListBuilder can
   * page through.
   */
  DataSource.Factory<Integer, DownloadItem> getFactoryByStatus(int status);

  /** The records in progress (statuses 0 to 2), newest first. */
  DataSource.Factory<Integer, DownloadItem> getActiveFactory();

  int getCount();

  /**
   * Returns a plain List rather than a paged factory, so all matching rows arrive in one call.
   */
  List<DownloadItem> getActiveDownloads();

  /**
   * Takes a primitive gid, while DownloadItem stores gid as a nullable Long, so pass getGid()
   * rather than the field.
   */
  List<DownloadItem> getDownloadsById(long gid);
}
