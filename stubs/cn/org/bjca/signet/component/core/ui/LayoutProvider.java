// Stand-in for the BJCA signing SDK's LayoutProvider: marks the class that builds the SDK's screens, written from this app's calls.
package cn.org.bjca.signet.component.core.ui;

public interface LayoutProvider {
}
