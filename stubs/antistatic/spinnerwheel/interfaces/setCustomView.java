// Stand-in for the android-spinnerwheel library: the item text callback, the same interface as
// kankan's so that one implementation serves both wheels.
package antistatic.spinnerwheel.interfaces;

public interface setCustomView extends kankan.wheel.widget.interfaces.setCustomView {
}
