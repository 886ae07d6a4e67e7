/*
 * Swing editing surface for one report page: it draws a white sheet 20 pixels in from the origin
 * with a alternating-colour grid, a drop shadow, a dashed printable-area rectangle and guide
 * lines, then delegates item painting to the tree model, pre-selection and selection. Page size
 * comes from a FormatoPagina, and margins are held in centimetres in the order left, right, top,
 * bottom. Two rulers mirror the size and margins: setters push changes to them, and ruler drags
 * come back through actionPerformed. Size or zoom changes go through atualizarTamanho, which
 * resizes the component, refreshes the model and notifies ChangeListeners.
 */
package evtevex.relatorio.editor;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.relatorio.editor.item.ItemSelecionavel;
import evtevex.relatorio.editor.propriedade.Editavel;
import evtevex.relatorio.editor.propriedade.EditorBoolean;
import evtevex.relatorio.editor.propriedade.EditorCentimetros;
import evtevex.relatorio.editor.propriedade.EditorFormatoPagina;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class Pagina extends JComponent
  implements ActionListener, ItemSelecionavel, Editavel, Scrollable {

  /**
   * The horizontal ruler carries the width and the left and right margins; the vertical ruler
   * carries the height and the top and bottom margins.
   */
  private final Regua reguaHoriz = new Regua(4);
  private final Regua reguaVerti = new Regua(5);
  /**
   * Centimetres, indexed 0 left, 1 right, 2 top, 3 bottom; actionPerformed and every margin getter
   * and setter rely on this order.
   */
  private float[] margens = new float[] {1.5f, 1.5f, 1.5f, 1.5f};
  private String[] campos = new String[0];
  private String[] variaveis = new String[0];
  private double zoom = 1;
  private FormatoPagina formato = new FormatoPagina();
  private ModeloPagina modelo;
  private PreSelecao preSelecao;
  private Selecao selecao;
  private ArrayList linhas;
  private Class itemEmCriacao;
  private boolean exibirLinhasGuias = true;
  private boolean forcarRetrato = false;

  /**
   * Components grouped by an integer key; getComponentes flattens all groups.
   */
  private Map<Integer, List<Componente>> itens = new HashMap<Integer, List<Componente>>();

  public Pagina() {
    reguaHoriz.setComprimento(formato.getTamanho()[0]);
    reguaHoriz.setMargens(margens[0], margens[1]);
    reguaHoriz.addActionListener(this);
    reguaVerti.setComprimento(formato.getTamanho()[1]);
    reguaVerti.setMargens(margens[2], margens[3]);
    reguaVerti.addActionListener(this);
    // The tree's root node wraps this page, and each model change re-syncs the selection with the
    // tree paths.
    modelo = new ModeloArvore(new DefaultMutableTreeNode(this));
    modelo.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        selecao.selecionarPaths();
      }
    });
    preSelecao = new PreSelecao(this);
    selecao = new Selecao(this, preSelecao);
    linhas = new ArrayList();
    itemEmCriacao = null;
    // Runs last so that the rulers, model and selection already exist when it refreshes rectangles
    // and fires a change.
    atualizarTamanho();
  }

  public void addChangeListener(ChangeListener l) {
    listenerList.add(ChangeListener.class, l);
  }

  public void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }

  public double getZoom() {
    return zoom;
  }

  public boolean getExibirLinhasGuias() {
    return exibirLinhasGuias;
  }

  public void setExibirLinhasGuias(boolean mostrar) {
    exibirLinhasGuias = mostrar;
    reguaHoriz.setExibirLinhasGuias(mostrar);
    reguaVerti.setExibirLinhasGuias(mostrar);
    repintarScrollPane();
  }

  public void setZoom(double zoom) {
    this.zoom = zoom;
    reguaHoriz.setZoom(zoom);
    reguaVerti.setZoom(zoom);
    atualizarTamanho();
  }

  public Regua getReguaHorizontal() {
    return reguaHoriz;
  }

  public Regua getReguaVertical() {
    return reguaVerti;
  }

  public ModeloArvore getModeloArvore() {
    return (ModeloArvore)modelo;
  }

  public Selecao getComponenteSelecao() {
    return selecao;
  }

  public String[] getCamposDoBanco() {
    return campos;
  }

  public void setCamposDoBanco(String[] campos) {
    this.campos = campos;
  }

  public String[] getVariaveis() {
    return variaveis;
  }

  public void setVariaveis(String[] variaveis) {
    this.variaveis = variaveis;
  }

  public List<Componente> getComponentes() {
    List<Componente> retorno = new ArrayList<Componente>();
    // HashMap key order is unspecified, so the groups are concatenated in no guaranteed order.
    for (Integer pagina : itens.keySet()) {
      retorno.addAll(itens.get(pagina));
    }

    return retorno;
  }

  public Object[] getPropriedades() {
    // Flat list of alternating property name and editor class pairs, eight pairs in all.
    return new Object[] {
      "altura",          EditorCentimetros.class,
      "largura",         EditorCentimetros.class,
      "margem esquerda", EditorCentimetros.class,
      "margem direita",  EditorCentimetros.class,
      "margem superior", EditorCentimetros.class,
      "margem inferior", EditorCentimetros.class,
      "for\u00e7ar retrato",  EditorBoolean.class,
      "formato",         EditorFormatoPagina.class
    };
  }

  /**
   * Adiciona uma linha-guia a Pagina.
   */
  public void adicionarLinhaGuia(LinhaGuia linha) {
    // A horizontal guide is placed along the y axis, so it goes to the vertical ruler, and a
    // vertical guide goes to the horizontal ruler. A line that is neither is still stored in
    // linhas.
    if (linha.horizontal())
      reguaVerti.adicionarLinhaGuia(linha);
    else if (linha.vertical())
      reguaHoriz.adicionarLinhaGuia(linha);
    linhas.add(linha);
  }

  /**
   * Remove uma linha-guia da Pagina.
   */
  public void removerLinhaGuia(LinhaGuia linha) {
    if (linha.horizontal())
      reguaVerti.removerLinhaGuia(linha);
    else if (linha.vertical())
      reguaHoriz.removerLinhaGuia(linha);
    if (linhas.contains(linha))
      linhas.remove(linha);
  }

  public LinhaGuia[] getLinhasGuias() {
    return (LinhaGuia[])linhas.toArray(new LinhaGuia[linhas.size()]);
  }

  public LinhaGuia[] getLinhasHorizontais() {
    ArrayList lns = new ArrayList();
    Iterator itr = linhas.iterator();
    while (itr.hasNext()) {
      LinhaGuia linha = (LinhaGuia)itr.next();
      if (linha.horizontal())
        lns.add(linha);
    }
    return (LinhaGuia[])lns.toArray(new LinhaGuia[lns.size()]);
  }

  public LinhaGuia[] getLinhasVerticais() {
    ArrayList lns = new ArrayList();
    Iterator itr = linhas.iterator();
    while (itr.hasNext()) {
      LinhaGuia linha = (LinhaGuia)itr.next();
      if (linha.vertical())
        lns.add(linha);
    }
    return (LinhaGuia[])lns.toArray(new LinhaGuia[lns.size()]);
  }

  public int[] getPosicaoLinhasHorizontais() {
    LinhaGuia[] lns = getLinhasHorizontais();
    int[] pos = new int[lns.length];
    for (int i = 0; i < lns.length; i++) {
      pos[i] = lns[i].getPosicao();
    }
    return pos;
  }

  public int[] getPosicaoLinhasVerticais() {
    LinhaGuia[] lns = getLinhasVerticais();
    int[] pos = new int[lns.length];
    for (int i = 0; i < lns.length; i++) {
      pos[i] = lns[i].getPosicao();
    }
    return pos;
  }

  /**
   * Retorna a LinhaGuia na posicao do ponto <tt>pt</tt>.
   */
  public LinhaGuia getLinhaGuiaNaPosicao(Point pt) {
    // Tolerance of 3 pixels on either side: a horizontal guide at 100 matches any point with y
    // from 97 to 103. The first match in insertion order wins, and null means no guide is near.
    final int prox = 3;
    Iterator itr = linhas.iterator();
    while (itr.hasNext()) {
      LinhaGuia ln = (LinhaGuia)itr.next();
      int pos = ln.getPosicao();
      if ((ln.horizontal() && pt.y >= pos-prox && pt.y <= pos + prox) ||
        (ln.vertical() && pt.x >= pos-prox && pt.x <= pos+prox))
      {
        return ln;
      }
    }
    return null;
  }

  public void setLargura(float largura) {
    // Builds a new size array that keeps the current height, then resizes the component and
    // rulers.
    formato.setTamanho(new float[] {largura, formato.getTamanho()[1]});
    atualizarTamanho();
  }

  public float getLargura() {
    return formato.getTamanho()[0];
  }

  public void setAltura(float altura) {
    formato.setTamanho(new float[] {formato.getTamanho()[0], altura});
    atualizarTamanho();
  }

  public float getAltura() {
    return formato.getTamanho()[1];
  }

  public javax.print.attribute.standard.MediaSizeName getFormato() {
    return formato.getFormato();
  }

  public void setFormato(javax.print.attribute.standard.MediaSizeName formato) {
    this.formato.setFormato(formato);
    atualizarTamanho();
  }

  public boolean getForcarRetrato() {
    return forcarRetrato;
  }

  public void setForcarRetrato(boolean b) {
    forcarRetrato = b;
    atualizarTamanho();
  }

  public void setMargemEsquerda(float margem) {
    // Each margin setter updates the ruler pair on its own axis, recomputes item rectangles in the
    // model and repaints the viewport and ruler headers.
    margens[0] = margem;
    reguaHoriz.setMargens(margens[0], margens[1]);
    modelo.atualizarRetangulos();
    repintarScrollPane();
  }

  public float getMargemEsquerda() {
    return margens[0];
  }

  public void setMargemDireita(float margem) {
    margens[1] = margem;
    reguaHoriz.setMargens(margens[0], margens[1]);
    modelo.atualizarRetangulos();
    repintarScrollPane();
  }

  public float getMargemDireita() {
    return margens[1];
  }

  public void setMargemSuperior(float margem) {
    margens[2] = margem;
    reguaVerti.setMargens(margens[2], margens[3]);
    modelo.atualizarRetangulos();
    repintarScrollPane();
  }

  public float getMargemSuperior() {
    return margens[2];
  }

  public void setMargemInferior(float margem) {
    margens[3] = margem;
    reguaVerti.setMargens(margens[2], margens[3]);
    modelo.atualizarRetangulos();
    repintarScrollPane();
  }

  public float getMargemInferior() {
    return margens[3];
  }

  public int[] getMargensEmPixels() {
    // Converts each centimetre margin through ScreenUtil and truncates it to int, keeping the
    // left, right, top, bottom order.
    return new int[] {
      (int)ScreenUtil.getPixelsDeCentimetros(margens[0]),
      (int)ScreenUtil.getPixelsDeCentimetros(margens[1]),
      (int)ScreenUtil.getPixelsDeCentimetros(margens[2]),
      (int)ScreenUtil.getPixelsDeCentimetros(margens[3])
    };
  }

  public int[] getTamanhoEmPixels() {
    return new int[] {
      (int)ScreenUtil.getPixelsDeCentimetros(formato.getTamanho()[0]),
      (int)ScreenUtil.getPixelsDeCentimetros(formato.getTamanho()[1])
    };
  }

  public boolean haItemEmCriacao() {
    return itemEmCriacao != null;
  }

  public Class getItemParaCriar() {
    return itemEmCriacao;
  }

  public void setItemParaCriar(Class item) {
    itemEmCriacao = item;
  }

  public void paint(java.awt.Graphics g) {
    super.paint(g);

    int[] tam = getTamanhoEmPixels(); // tamanho da pagina
    int[] marg = getMargensEmPixels(); // margens da pagina

    Graphics2D g2 = (Graphics2D)g;
    // g2 is the same object as g, so this scale also applies to the model, pre-selection and
    // selection painting at the end of this method.
    g2.scale(zoom, zoom);

    // traca as linhas de um e meio centimetro
    final double incremento = 14.1732285;
    // Counts grid lines so that even lines use the one-centimetre colour and odd lines use the
    // half-centimetre colour.
    int flag = 0;

    g2.setColor(Color.white); // pinta a pagina de branco
    // The sheet starts at 20,20, which matches getRetangulo and the 40-pixel padding added in
    // atualizarTamanho.
    g2.fillRect(20, 20, tam[0], tam[1]);

    // Position is accumulated as a double and truncated only for drawing, so rounding error does
    // not build up across many lines.
    for (double i = 20; (int)i < tam[0]; i += incremento) {
      g2.setColor(flag % 2 == 0 ? Constantes.COR_LINHA_UM_CENTIMETRO : Constantes.COR_LINHA_MEIO_CENTIMETRO);
      g2.drawLine((int)i, 20, (int)i, 20 + tam[1]);
      ++flag;
    }

    flag = 0;

    for (double i = 20; (int)i < tam[1]; i += incremento) {
      g2.setColor(flag % 2 == 0 ? Constantes.COR_LINHA_UM_CENTIMETRO : Constantes.COR_LINHA_MEIO_CENTIMETRO);
      g2.drawLine(20, (int)i, 20 + tam[0], (int)i);
      ++flag;
    }

    g2.setColor(Color.black);
    g2.drawRect(20, 20, tam[0], tam[1]);
    // sombra direita vertical
    g2.setColor(Color.gray);
    // Gray strips 3 pixels thick, offset down and to the right of the border, form the drop
    // shadow.
    g2.fillRect(21 + tam[0], 24, 3, tam[1]);
    // sombra inferior horizontal
    g2.fillRect(24, 21 + tam[1], tam[0], 3);

    // The stroke is saved and restored so that only the margin rectangle is drawn dashed.
    java.awt.Stroke tmp = g2.getStroke();
    g2.setStroke(Constantes.TRACEJADO);
    g2.setColor(Color.blue);
    // The printable area is the page inset by the margins, the same rectangle that
    // getAreaImprimivel returns.
    g2.drawRect(20 + marg[0], 20 + marg[2], tam[0] - marg[0] - marg[1],
      tam[1] - marg[2] - marg[3]);
    g2.setStroke(tmp);

    if (exibirLinhasGuias) {
      g2.setColor(Color.red);
      int[] lns = getPosicaoLinhasHorizontais();
      // The component size is divided by zoom because the graphics are already scaled, so the
      // guides reach the component edges at any zoom.
      int w = (int)(getWidth()/zoom);
      int h = (int)(getHeight()/zoom);
      for (int i = 0; i < lns.length; i++) {
        g2.drawLine(0, lns[i], w, lns[i]);
      }
      lns = getPosicaoLinhasVerticais();
      for (int i = 0; i < lns.length; i++) {
        g2.drawLine(lns[i], 0, lns[i], h);
      }
    }

    // Items, pre-selection handles and selection are drawn in this order, so the selection appears
    // on top.
    modelo.repintar(g); // pinta os objetos
    preSelecao.pintar(g);
    selecao.pintar(g);
  }

  /**
   * Retorna um retangulo que representa a areo da pagina.
   */
  public Rectangle getRetangulo() {
    int[] tam = getTamanhoEmPixels(); // tamanho da pagina
    final int tmp = 20; // para manter o local da pagina;
    return new Rectangle(tmp, tmp, tam[0], tam[1]);
  }

  public Rectangle2D.Float getRetangulo2D() {
    Rectangle rec = getRetangulo();
    return new Rectangle2D.Float(rec.x, rec.y, rec.width, rec.height);
  }

  /**
   * Returna um retangulo que representa a area de impressao, desconsiderando as margens da pagina.
   * @return um retangulo que representa a area de impressao, desconsiderando as margens da pagina.
   */
  public Rectangle getAreaImprimivel() {
    int[] tam = getTamanhoEmPixels(); // tamanho da pagina
    int[] marg = getMargensEmPixels(); // margens da pagina
    final int tmp = 20; // para manter o local da pagina;
    return new Rectangle(tmp + marg[0], tmp + marg[2],
      tam[0] - marg[0] - marg[1], tam[1] - marg[2] - marg[3]);
  }

  /**
   * The page keeps the ItemSelecionavel and Editavel contracts, but its geometry, font and colour
   * are not editable this way, so these setters do nothing and the getters return null.
   */
  public void setRetangulo2D(Rectangle2D.Float retangulo) {}

  public void setRetangulo(Rectangle retangulo) {}

  public boolean redimensionavel() {
    return false;
  }

  public void setFonte(java.awt.Font fonte) {}

  public java.awt.Font getFonte() {
    return null;
  }

  public void setCorDaFonte(java.awt.Color cor) {}

  public java.awt.Color getCorDaFonte() {
    return null;
  }

  public void copiarAtributosDe(ItemSelecionavel item) {}

  public String toString() {
    return "p\u00e1gina";
  }

  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    if (o instanceof Regua) {
      Regua regua = (Regua)o;
      switch (e.getID()) {
        // The event ID chooses which margin the ruler moved: IDs 0 and 1 read the horizontal
        // ruler's two margins, and IDs 2 and 3 read the vertical ruler's two. Any other ID changes
        // no margin but still refreshes and fires.
        case 0:
          margens[0] = regua.getMargens()[0];
          break;
        case 1:
          margens[1] = regua.getMargens()[1];
          break;
        case 2:
          margens[2] = regua.getMargens()[0];
          break;
        case 3:
          margens[3] = regua.getMargens()[1];
          break;
      }
      modelo.atualizarRetangulos();
      // está repintando todos mesmo
      repaint();
      // Notifies listeners, for example property editors, that the margins changed from the ruler.
      fireStateChanged();
    }
  }

  public boolean getScrollableTracksViewportHeight() {
    // Both tracks methods return false, so the component keeps its preferred size and the
    // enclosing scroll pane shows scrollbars when it is larger.
    return false;
  }

  public boolean getScrollableTracksViewportWidth() {
    return false;
  }

  public Dimension getPreferredScrollableViewportSize() {
    return getPreferredSize();
  }

  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
    return 200; // usado para andar por blocos
  }

  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
    return 25; // usado para andar em pixel por pixel
  }

  /**
   * Walks up the parent chain and repaints every viewport it meets. At the first JScrollPane it
   * repaints the column and row headers and stops.
   */
  private void repintarScrollPane() {
    Container c = getParent();
    while (c != null) {
      if (c instanceof JViewport) {
        JViewport view = (JViewport)c;
        view.repaint();
      }
      else if (c instanceof JScrollPane) {
        JScrollPane scroll = (JScrollPane)c;
        scroll.getColumnHeader().repaint();
        scroll.getRowHeader().repaint();
        break;
      }
      c = c.getParent();
    }
  }

  private void atualizarTamanho() {
    int[] tam = getTamanhoEmPixels();
    // Adds 20 pixels of padding on each side of the sheet before scaling. For example, a 600 by
    // 800 pixel page at zoom 1.5 becomes 960 by 1260.
    Dimension dim = new Dimension(tam[0] + 40, tam[1] + 40);
    setPreferredSize(new Dimension((int)(dim.width * zoom), (int)(dim.height * zoom)));
    // setSize is applied as well as the preferred size, so the new size takes effect even before
    // the layout is revalidated.
    setSize(new Dimension((int)(dim.width * zoom), (int)(dim.height * zoom)));
    reguaHoriz.setComprimento(formato.getTamanho()[0]);
    reguaVerti.setComprimento(formato.getTamanho()[1]);
    // Skips the model refresh if no model exists yet.
    if (modelo != null) {
      modelo.atualizarRetangulos();
      modelo.revalidarItens();
    }
    repintarScrollPane();
    fireStateChanged();
  }

  private void fireStateChanged() {
    Object[] ouvintes = listenerList.getListenerList();
    // listenerList stores class and listener pairs side by side, so the loop steps by two and
    // checks the class slot at even indices.
    for (int i = 0; i <= ouvintes.length-2; i += 2) {
      if (ouvintes[i] == ChangeListener.class)
        ((ChangeListener)ouvintes[i + 1]).stateChanged(new ChangeEvent(this));
    }
  }
}
