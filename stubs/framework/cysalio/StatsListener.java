/*
 * Stand-in for the analytics SDK's listener type; the plug-in implements it with no members.
 */
package cysalio;

public interface StatsListener {
}
