/*
 * Callback that passes one value chosen in a goal picker to its host.
 */
package tw.com.Drameza.HealthClass;

public interface GoalAdderInterface {
	public void setValue(float value);
}
