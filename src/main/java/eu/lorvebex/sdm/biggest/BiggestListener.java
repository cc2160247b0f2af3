/*
 * Callback the worker uses to announce that its result list was replaced.
 */
package eu.lorvebex.sdm.biggest;

interface BiggestListener
{
  public abstract void onDataChanged();
}
