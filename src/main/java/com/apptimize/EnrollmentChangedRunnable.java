package com.apptimize;

final class EnrollmentChangedRunnable extends ApptimizeTask
{
  final Apptimize.OnTestEnrollmentChangedListener listener;

  EnrollmentChangedRunnable(Apptimize.OnTestEnrollmentChangedListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void run() {
    EventBus.post(new ListenerNotifier(this));
  }
}
