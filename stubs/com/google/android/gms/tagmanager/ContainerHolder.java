// Stand-in for Google Tag Manager v4's com.google.android.gms.tagmanager.ContainerHolder. The
// container comes from the default container raw resource; refresh reads it again and then tells
// the listener, on the main looper, that a container is available. The status is a failure only
// when the resource cannot be read.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContainerHolder {
    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final Context context;
    private final int resourceId;
    private Container container;
    private Status status;
    private ContainerAvailableListener listener;

    ContainerHolder(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
        load();
    }

    public Status getStatus() {
        return status;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        if (load() && listener != null) {
            final ContainerAvailableListener available = listener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    available.onContainerAvailable(ContainerHolder.this, "default");
                }
            });
        }
    }

    /**
     * Reads the raw container. A failed read keeps the container already held, as a failed
     * refresh does.
     */
    private boolean load() {
        try {
            InputStream in = context.getResources().openRawResource(resourceId);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                container = new Container(new JSONObject(out.toString("UTF-8")));
            } finally {
                in.close();
            }
            status = new Status(Status.SUCCESS);
            return true;
        } catch (IOException | JSONException | Resources.NotFoundException e) {
            if (container == null) {
                status = new Status(Status.ERROR);
            }
            return false;
        }
    }
}
