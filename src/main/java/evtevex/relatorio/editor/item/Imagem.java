/*
 * Models an image item that shows either an embedded picture or, when none is set, a placeholder
 * label. The picture is held as an ImageIcon but read and written as a Base64 string. The geometry
 * setters, setImagem and setEstender all call atualizarTamanho, which grows the item so a picture
 * that is not stretched fits. With estender on, the picture is scaled to the rectangle instead.
 * getPropriedades pairs each attribute with its editor class; the field, expression and condition
 * are stored but not used for drawing.
 */
package evtevex.relatorio.editor.item;

import evtevex.relatorio.editor.ModeloPagina;
import evtevex.relatorio.editor.propriedade.EditorAlinhamentoHorizontal;
import evtevex.relatorio.editor.propriedade.EditorAlinhamentoVertical;
import evtevex.relatorio.editor.propriedade.EditorBoolean;
import evtevex.relatorio.editor.propriedade.EditorBordas;
import evtevex.relatorio.editor.propriedade.EditorCampoBanco;
import evtevex.relatorio.editor.propriedade.EditorCondicao;
import evtevex.relatorio.editor.propriedade.EditorExpressao;
import evtevex.relatorio.editor.propriedade.EditorImagem;
import evtevex.util.ArraysUtil;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

import org.apache.commons.codec.binary.Base64;

public class Imagem extends AbstractItemModelo {

    private String campoBanco;
    private String expressao;
    private int alinVert;
    private boolean estender;
    private ImageIcon imagem;
    private String condicao;

    /**
     * Starts at 60 by 50 with no picture and an empty field and expression. The condition stays
     * null, which getCondicao reports as empty.
     */
    public Imagem(ModeloPagina modelo) {
        super(modelo);
        setRetangulo(new Rectangle(60, 50));
        alinHori = 0;
        gerarNome("Imagem");
        campoBanco = "";
        expressao = "";
        imagem = null;
        estender = false;
    }

    @Override
    public String getTipoItem() {
        return "evtevex.relatorio.gerador.item.Imagem";
    }

    @Override
    public void copiarAtributosDe(ItemSelecionavel item) {
        super.copiarAtributosDe(item);
        if (item instanceof Imagem) {
            Imagem tmp = (Imagem) item;
            setAlinhamentoHorizontal(tmp.getAlinhamentoHorizontal());
            setAlinhamentoVertical(tmp.getAlinhamentoVertical());
            setCampoDoBanco(tmp.getCampoDoBanco());
            setExpressao(tmp.getExpressao());
            setImagem(tmp.getImagem());
            setCondicao(tmp.getCondicao());
            setEstender(tmp.getEstender());
        }
    }

    @Override
    public Object[] getPropriedades() {
        Object prop[] = {"alinhamento horizontal", EditorAlinhamentoHorizontal.class,
            "alinhamento vertical", EditorAlinhamentoVertical.class,
            "campo do banco", EditorCampoBanco.class,
            "expressao", EditorExpressao.class,
            "imagem", EditorImagem.class,
            "estender", EditorBoolean.class,
            "bordas", EditorBordas.class,
            "condicao", EditorCondicao.class,};
        return ArraysUtil.concatenar(super.getPropriedades(), prop);
    }

    /**
     * Each geometry setter re-applies atualizarTamanho afterwards, so the item cannot be made
     * smaller than a picture that is not stretched.
     */
    @Override
    public void setRetangulo(Rectangle rec) {
        super.setRetangulo(rec);
        atualizarTamanho();
    }

    @Override
    public void setRetangulo2D(Rectangle2D.Float retangulo) {
        super.setRetangulo2D(retangulo);
        atualizarTamanho();
    }

    @Override
    public void setLargura(float largura) {
        super.setLargura(largura);
        atualizarTamanho();
    }

    @Override
    public void setAltura(float altura) {
        super.setAltura(altura);
        atualizarTamanho();
    }

    /**
     * Turns the picture into bytes through ImagemUtils and then into Base64, or returns an empty
     * string when there is none; copiarAtributosDe passes the picture between items in this form.
     */
    public String getImagem() {
        if (imagem != null) {
            return new Base64().encodeAsString(ImagemUtils.imageToByte(imagem.getImage()));
        } else {
            return "";
        }
    }

