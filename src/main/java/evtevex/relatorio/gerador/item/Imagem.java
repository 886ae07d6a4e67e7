/*
 * Shows a picture inside a report band, held in memory as an ImageIcon and passed in and out as
 * Base64 text. The picture can be given directly, chosen by an expression, or swapped in by a
 * condition. setDados supplies the record, scope and variables that executar and executarCondicao
 * read together with the items of the owning band, so setDados and setDono must come before those
 * calls. pintar draws the picture stretched or aligned and lays the borders over it.
 * getItemImpressao and clone copy the picture by re-encoding it, so each copy decodes its own
 * ImageIcon.
 */
package evtevex.relatorio.gerador.item;

import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.relatorio.gerador.Bordas;
import evtevex.relatorio.gerador.Escopo;
import evtevex.relatorio.gerador.ExecutaExpressao;
import evtevex.relatorio.gerador.Registro;
import evtevex.util.ImagemUtils;
import evtevex.util.expressao.parser.ExpUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.math.RoundingMode;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.apache.commons.codec.binary.Base64;

public class Imagem extends JComponent implements ItemBanda, ItemValor, Cloneable {

    private Banda dono;
    private String campo;
    private String expressao;
    private String condicao;
    /**
     * Base64 picture that executarCondicao loads when the condition lets the item show and no
     * picture is loaded yet.
     */
    private String imagemCondicao;
    private ImageIcon imagem;
    /**
     * When true, a false condition leaves the current picture in place instead of clearing it.
     */
    private boolean exibirImagem = false;
    /**
     * When true, pintar stretches the picture over the whole component; otherwise it keeps the
     * picture's own size and aligns it.
     */
    private boolean estender;
    private int alinHori;
    private int alinVert;
    private Bordas bordas;
    private Registro reg;
    private Escopo escopo;
    private Map<String, Object> vars;

    public Imagem() {
        super();
        alinHori = 0;
        alinVert = 0;
    }

    @Override
    public void setCorDaFonte(Color cor) {
        setForeground(cor);
    }

    @Override
    public void setFonte(Font fonte) {
        setFont(fonte);
    }

    /**
     * Seta os dados a serem usados para o resgate do valor do item.
     * 
     * @param reg o registro corrente.
     * @param escopo o escopo do item.
     * @param vars as variáveis disponíveis para a expressão.
     */
    public void setDados(Registro reg, Escopo escopo, Map<String, Object> vars) {
        this.reg = reg;
        this.escopo = escopo;
        this.vars = vars;
    }

    public void setDimensoes2DFloat(Rectangle2D.Float dims) {
        setDimensoes((int) dims.x, (int) dims.y, (int) dims.width, (int) dims.height);
    }

    public void setDimensoes(Rectangle dims) {
        setBounds(dims);
    }

