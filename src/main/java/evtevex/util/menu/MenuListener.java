/*
 * Callback for ItemMenu clicks; Menu handles acionouItem and leaves adicionarTool empty.
 */
package evtevex.util.menu;

import java.util.EventListener;

public interface MenuListener extends EventListener {
	public void acionouItem(MenuEvento evento);
	public void adicionarTool(MenuEvento evento);
}
