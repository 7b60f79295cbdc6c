package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.ChannelListFragment;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.start.AppStart;

/**
 * J26 AI assistant: a channel of the list that has the assistant (enable_my_djinni, with its
 * language and context) opens from its row with the assistant on and the channel's language and
 * context for it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DjinniAssistantChannelTest {

    @Test
    public void channelRowOpensTheChannelWithItsAssistant() throws Exception {
        try (AppStart start = new AppStart()) {
            // the channel search service (css) is not in the stand-in: a front server answers it and passes the rest on
            HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            front.createContext("/css/channel", ex -> reply(ex, 200, ("{\"channels\":[{\"name\":\"botroom\",\"topic\":\"Bot room\","
                    + "\"enable_my_djinni\":true,\"my_djinni_initial\":true,\"my_djinni_language\":\"en-US\","
                    + "\"my_djinni_context\":\"Answer in one line\"}]}").getBytes()));
            front.createContext("/", ex -> forward(ex, start.server.baseUrl()));
            front.start();
            try {
                ChatDatabase.instance.setStringSetting("mas_server", "http://127.0.0.1:" + front.getAddress().getPort());
                ChatController.instance.settings.initSettings();
                MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11933332222");
                ChannelListFragment list = (ChannelListFragment) main.channelFragment;
                assertTrue(AppStart.describe(main), start.await(() -> list.channels.size() == 1));

                // the user taps the channel's row, as the list's adapter binds it
                RecyclerView.Adapter adapter = list.channelRecycler.getAdapter();
                RecyclerView.ViewHolder row = adapter.createViewHolder(list.channelRecycler, adapter.getItemViewType(0));
                adapter.bindViewHolder(row, 0);
                int before = start.trail.size();
                row.itemView.findViewById(R.id.click_view).performClick();
                start.afterAction();
                Activity screen = start.trail.get(before);
                assertTrue(AppStart.describe(screen), screen instanceof ChannelActivity);
                ChannelActivity channel = (ChannelActivity) screen;
                assertEquals("botroom", channel.getChannelName());
                assertTrue(channel.enableMyDjinni);
                assertTrue(channel.myDjinniInitial);
                assertEquals("en-US", channel.myDjinniLanguage);
                assertEquals("Answer in one line", channel.myDjinniContext);
            } finally {
                front.stop(0);
            }
        }
    }

    private static void forward(HttpExchange ex, String base) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + ex.getRequestURI()).openConnection();
        c.setRequestMethod(ex.getRequestMethod());
        ex.getRequestHeaders().forEach((k, v) -> { if (k != null) c.setRequestProperty(k, v.get(0)); });
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            reply(ex, status, in == null ? new byte[0] : in.readAllBytes());
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