    public void setDimensoes(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public String getNome() {
        return getName();
    }

    public void setNome(String nome) {
        setName(nome);
    }

    public Point getPosicao() {
        return getLocation();
    }

    public Shape getClip() {
        return new Rectangle2D.Float(getX(), getY(), getWidth() + 1, getHeight() + 1);
    }

    public Shape getClip(float zoom) {
        return new Rectangle2D.Float(getX() * zoom, getY() * zoom, getWidth() * zoom + 1, getHeight() * zoom + 1);
    }

    /**
     * A null argument clears the picture; any exception raised while decoding is reported through
     * ErrorLogger, and the previous picture is kept.
     */
    public void setImagem(String imagem) {
        try {
            if (imagem != null) {
                this.imagem = new ImageIcon(new Base64().decode(imagem));
            } else {
                this.imagem = null;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Imagem: 124");
        }
    }

    /**
     * Returns null when no picture is loaded, so a copy built from this text also has no picture.
     */
    public String getImagem() {
        if (imagem != null) {
            return new Base64().encodeAsString(ImagemUtils.imageToByte(imagem.getImage()));
        }
        return null;
    }

    /**
     * Define a imagem a partir de uma string em Base64.
     * 
     * @param valor a imagem codificada em Base64; outros tipos são ignorados.
     */
    @Override
    public void setValor(Object valor) {
        if (valor instanceof String) {
            setImagem((String) valor);
        }
    }

    @Override
    public String getCampoBanco() {
        return campo;
    }

    public void setCampoBanco(String campo) {
        this.campo = campo;
    }

    public String getExpressao() {
        return expressao;
    }

    public void setExpressao(String expressao) {
        this.expressao = expressao;
    }

    public String getCondicao() {
        return condicao;
    }

    public void setCondicao(String condicao, String imagem) {
        this.condicao = condicao;
        imagemCondicao = imagem;
    }

    public Banda getDono() {
        return dono;
    }

    public void setDono(Banda dono) {
        this.dono = dono;
    }

    public void setBordas(Bordas borda) {
        this.bordas = borda;
    }

    public void setEstender(boolean estender) {
        this.estender = estender;
    }

    public void setAlinhamentoHorizontal(int alin) {
        this.alinHori = alin;
    }

    public void setAlinhamentoVertical(int alin) {
        this.alinVert = alin;
    }

    /**
     * The print copy gets borders, alignment, stretch mode and the picture, with y moved down by
     * yOffset truncated to int; name, expression, condition and owner are not carried over.
     */
    public ItemImpressao getItemImpressao(float yOffset) {
        Imagem img = new Imagem();
        img.setBounds(getX(), getY() + (int) yOffset, getWidth(), getHeight());
        img.setBordas(bordas);
        img.setAlinhamentoHorizontal(alinHori);
        img.setAlinhamentoVertical(alinVert);
        img.setImagem(getImagem());
        img.setEstender(estender);
        return img;
    }

    /**
     * Calcula e define o valor da expressao.
     * 
     * @param casas a quantidade de casas decimais para a resolução da expressão.
     * @param round o modo de arredondamento a ser utilizado.
     */
    public void executar(int casas, RoundingMode round) {
        try {
            // A null owner makes dono.getItens() throw. Like any failure here, it is caught and
            // logged, and the picture stays as it was.
            Object valor = new ExecutaExpressao(dono.getItens(), reg, escopo, vars, casas, round).resolver(expressao);
            // Only a String result sets the image. Any other result, including null, clears the
            // image.
            if (valor != null && valor instanceof String) {
                setValor(ExpUtil.getStringObject(valor));
            } else {
                setImagem(null);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Imagem: 316");
        }
    }

    /**
     * Calcula e define a condição para exibição do item.
     * 
     * @param casas a quantidade de casas decimais para a resolução da condição.
     * @param round o modo de arredondamento a ser utilizado.
     */
    public void executarCondicao(ItemBanda item, int casas, RoundingMode round) {
        // The condition must not be null; an empty or blank one skips the whole step, so the
        // picture stays as executar left it.
        if (getCondicao().trim().length() > 0) {
            new ExecutaExpressao(dono.getItens(), reg, escopo, vars, casas, round).resolverCondicao(condicao);
            // Each column of the current record becomes a symbol holding its value, and Execucao
            // evaluates the condition text against that table.
            TabelaSimbolos tabela = new TabelaSimbolos();
            for (String colunas : reg.getColunas()) {
                tabela.setSimbolo(colunas, reg.getValor(colunas));
            }
            Execucao exe = new Execucao(getCondicao(), tabela, 1);
            boolean res = exe.resultadoCondicao();
            // A false result clears the picture unless exibirImagem is set. Otherwise the
            // condition picture is decoded only when none is loaded, so a picture already set by
            // executar takes precedence.
            if (!res && !exibirImagem) {
                imagem = null;
            } else if (imagemCondicao != null && imagem == null) {
                imagem = new ImageIcon(new org.apache.commons.codec.binary.Base64().decode(imagemCondicao));
            }
        }
    }

    public void pintar(Graphics g) {
        if (imagem != null) {
            Dimension d = getSize();
            // Stretch mode scales the picture to the component size and ignores alignment.
            if (estender) {
                g.drawImage(imagem.getImage(), 0, 0, d.width, d.height, null);
            } else {
                // Horizontal alignment 2 is left, 4 is right, and anything else is centred: a
                // 100-wide item with a 40-wide picture gives x 0, 60 or 30.
                int x = alinHori == 2 ? 0 : alinHori == 4 ? d.width - imagem.getIconWidth() : (d.width - imagem.getIconWidth()) / 2;
                // Vertical alignment works the same way, with 1 for top and 3 for bottom.
                int y = alinVert == 1 ? 0 : alinVert == 3 ? d.height - imagem.getIconHeight() : (d.height - imagem.getIconHeight()) / 2;
                g.drawImage(imagem.getImage(), x, y, imagem.getIconWidth(), imagem.getIconHeight(), null);
            }
        }
        if (bordas != null) {
            g.setColor(Color.black);
            // Borders are drawn in black around the bounds moved to 0,0, matching the local
            // coordinates the picture is drawn in.
            Rectangle r = new Rectangle(getBounds());
            r.setLocation(0, 0);
            bordas.pintar(g, r);
        }
    }

    public void setPosicao(Point p) {
        setDimensoes(new Rectangle(p.x, p.y, getBounds().width, getBounds().height));
    }

    /**
     * Copies stretch mode, picture, field name, alignment, font and bounds; the picture goes
     * through Base64 again, so the clone holds its own ImageIcon.
     */
    public Imagem clone() {
        Imagem i = null;
        try {
            i = (Imagem) super.clone();
            i.setEstender(estender);
            i.setImagem(getImagem());
            i.setCampoBanco(campo);
            i.setAlinhamentoVertical(alinVert);
            i.setAlinhamentoHorizontal(alinHori);
            i.setFonte(getFont());
            i.setCorDaFonte(getForeground());
            i.setDimensoes(getBounds());
        } catch (CloneNotSupportedException e) {
        }
        return i;
    }

    public boolean isExibirImagem() {
        return this.exibirImagem;
    }

    public void setExibirImagem(boolean exibirImagem) {
        this.exibirImagem = exibirImagem;
    }
}
