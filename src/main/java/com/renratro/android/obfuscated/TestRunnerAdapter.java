/*
 * Adapts a tree of Sized tests to a JUnit runner. getDescription walks the wrapped object and
 * builds a Description tree, and applyOrdering forwards ordering requests when the wrapped object
 * supports them. The wrapped test sits in a volatile field that setTest can replace.
 */
package com.renratro.android.obfuscated;

import java.lang.annotation.Annotation;

import org.junit.runner.Description;
import org.junit.runner.manipulation.InvalidOrderingException;

public class TestRunnerAdapter extends BaseRunner implements TestOrderer {
  public TestRunnerAdapter(Class<?> testClass) {
    // asSubclass throws ClassCastException unless testClass extends SingleTest.
    this(new TestGroup(testClass.asSubclass(SingleTest.class)));
  }

  /**
   * Example: a group of 3 whose first test prints as "t" gives "TestSuite with 3 tests [example:
   * t]". An empty group gives "TestSuite with 0 tests".
   */
  public static String getSuiteName(TestGroup group) {
    int numberOfTests = group.countTests();
    String example = numberOfTests == 0 ? "" : String.format(" [example: %s]", group.testAt(0));
    return String.format("TestSuite with %s tests%s", numberOfTests, example);
  }

  /**
   * Looks up a public no-argument method named after the test. If it is missing or access is
   * denied, the test gets an empty annotation array.
   */
  public static Annotation[] getTestAnnotations(SingleTest singleTest) {
    try {
      return singleTest.getClass().getMethod(singleTest.getName()).getDeclaredAnnotations();
    } catch (SecurityException | NoSuchMethodException e) {
      // return the empty array below
    }
    return new Annotation[0];
  }

  /**
   * Declared volatile, so a test replaced by setTest on one thread is seen by later reads on
   * another.
   */
  public volatile Sized test;

  public TestRunnerAdapter(Sized sized) {
    this.setTest(sized);
  }

  private Sized getTest() {
    return this.test;
  }

  public final void setTest(Sized sized) {
    this.test = sized;
  }

  @Override
  public void applyOrdering(TestOrdering ordering) throws InvalidOrderingException {
    // If the wrapped object is not a TestOrderer, the request is silently ignored.
    if (this.getTest() instanceof TestOrderer) {
      ((TestOrderer) this.getTest()).applyOrdering(ordering);
    }
  }

  @Override
  public Description getDescription() {
    return describe(this.getTest());
  }

  /**
   * Types are checked in this order, so a SingleTest that is also a DescriptionSource is described
   * as a single test. Groups recurse into each child by index, and a group with a null name gets
   * one from getSuiteName. ForwardingWrapper objects are unwrapped recursively, and anything else
   * becomes a childless suite named after its class.
   */
  public static Description describe(Sized sized) {
    if (sized instanceof SingleTest) {
      SingleTest singleTest = (SingleTest) sized;
      return Description.createTestDescription(
              singleTest.getClass(), singleTest.getName(), getTestAnnotations(singleTest));
    } else if (sized instanceof TestGroup) {
      TestGroup group = (TestGroup) sized;
      Description description =
              Description.createSuiteDescription(group.getName() == null ? getSuiteName(group) : group.getName());
      int i = 0;
      for (int count = group.testCount(); i < count; ++i) {
        description.addChild(describe(group.testAt(i)));
      }
      return description;
    } else if (sized instanceof DescriptionSource) {
      return ((DescriptionSource) sized).getDescription();
    } else if (sized instanceof ForwardingWrapper) {
      return describe(((ForwardingWrapper) sized).getDelegate());
    } else {
      return Description.createSuiteDescription(sized.getClass());
    }
  }
}
