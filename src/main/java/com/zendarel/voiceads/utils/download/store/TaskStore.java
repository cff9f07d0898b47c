package com.zendarel.voiceads.utils.download.store;

import android.content.Context;

import com.zendarel.voiceads.utils.download.data.DownloadTask;
import com.zendarel.voiceads.utils.download.data.TaskRepository;

/**
 * Keeps or drops finished tasks in the download engine's task table.
 */
public class TaskStore {
    private final TaskRepository repository;

    public TaskStore(Context context) {
        repository = new TaskRepository(context);
    }

    public void save(DownloadTask task) {
        repository.save(task);
    }

    public void remove(DownloadTask task) {
        if (task != null) {
            repository.delete(task.getId());
        }
    }

    public void removeById(long id) {
        repository.delete(id);
    }
}
