/*
 * Declares a contract that supplies a list of Entitlement objects and an environment string.
 */
package io.heap.core.entitlement.contract;

import ac.Entitlement;

import java.util.List;

public interface EntitlementProvider {

    List<Entitlement> getEntitlements();

    String getEnvironment();
}
