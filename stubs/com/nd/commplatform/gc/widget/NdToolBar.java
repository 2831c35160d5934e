/*
 * Stand-in for the 91 platform SDK's floating tool bar: the app only declares a field of this type.
 */
package com.nd.commplatform.gc.widget;

public class NdToolBar {
}
