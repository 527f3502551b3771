/*
 * Empty base type that observers are registered and removed under; only its LingdoObserverImpl
 * subclass receives notifications.
 */
package com.ixlavik.lingdo.utilities.component.share.obs;

public abstract class LingdoObserver {

}
