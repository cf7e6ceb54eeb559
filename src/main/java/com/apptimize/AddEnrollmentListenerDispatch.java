/*
 * Carries an enrollment listener and, when run, posts an AddListenerTask built from it to the
 * EventBus, which registers it as an OnTestEnrollmentChangedListener.
 */
package com.apptimize;

final class AddEnrollmentListenerDispatch extends ApptimizeTask
{
  final Apptimize.OnTestEnrollmentChangedListener listener;

  AddEnrollmentListenerDispatch(Apptimize.OnTestEnrollmentChangedListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void run() {
    EventBus.post(new AddListenerTask(this));
  }
}
