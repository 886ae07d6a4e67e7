/*
 * Base for items laid out on a page model, keeping each item's absolute rectangle together with
 * its offset, posicao, from its band or from the 20-pixel page margin. A static list of all live
 * instances backs case-insensitive unique names for setNome and gerarNome. The esquerda, topo,
 * largura and altura setters change the offset or size, pass the resulting absolute rectangle to
 * modelo.moverItem, then notify ChangeListeners; the rectangle and band setters instead recompute
 * the offset from the rectangle. Subclasses use the shared helpers to paint corner brackets and
 * aligned text in the item's font.
 */
package evtevex.relatorio.editor.item;

import evtevex.comum.ParametrosGerais;
import evtevex.relatorio.editor.Constantes;
import evtevex.relatorio.editor.ModeloPagina;
import evtevex.relatorio.editor.propriedade.Editavel;
import evtevex.relatorio.editor.propriedade.EditorDecimais;
import evtevex.relatorio.editor.propriedade.EditorInteiros;
import evtevex.relatorio.editor.propriedade.EditorString;
import evtevex.relatorio.gerador.Bordas;
import evtevex.util.Funcoes;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public abstract class AbstractItemModelo implements ItemModelo, Editavel 
{
    
    private EventListenerList listenerList = new EventListenerList();
    protected String nome;
    /**
     * Every constructed item is added here and stays until removerInstancia or
     * limparTabelasEstaticas, so its name keeps blocking reuse until then.
     */
    protected static ArrayList<AbstractItemModelo> instancias = new ArrayList();
    /** 
     * Posição do item em relação a sua banda. 
     * */
    protected int[] posicao;
    /** 
     * O retângulo é a região que o item de fato ocupa no modelo, ou seja, ele 
     * não necessariamente estará contido na banda. 
     * */
    protected Rectangle2D.Float retangulo = new Rectangle2D.Float();
    /** Banda corrente. */
    protected ItemSelecionavel banda;
    protected TreeNode treeNode;
    protected ModeloPagina modelo;
    protected Font fonte;
    protected Color corDaFonte;
    protected int alinHori;
    protected Bordas bordas;
    
    
    public AbstractItemModelo(ModeloPagina modelo) 
    {
        instancias.add(this);
        this.modelo = modelo;
        nome = "";
        posicao = new int[2];
        // Replaces the object made by the field initializer.
        retangulo = new Rectangle2D.Float();
        banda = null;
        treeNode = new DefaultMutableTreeNode(this);
        // Falls back to Arial when the configured default font name counts as empty text.
        fonte = new Font(Funcoes.textoVazio(ParametrosGerais.getFontePadrao()) ? 
            "Arial" : ParametrosGerais.getFontePadrao(), Font.PLAIN, 12);
        corDaFonte = Color.black;
        // Value 2 takes the default branch of pintarString: left aligned with 3 pixels of padding.
        alinHori = 2;
        bordas = new Bordas();
    }
    
    public abstract String getTipoItem();

    public void addChangeListener(ChangeListener listener) 
    {
        listenerList.add(ChangeListener.class, listener);
    }
    
    public void removeChangeListener(ChangeListener listener) 
    {
        listenerList.remove(ChangeListener.class, listener);
    }
    
    public void copiarAtributosDe(ItemSelecionavel item) 
    {
        // Only copies from another AbstractItemModelo; the rectangle is cloned and the borders are
        // copy-constructed so the items share neither, while font and colour references are
        // shared.
        if (item instanceof AbstractItemModelo) 
        {
            AbstractItemModelo tmp = (AbstractItemModelo) item;
            setFonte(tmp.getFonte());
            setRetangulo2D((Rectangle2D.Float) tmp.getRetangulo2D().clone());
            setBordas(new Bordas(tmp.getBordas()));
            setCorDaFonte(tmp.getCorDaFonte());
        }
    }
    
    /**
     * Retorna um array de elementos do seguinte tipo: os elementos de índices 
     * pares contém o nome da propriedade do tipo String, e o seu tipo 
     * (editor de propriedade) é especificado pelo próximo elemento na forma 
     * de um objeto do tipo Class.
     * 
     * @return Contém os atributos editáveis do objeto.
     */
    public Object[] getPropriedades()
    {
        // Pairs a property name with the editor class used to edit it.
        return new Object[] { "nome", EditorString.class, 
                "altura", EditorDecimais.class, "largura", EditorDecimais.class, 
                "esquerda", EditorInteiros.class, "topo", EditorInteiros.class };
    }
    
    public Rectangle2D.Float getRetangulo2D() 
    {
        return retangulo;
    }
    
    public void setRetangulo2D(Rectangle2D.Float retangulo) 
    {
        // Keeps the caller's object without copying, then derives posicao from it relative to the
        // current band.
        this.retangulo = retangulo;
        atualizarPosicao();
    }
    
    public Rectangle getRetangulo() 
    {
        // Coordinates are truncated toward zero.
        return new Rectangle((int) retangulo.x, (int) retangulo.y, (int) retangulo.width, 
            (int) retangulo.height);
    }
    
    public void setRetangulo(Rectangle retangulo) 
    {
        this.retangulo = new Rectangle2D.Float(retangulo.x, retangulo.y, retangulo.width, 
            retangulo.height);
        atualizarPosicao();
    }
    
    public int getEsquerda() 
    {
        return posicao[0];
    }
    
    public void setEsquerda(int pos) 
    {
        // The offset changes first so moverItem computes the new absolute place from it before
        // listeners are told.
        posicao[0] = pos;
        moverItem();
        fireStateChanged();
    }
    
    public int getTopo() 
    {
        return posicao[1];
    }
    
    public void setTopo(int pos) 
    {
        posicao[1] = pos;
        moverItem();
        fireStateChanged();
    }

    public float getLargura() 
    {
        return retangulo.width;
    }
    
    public void setLargura(float largura) 
    {
        // The width changes in place on retangulo, and moverItem then hands the model a new
        // rectangle of that size.
        retangulo.width = largura;
        moverItem();
        fireStateChanged();
    }
    
    public float getAltura() 
    {
        return retangulo.height;
    }
    
    public void setAltura(float altura) 
    {
        retangulo.height = altura;
        moverItem();
        fireStateChanged();
    }
    
    public String getNome() 
    {
        return nome;
    }
    
    public void setNome(String nome) 
    {
        // Ignored when any registered item, including this one, already has the name ignoring
        // case, so re-setting the same name fires no event.
        if (!contemNome(nome)) 
        {
            this.nome = nome;
            fireStateChanged();
        }
    }
    
    public ItemSelecionavel getBanda() 
    {
        return banda;
    }
    
    public void setBanda(ItemSelecionavel banda) 
    {
        this.banda = banda;
        atualizarPosicao();
    }
    
    public Bordas getBordas()
    {
        return bordas;
    }
    
    public void setBordas(Bordas bordas)
    {
        this.bordas = bordas;
    }
    
    public boolean invalido() 
    {
        // An item without a band is painted in COR_ITEM_INVALIDO by the paint helpers.
        return banda == null;
    }
    
    public TreeNode getTreeNode() 
    {
        return treeNode;
    }
    
    public void atualizarRetangulo()
    {
        if (banda != null) 
        {
            Rectangle2D.Float rec = banda.getRetangulo2D();
            // Inverse of atualizarPosicao, keeping the size; a band at (20, 100) with posicao (15,
            // 5) puts the item at (35, 105).
            retangulo.setRect(rec.x + posicao[0], rec.y + posicao[1], retangulo.width, 
                retangulo.height);
        }
    }
    
    public String toString() 
    {
        return nome;
    }
    
    public Font getFonte()
    {
        return fonte;
    }
    
    public void setFonte(Font fonte)
    {
        this.fonte = fonte;
    }
    
    public Color getCorDaFonte()
    {
        return corDaFonte;
    }
    
    public void setCorDaFonte(Color cor)
    {
        this.corDaFonte = cor;
    }
    
    public boolean redimensionavel()
    {
        return true;
    }
    
    public void removerInstancia()
    {
        // Frees this item's name for setNome and gerarNome.
        if (instancias.contains(this)) instancias.remove(this);
    }
    
    public int getAlinhamentoHorizontal()
    {
        return alinHori;
    }
    
    public void setAlinhamentoHorizontal(int alin)
    {
        this.alinHori = alin;
    }
    
    public static void limparTabelasEstaticas()
    {
        instancias.clear();
    }
    
    protected void moverItem() 
    {
        if (modelo != null) 
        {
            // Without a band the offset counts from this margin; posicao (10, 4) then gives the
            // point (30, 24).
            int me = 20; // margem do modelo
            Rectangle recBanda = banda == null ? null : banda.getRetangulo();
            Point pos = recBanda == null ? new Point(me + posicao[0], me + posicao[1]) : 
                new Point(recBanda.x + posicao[0], recBanda.y + posicao[1]);
            modelo.moverItem(this, new Rectangle2D.Float(pos.x, pos.y, retangulo.width, 
                retangulo.height));
        }
    }
    
    /**
     * Incrementa o contador e verifica se o nome do item já existe. Caso exista, 
     * o contador é incrementado novamente e o processo é repetido até 
     * encontrar um nome livre.
     */
    protected void gerarNome(String nomeBase) 
    {
        // Numbering starts at 1; with Texto1 and texto2 registered, base Texto yields Texto3. No
        // change event is fired.
        int numero = 0;
        boolean achou = false;
        
        while (!achou) 
        {
            achou = true;
            String tmp = nomeBase + (++numero);
            for (AbstractItemModelo item : instancias) 
            {
                if (item.getNome().equalsIgnoreCase(tmp)) 
                {
                    achou = false;
                    break;
                }
            }
        }
        nome = nomeBase + numero;
    }
    
    /**
     * Desenha os colchetes ao redor do item.
     * @param g Determina em qual componente será desenhado.
     */
    protected void pintarColchetes(Graphics g) 
    {
        Rectangle r = getRetangulo();
        g.setColor(invalido() ? Constantes.COR_ITEM_INVALIDO : Color.black);
        // Each corner gets two 3-pixel strokes forming an L.
        g.drawLine(r.x, r.y, r.x + 3, r.y); // NO
        g.drawLine(r.x, r.y, r.x, r.y + 3);
        g.drawLine(r.x, r.y + r.height - 3, r.x, r.y + r.height); // SO
        g.drawLine(r.x, r.y + r.height, r.x + 3, r.y + r.height);
        g.drawLine(r.x + r.width - 3, r.y, r.x + r.width, r.y); // NE
        g.drawLine(r.x + r.width, r.y, r.x + r.width, r.y + 3);
        g.drawLine(r.x + r.width, r.y + r.height - 3, r.x + r.width, r.y + r.height); // SE
        g.drawLine(r.x + r.width - 3, r.y + r.height, r.x + r.width, r.y + r.height);
    }

    /**
     * Desenha uma String.
     * @param g Componente ambiente.
     * @param texto String que será desenhada.
     */
    protected void pintarString(Graphics g, String texto) 
    {
        g.setColor(invalido() ? Constantes.COR_ITEM_INVALIDO : corDaFonte);
        g.setFont(fonte);
        FontMetrics met = g.getFontMetrics();
        Rectangle r = getRetangulo();
        int x, h = met.getHeight(), w = met.stringWidth(texto);
        
        switch (alinHori)
        {
            case 0: // centralizado
                // Aligns the text within the rectangle; for right alignment a 100-pixel box at x 0
                // with 40-pixel text starts it at 57.
                x = r.x + (r.width - w) / 2;
                break;
            case 4: // direita
                x = r.x + r.width - w - 3;
                break;
            default:
                x = r.x + 3;
                break;
        }
        
        // Centres the text vertically: height 20, font height 15 and descent 3 put the baseline at
        // r.y + 16.
        g.drawString(texto, x, r.y + (r.height + h - met.getDescent()) / 2);
    }
    
    protected void fireStateChanged() 
    {
        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) 
        {
            // Each listener receives its own event whose source is this item.
            listener.stateChanged(new ChangeEvent(this));
        }
    }
    
    private boolean contemNome(String nome) 
    {
        for (AbstractItemModelo item : instancias) 
        {
            if (item.getNome().equalsIgnoreCase(nome)) return true;
        }
        
        return false;
    }
    
    private void atualizarPosicao() 
    {
        if (banda != null) 
        {
            Rectangle rec = banda.getRetangulo();
            // Offset from the band's integer rectangle; an item at x 45 in a band at x 20 gets 25.
            posicao[0] = (int) retangulo.x - rec.x;
            posicao[1] = (int) retangulo.y - rec.y;
        }
        else if (!(this instanceof Banda))
        {
            // Band objects without a band of their own keep posicao unchanged.
            posicao[0] = (int) retangulo.x - 20; // excluir margem da página
            posicao[1] = (int) retangulo.y - 20;
        } 
    }
}
