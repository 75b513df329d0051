package shadow;

import com.game.core.GameHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's Lua side of GameHelper.nativeCallLuaFunc: a Robolectric shadow that
 * records each call as "function|code|argument" and prints it.
 */
@Implements(GameHelper.class)
public class ShadowGameHelper {

    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void nativeCallLuaFunc(String funcName, int arg1, String arg2) {
        String call = funcName + "|" + arg1 + "|" + arg2;
        calls.add(call);
        System.out.println("Lua <- " + call);
    }
}
