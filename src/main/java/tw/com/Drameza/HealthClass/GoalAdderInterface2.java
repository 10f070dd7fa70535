/*
 * Callback that passes two values chosen in a goal picker to its host.
 */
package tw.com.Drameza.HealthClass;

public interface GoalAdderInterface2 {
	public void setValue(float value1,float value2);
}
