// Stand-in for the session-recording SDK's marker interface (com.fullstory.instrumentation.FSDraw)
// that its build plugin adds to views whose draw() it hooks. It declares nothing.
package com.fullstory.instrumentation;

public interface FSDraw {
}
