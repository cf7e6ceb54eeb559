/*
 * Rejects everything: each accept overload of TypeFilter returns false without inspecting its
 * argument, whatever its type.
 */
package com.apptimize;

public class NoOpTypeFilter implements TypeFilter {

  @Override
  public boolean accept(Metadata metadata) {
    // Because the argument is never read, a null metadata also yields false instead of an
    // exception.
    return false;
  }

  @Override
  public boolean accept(Event event) {
    return false;
  }

  @Override
  public boolean accept(Dimension dimension) {
    return false;
  }

  @Override
  public boolean accept(Widget widget) {
    return false;
  }

  @Override
  public boolean accept(Variant variant) {
    return false;
  }

  @Override
  public boolean accept(VariantValue debugFlags) {
    return false;
  }

  @Override
  public boolean accept(ConditionEntry conditionEntry) {
    return false;
  }

  @Override
  public boolean accept(Listener listener) {
    return false;
  }
}
