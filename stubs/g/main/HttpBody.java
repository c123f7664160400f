// Stand-in for the SDK host's HttpBody: a request body with its mime type.
package g.main;

public class HttpBody {
    private final String mimeType;
    private final String content;

    public HttpBody(String mimeType, String content) {
        this.mimeType = mimeType;
        this.content = content;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getContent() {
        return content;
    }
}
