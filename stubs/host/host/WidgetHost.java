/*
 * The host's part, not the app's: what a home screen does with the app's widgets, added to Robolectric's
 * AppWidgetManager stand-in (use it with @Config(shadows = WidgetHost.class)). Each placed widget's view
 * sits in an AppWidgetHostView laid out at a launcher's size, updates are applied to it there, an update
 * for a provider reaches each of its placed widgets, a partial update is merged into a widget's last
 * views, and a widget's list gets its rows from the app's RemoteViewsService through the service's
 * binder, as a launcher's list does (so row taps work). Like a launcher, which gets each update from
 * the system, it binds lists and lays out a frame later.
 */
package host;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;

import com.android.internal.widget.IRemoteViewsFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {

    @Override
    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        View view = getViewFor(appWidgetId);
        if (view != null && view.getParent() == null) {
            new AppWidgetHostView(RuntimeEnvironment.getApplication()).addView(view);
        }
        super.updateAppWidget(appWidgetId, views);
        final View shown = getViewFor(appWidgetId);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                bindLists(shown);
                View host = (View) shown.getParent();
                host.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                host.layout(0, 0, 1080, 1920);
            }
        }, ShadowChoreographer.getFrameDelay().toMillis());
    }

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    /** A partial update is merged into the widget's last views, as the system keeps them, and applied to its view. */
    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            Object widget = ((Map<?, ?>) ReflectionHelpers.getField(this, "widgetInfos")).get(id);
            ((RemoteViews) ReflectionHelpers.getField(widget, "lastRemoteViews")).mergeRemoteViews(views);
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }

    private static void bindLists(View view) {
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() instanceof RemoteViewsAdapter) {
            Intent intent = ((RemoteViewsAdapter) ((AbsListView) view).getAdapter()).getRemoteViewsServiceIntent();
            ((AdapterView) view).setAdapter(new Rows(intent));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                bindLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A list's rows as the launcher gets them: from the factory behind the RemoteViewsService's binder. */
    private static class Rows extends BaseAdapter {
        private final IRemoteViewsFactory factory;

        /**
         * Robolectric's own list stand-in binds the service the moment the update is applied, before a
         * service the widget started has run; the launcher binds later, so that early factory is dropped.
         */
        Rows(Intent intent) {
            ((Map<?, ?>) ReflectionHelpers.getStaticField(RemoteViewsService.class, "sRemoteViewFactories"))
                    .remove(new Intent.FilterComparison(intent));
            try {
                Class<? extends RemoteViewsService> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(RemoteViewsService.class);
                factory = IRemoteViewsFactory.Stub.asInterface(
                        Robolectric.buildService(type, intent).create().get().onBind(intent));
                factory.onDataSetChanged();
            } catch (ClassNotFoundException | RemoteException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int getCount() {
            try {
                return factory.getCount();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            try {
                return factory.getItemId(position);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                return factory.getViewAt(position).apply(parent.getContext(), parent);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
