// Stand-in for the SDK host's RNApi: a game API registered for React Native pages.
package g.main;

public interface RNApi extends CommonBridgeInterface {
}
