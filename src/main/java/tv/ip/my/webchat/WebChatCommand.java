package tv.ip.my.webchat;

import java.util.ArrayList;
import java.util.List;

public final class WebChatCommand {
    public int action;
    public boolean all;
    public String code;
    public int duration;
    public String fileId;
    public String fileUrl;
    public boolean group;
    public List ids;
    public ArrayList items;
    public long lastId;
    public int limit;
    public long pushSeq;
    public long sequence;
    public String target;
    public ArrayList targets;
    public String text;
    public int type;
    public String webSocket;
    public String webserver;

    public WebChatCommand() {
    }

    public WebChatCommand(int action, String webSocket, String code, long pushSeq, String target) {
        this.ids = new ArrayList();
        this.targets = new ArrayList();
        this.target = "";
        this.limit = 0;
        this.lastId = 0L;
        this.sequence = 0L;
        this.duration = 0;
        this.fileUrl = "";
        this.fileId = "";
        this.group = false;
        this.all = false;
        this.text = "";
        this.type = 1;
        this.items = new ArrayList();
        this.action = action;
        this.code = code;
        this.webSocket = webSocket;
        this.pushSeq = pushSeq;
        this.target = target;
    }

    public final void addItem(JsonItem jsonItem) {
        this.items.add(jsonItem);
    }
}
