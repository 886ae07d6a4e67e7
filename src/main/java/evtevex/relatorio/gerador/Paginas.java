/*
 * Draws the pages of a report as a vertical column of zoomed page images inside a scroll pane, and
 * moves between pages by scrolling. Page rectangles are recomputed on each call from the report's
 * page size, the zoom and the component width. Painting, page lookup and scrolling therefore share
 * one layout: pages centred horizontally, 15 pixels apart and 15 pixels from the top. The
 * component must sit directly in a JViewport, because current-page lookup and scrolling cast the
 * parent to one. Zoom and navigation changes are reported back to the owning preview panel so its
 * labels and buttons follow.
 */
package evtevex.relatorio.gerador;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JViewport;

class Paginas extends JComponent {
    private PreVisualizacao preview;
    private Relatorio rel;
    /**
     * Scale applied to the page size and to page drawing; the step methods change it by 0.25.
     */
    private float zoom = 1;
    /**
     * When true, paint fills the current page with corSel instead of white.
     */
    private boolean selPagCorrente;
    private Color corSel = new Color(255,220,210);
    private static final float ZOOM_MIN = 0.25f, ZOOM_MAX = 3;
    private static final float SCROLL_MIN = 5, SCROLL_MAX = 23;

    Paginas(PreVisualizacao preview, Relatorio rel) {
        this.preview = preview;
        this.rel = rel;
        // Generates the report first so that the preferred size computed below counts its pages.
        if (rel != null && rel.getQuantidadePaginas() == 0)
            rel.gerarRelatorio();
        setBackground(Color.yellow);
        redimensionar();
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (rel != null) {
            int pagCorrente = selPagCorrente ? getPaginaCorrente() : 0;
            List<Rectangle> recs = getRetangulos();
            // Only the clip region is drawn: pages go into a buffer the size of the clip, shifted
            // so the clip's top-left corner is the buffer's origin.
            Rectangle rec = g.getClipBounds();
            List<Integer> indices = getIndicesInterseccao(rec, recs);
            if (!indices.isEmpty()) {
                BufferedImage buf = new BufferedImage(rec.width, rec.height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = buf.createGraphics();
                int indice = indices.get(0);
                Rectangle recAux = recs.get(indice);
                // Equals the first visible page's y minus the clip top, since page i starts at
                // i*height + (i+1)*15; index 2 of 800-pixel pages starts at 1645.
                int y =  indice*recAux.height  + (indice+1)*15 - rec.y;
                int x = recAux.x - rec.x;
                for (Integer i : indices) {
                    recAux = recs.get(i);
                    g2.setColor(selPagCorrente && i == pagCorrente ? corSel : Color.white);
                    g2.fillRect(x, y, recAux.width, recAux.height);
                    // Each page is painted at report scale into its own image scaled by zoom, so
                    // the report's drawing is cut off at the page bounds.
                    BufferedImage pag = new BufferedImage(recAux.width, recAux.height, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D gPag = pag.createGraphics();
                    gPag.scale(zoom, zoom);
                    rel.pintarPagina(gPag, i);
                    g2.drawImage(pag, x, y,null);
                    g2.setColor(Color.black);
                    g2.drawRect(x, y, recAux.width, recAux.height);
                    g2.setColor(Color.darkGray);
                    // Two dark strips, 2 pixels to the right and 3 below, offset 3 pixels from the
                    // corner, form a drop shadow.
                    g2.fillRect(x+recAux.width, y+3, 2, recAux.height);
                    g2.fillRect(x+3, y+recAux.height, recAux.width-1, 3);
                    y += recAux.height + 15;
                }
                g.drawImage(buf, rec.x, rec.y, null);
            }
        }
    }

    public void selecionarPagCorrente(boolean selecionar) {
        if (selPagCorrente != selecionar) {
            selPagCorrente = selecionar;
            repaint();
        }
    }

    public void setZoom(float zoom) {
        // Accepts 0.25 to 2.75; any other value is ignored.
        if (zoom >= ZOOM_MIN && zoom <= ZOOM_MAX-0.25f) {
            this.zoom = zoom;
            atualizarZoom();
        }
    }

    public float getZoom() {
        return zoom;
    }

    public void aumentarZoom() {
        // Steps up while zoom is at most 2.75, so the largest reachable value is 3.
        if (zoom <= ZOOM_MAX-0.25) {
            zoom += 0.25f;
            atualizarZoom();
        }
    }

    public void diminuirZoom() {
        // Steps down while zoom is at least 0.5, so the smallest reachable value is 0.25.
        if (zoom >= ZOOM_MIN+0.25f) {
            zoom -= 0.25f;
            atualizarZoom();
        }
    }

    public void primeira() {
        setPaginaCorrente(0);
    }

    public void ultima() {
        // With no pages this asks for page -1, which setPaginaCorrente ignores.
        setPaginaCorrente(getQuantidadePaginas()-1);
    }

    public void proxima() {
        int corrente = getPaginaCorrente();
        if (corrente < getQuantidadePaginas()-1)
            setPaginaCorrente(corrente+1);
    }

    public void anterior() {
       int corrente = getPaginaCorrente();
       if (corrente > 0)
           setPaginaCorrente(corrente-1);
    }

    public void setPaginaCorrente(int pagina) {
        List<Rectangle> recs = getRetangulos();
        Rectangle recView = ((JViewport) getParent()).getBounds();
        // Scrolls so the page top, less the 15-pixel gap, meets the top of the viewport; an
        // out-of-range page leaves the view and the toolbar untouched.
        if (pagina > -1 && pagina < recs.size()) {
            Rectangle r = recs.get(pagina);
            scrollRectToVisible(new Rectangle(recView.x,  r.y-15, recView.width, recView.height));
            preview.habilitarDesabilitar(pagina,  getQuantidadePaginas(),zoom);
            preview.atualizarLabel(pagina, getQuantidadePaginas(), zoom);
        }
    }

    public int getPaginaCorrente() {
        List<Rectangle> recs = getRetangulos();
        // The current page is the one with the most visible pixel rows in the viewport; if no page
        // intersects it, 0 is returned.
        Rectangle recView = ((JViewport) getParent()).getViewRect();
        Map<Integer, Rectangle> temp = new HashMap<Integer, Rectangle>();
        for (int i = 0; i < recs.size(); i++) {
            Rectangle r = recs.get(i);
            if (recView.intersects(r))
                temp.put(i, recView.intersection(r));
        }
        int maior = 0;
        int pag = 0;
        for (Integer i : temp.keySet()) {
            Rectangle r = temp.get(i);
            if (r.height > maior) {
                pag = i;
                maior = r.height;
            }
        }
        return pag;
    }

    public int getQuantidadePaginas() {
        if (rel != null)
            return rel.getQuantidadePaginas();
        return 0;
    }

    private void atualizarZoom() {
        redimensionar();
        revalidate();
        repaint();
        preview.atualizarLabel(getPaginaCorrente(), getQuantidadePaginas(), zoom);
        // incremento do scroll interpolado linearmente entre SCROLL_MIN e SCROLL_MAX conforme o zoom
        float a = ZOOM_MAX-ZOOM_MIN;
        float b = SCROLL_MAX-SCROLL_MIN;
        // Zoom 1 gives 5 + 18*0.75/2.75 = 9.9, cast to 9; zoom 3 gives 23.
        preview.setIncrementoScroll((int) ((b*(zoom-ZOOM_MIN)+SCROLL_MIN*a)/a));
    }

    private List<Integer> getIndicesInterseccao(Rectangle rec, List<Rectangle> recs) {
        ArrayList<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < recs.size(); i++) {
            if (recs.get(i).intersects(rec))
                indices.add(i);
        }
        return indices;
    }

    private List<Rectangle> getRetangulos() {
        List<Rectangle> list = new ArrayList<Rectangle>();
        if (rel != null) {
            Dimension tam = rel.getTamanhoPaginaPreview();
            tam = new Dimension((int) (tam.width*zoom), (int) (tam.height*zoom));
            // x becomes negative when the component is narrower than a zoomed page.
            int x = (getWidth() -tam.width) /2;
            int y = 15;
            for (int i = 0; i<rel.getQuantidadePaginas(); i++) {
                list.add(new Rectangle(new Point(x, y), tam));
                y += tam.height+15;
            }
        }
        return list;
    }

    private void redimensionar() {
        if (rel != null) {
            Dimension tam = rel.getTamanhoPaginaPreview();
            int qtdePag = rel.getQuantidadePaginas();
            int w = (int) (tam.width*zoom)+30;
            // Three 600x800 pages at zoom 1 give 630 by 2400 + 4*15 = 2460: 15 pixels on each
            // side, plus a gap above each page and one below the last.
            int h = (int) (tam.height*qtdePag*zoom) + (qtdePag+1)*15;
            setPreferredSize(new Dimension(w,h));
        }
    }

}
