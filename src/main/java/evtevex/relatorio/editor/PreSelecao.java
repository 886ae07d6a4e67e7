/*
 * Tracks the single item currently under the pointer on a Pagina and marks it with four red
 * 5-pixel corner squares. Changing the tracked item repaints only the selection rectangles of the
 * old and new items.
 */
package evtevex.relatorio.editor;

import evtevex.relatorio.editor.item.ItemSelecionavel;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class PreSelecao {

  private ItemSelecionavel item;
  private Pagina pagina;

  public PreSelecao(Pagina pagina) {
    this.pagina = pagina;
  }

  public void preSelecionar(ItemSelecionavel item) {
    // Does nothing when the same item is offered again, which avoids repainting on every mouse
    // move over that item.
    if (this.item != item && pagina != null) {
      removerPreSelecao();
      this.item = item;
      pagina.repaint(ScreenUtil.getRetanguloDeSelecao(item.getRetangulo()));
    }
  }

  public void removerPreSelecao() {
    if (item != null) {
      // The rectangle is captured before clearing item, because the old item's area is needed to
      // erase its handles.
      Rectangle rec = ScreenUtil.getRetanguloDeSelecao(item.getRetangulo());
      item = null;
      pagina.repaint(rec);
    }
  }

  public ItemSelecionavel itemSelecionado() {
    return item;
  }

  public void pintar(Graphics g) {
    if (item != null) {
      Rectangle r = ScreenUtil.getRetanguloDeSelecao(item.getRetangulo());
      // An empty selection rectangle draws no handles.
      if (!r.isEmpty()) {
        g.setColor(Color.red);
        g.fillRect(r.x, r.y, 5, 5);
        g.fillRect(r.x + r.width - 5, r.y, 5, 5);
        g.fillRect(r.x, r.y + r.height - 5, 5, 5);
        g.fillRect(r.x + r.width - 5, r.y + r.height - 5, 5, 5);
      }
    }
  }
}
