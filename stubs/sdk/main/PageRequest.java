// Stand-in for the SDK host's PageRequest: one bundle to download, by name.
package sdk.main;

public class PageRequest {
    private final String name;

    public PageRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
