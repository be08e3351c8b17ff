/*
 * Empty abstract base class with no members.
 */
package jp.co.solrodex.cmoatab.service;

public abstract class ServiceBase  {
}