    public void setImagem(String imagem) {
        // A null argument is ignored and leaves the picture as it was, while an empty string
        // removes it and resets horizontal alignment to 0.
        if (imagem != null) {
            try {
                if (imagem.length() == 0) {
                    this.imagem = null;
                    alinHori = 0;
                } else {
                    // The decoded bytes become an ImageIcon. If decoding or construction throws,
                    // ErrorLogger reports it and the previous picture stays in place.
                    this.imagem = new ImageIcon(new Base64().decode(imagem));
                    atualizarTamanho();
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Imagem: 150");
            }
        }
    }

    public String getCampoDoBanco() {
        return campoBanco;
    }

    public void setExpressao(String expressao) {
        this.expressao = expressao;
    }

    public String getExpressao() {
        return expressao;
    }

    public void setCampoDoBanco(String campo) {
        this.campoBanco = campo;
    }

    public int getAlinhamentoVertical() {
        return alinVert;
    }

    public void setAlinhamentoVertical(int alin) {
        this.alinVert = alin;
    }

    public boolean getEstender() {
        return estender;
    }

    /**
     * Treats both null and the literal text "null" as an empty condition.
     */
    public String getCondicao() {
        return condicao == null ? ""
                : condicao.equals("null") ? ""
                : condicao;
    }

    public void setCondicao(String condicao) {
        // The literal text "null" is stored as an empty condition.
        this.condicao = condicao.equals("null") ? "" : condicao;
    }

    public void setEstender(boolean estender) {
        this.estender = estender;
        atualizarTamanho();
    }

    @Override
    public void pintar(Graphics g) {

        Rectangle rec = getRetangulo();
        if (imagem != null) {

            //Estica a imagem de acordo com o tamanho do retangulo
            if (estender) {
                // Stretch mode scales the picture to fill the rectangle exactly, ignoring both
                // alignments.
                g.drawImage(imagem.getImage(), rec.x, rec.y, rec.width, rec.height, null);
            } else {
                //Posiciona a imagem de acordo com as configurações de alinhamento
                int imgW = imagem.getIconWidth();
                int imgH = imagem.getIconHeight();
                // alinHori 2 aligns to the left, 4 to the right, and any other value centres. For
                // a 60-wide rectangle and a 40-wide picture with alinHori 4, x is rec.x + 20. The
                // vertical offset works the same way, with alinVert 1 for top and 3 for bottom.
                int x = (alinHori == 2) ? rec.x
                        : (alinHori == 4) ? rec.x + rec.width - imgW
                        : rec.x + (rec.width - imgW) / 2;
                int y = (alinVert == 1) ? rec.y
                        : (alinVert == 3) ? rec.y + rec.height - imgH
                        : rec.y + (rec.height - imgH) / 2;
                g.drawImage(imagem.getImage(), x, y,
                        imagem.getIconWidth(), imagem.getIconHeight(), null);
            }
        }

        //Escreve "Imagem" no item caso não possua uma imagem
        if (imagem == null) {
            // Without a picture, the word is cut by font metrics to fit the width less 6 pixels.
            pintarString(g, StringUtil.getSubstring("Imagem", rec.width - 6,
                    g.getFontMetrics()));
        }

        //Pinta os colchetes de seleção
        pintarColchetes(g);

        //Pinta as bordas do item
        if (bordas != null) {
            // Borders are drawn in black after the brackets, on the item's rectangle.
            g.setColor(Color.black);
            bordas.pintar(g, rec);
        }
    }

    /**
     * Only grows the rectangle: each side becomes the larger of the picture size and the current
     * size, so a 100 by 30 picture in a 60 by 50 item gives 100 by 50. It does nothing in stretch
     * mode or without a picture, and writes the inherited retangulo directly.
     */
    private void atualizarTamanho() {
        //Atualiza o tamanho do item de acordo com a imagem
        if ((imagem != null) && (!estender)) {
            Rectangle r = getRetangulo();
            int w = imagem.getIconWidth();
            int h = imagem.getIconHeight();
            w = (w < r.width) ? r.width : w;
            h = (h < r.height) ? r.height : h;
            retangulo.width = w;
            retangulo.height = h;
        }
    }
}
