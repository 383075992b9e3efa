// Stand-in for the core SDK's entitlement; nothing reads it.
package ac

class Entitlement
