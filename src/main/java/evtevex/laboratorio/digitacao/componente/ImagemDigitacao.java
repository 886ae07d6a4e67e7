/*
 * Shows an image inside a Swing label and stores it as a base64 string that serves as the field's
 * value. A double click on the empty label picks an image, either through a file dialog or by
 * notifying the registered ImagemDigitacaoListener objects, and a single click on the small box at
 * the top right removes it. executar evaluates the condition against the symbol table: a false
 * result hides the image and marks it not to print, and a later true result brings it back from
 * imagemTemp. Size and import-field queries go to the owning Componente when one is set.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.ComponenteInterfaceamento;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.digitacao.evento.CampoEvento;
import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.laboratorio.digitacao.evento.ImagemDigitacaoListener;
import evtevex.laboratorio.digitacao.evento.MensagemListener;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.commons.codec.binary.Base64;

/**
 *
 * Componente que exibe imagens da digitação do laudo
 */
public class ImagemDigitacao extends JLabel implements MouseListener, ComponenteInterfaceamento, ComponenteResultado, CampoListener {

    /**
     * Owning component. getDimensoes, getCampoDeImportacao, isRelacionavelComCampoDeImportacao and
     * getMapCampoDeImportacao read from it and fall back to an empty rectangle, "", false or null
     * when it is null.
     */
    private Componente dono;

    /**
     * getLigacoes hands out this same list, and setLigacoes copies the given items into it rather
     * than replacing it.
     */
    private List<String> ligacoes = new ArrayList<>();

    /**
     * executar sets this to false when the condition fails and back to true when it restores the
     * hidden image.
     */
    private boolean imprimir;

    private boolean estender;//indica se a imagem deve ser esticada para se adequar ao tamanho do componente

    /**
     * Image currently shown. Null means empty, which drives vazio, the placeholder text in paint
     * and which click actions are allowed.
     */
    private ImageIcon imagem;

    /**
     * Keeps the last image set through setImagem so executar can bring it back after a false
     * condition hid it. Images chosen in the file dialog or removed with the delete button also
     * update it.
     */
    private ImageIcon imagemTemp;

    private String campoBanco = "";

    /**
     * A blank value makes getCampoInterfaceamento fall back to the component name.
     */
    private String campoInterfaceamento = "";

    /**
     * Empty by default, and setCondicao ignores null, so a blank condition makes executar do
     * nothing.
     */
    private String condicao = "";

    private TabelaSimbolos tabela;

    private boolean removerVazio = true;

    private int ordem;

    /**
     * When this list is non-empty, a double click notifies these listeners instead of opening the
     * file dialog.
     */
    private ArrayList<ImagemDigitacaoListener> listenerDigitacao = new ArrayList<>();

    /**
     * Construtor simples.
     */
    public ImagemDigitacao() {
        // The placeholder text is visible only while no image is set, because paint falls back to
        // super.paint in that case.
        super("<html><div align=\"center\">Clique para selecionar imagem</div></html>");
        setHorizontalAlignment(CENTER);
        setHorizontalAlignment(CENTER);
        setBorder(BorderFactory.createTitledBorder(""));
        addMouseListener(this);
    }

    @Override
    public void setDono(Componente dono) {
        this.dono = dono;
    }

    @Override
    public Componente getDono() {
        return dono;
    }

    public String getCampoDoBanco() {
        return campoBanco;
    }

    public void setCampoDoBanco(String campoBanco) {
        this.campoBanco = campoBanco;
    }

    @Override
    public String getNome() {
        return getName();
    }

    @Override
    public String getStringValor() {
        return getImagem();
    }

    @Override
    public boolean imprimir() {
        return imprimir;
    }

    public void setImprimir(boolean imprimir) {
        this.imprimir = imprimir;
    }

    public boolean getEstender() {
        return estender;
    }

    public void setEstender(boolean estender) {
        this.estender = estender;
    }

    /**
     * devolve a String da imagem em base 64
     *
     * @return String com a imagem em base64
     */
    public String getImagem() {
        // The image is re-encoded on each call. When there is no image, or the condition has
        // hidden it, the result is "".
        return null != imagem && null != imagem.getImage()
                ? ImagemUtils.converterImagemParaBase64(imagem.getImage())
                : "";
    }

    /**
     * Ajusta a imagem a partir dos dados em base64.
     *
     * @param imagem Imagem convertida em base 64.
     */
    public void setImagem(String imagem) {
        // A null string leaves everything unchanged. An empty string clears both the image and its
        // backup. Any exception while decoding is logged, and the current image stays.
        if (imagem != null) {
            if (imagem.length() == 0) {
                this.imagem = null;
                this.imagemTemp = this.imagem;
            } else {
                try {
                    setImagem(new ImageIcon(new Base64().decode(imagem)));
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImagemDigitacao: 144");
                }
            }
        }
    }

    /**
     * Both setters update imagemTemp too, so a later executar restores the new image. Neither one
     * repaints, so callers must repaint themselves.
     */
    public void setImagem(ImageIcon imagem) {
        if (imagem != null) {
            try {
                this.imagem = imagem;
                this.imagemTemp = this.imagem;
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImagemDigitacao: 187");
            }
        } else {
            this.imagem = null;
            this.imagemTemp = null;
        }
    }

    @Override
    public boolean vazio() {
        return imagem == null;
    }

    @Override
    public void setRemoverVazio(boolean valor) {
        removerVazio = valor;
    }

    @Override
    public boolean removerVazio() {
        return removerVazio;
    }

    @Override
    public boolean salvarParcialmente() {
        return true;
    }

    @Override
    public List<String> getLigacoes() {
        return ligacoes;
    }

    public void setLigacoes(List<String> lig) {
        ligacoes.clear();
        ligacoes.addAll(lig);
    }

    @Override
    public void setDimensoes(Rectangle dim) {
        // The owner's bounds are updated first, and then this label's own bounds. getDimensoes
        // later reads the owner's bounds, not this label's.
        if (dono != null) {
            dono.setDimensoes(dim);
        }
        setBounds(dim);
    }

    @Override
    public void setDimensoes(int esquerda, int topo, int largura, int altura) {
        setDimensoes(new Rectangle(esquerda, topo, largura, altura));
    }

    @Override
    public Rectangle getDimensoes() {
        if (dono != null) {
            return this.dono.getDimensoes();
        }
        return new Rectangle();
    }

    @Override
    public int getAlinhamentoHorizontal() {
        return getHorizontalAlignment();
    }

    @Override
    public void setAlinhamentoHorizontal(int alinhamento) {
        setHorizontalAlignment(alinhamento);
    }

    public int getAlinhamentoVertical() {
        return getVerticalAlignment();
    }

    public void setAlinhamentoVertical(int alinhamento) {
        setVerticalAlignment(alinhamento);
    }

    @Override
    public void paint(Graphics g) {
        // With estender the image is scaled to the full label size. Otherwise it is drawn at its
        // natural size and placed by the label's alignments.
        Dimension d = getSize();
        Graphics2D g2 = (Graphics2D) g;
        if (imagem != null) {

            if (estender) {
                Image redimensionada = ImagemUtils.redimensionarImagemComBiblioteca(imagem.getImage(), getWidth(), getHeight());
                g2.drawImage(redimensionada, 0, 0, null);
            } else {
                int x = 0;
                int y = 0;
                int hor = getHorizontalAlignment();
                int ver = getVerticalAlignment();
                int imgW = imagem.getIconWidth();
                int imgH = imagem.getIconHeight();

                // For a 200 px wide label and an 80 px image: LEFT gives x = 0, RIGHT gives 120,
                // and any other value gives (200 - 80) / 2 = 60. An image wider than the label
                // gets a negative x and is clipped.
                x = hor == SwingConstants.LEFT ? 0 : hor == SwingConstants.RIGHT ? d.width - imgW : (d.width - imgW) / 2;
                y = ver == SwingConstants.TOP ? 0 : ver == SwingConstants.BOTTOM ? d.height - imgH : (d.height - imgH) / 2;

                g2.drawImage(imagem.getImage(), x, y, imagem.getIconWidth(), imagem.getIconHeight(), null);
            }
            //botão que apaga a imagem
            Rectangle botao = getRetanguloBotao();
            // The delete box is drawn over the image as a white square with a black outline and a
            // red X inset by 3 px. It uses the same rectangle that mouseClicked tests.
            g2.setColor(Color.white);
            g2.fill(botao);
            g2.setColor(Color.black);
            g2.draw(botao);
            g2.setColor(Color.red);
            g2.setStroke(new BasicStroke(2f));
            g2.drawLine(botao.x + 3, botao.y + 3, botao.x + botao.width - 3, botao.y + botao.height - 3);
            g2.drawLine(botao.x + 3, botao.y + botao.height - 3, botao.x + botao.width - 3, botao.y + 3);
        } else {
            super.paint(g);
        }

    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Focus is requested on every click, before the button and click count are checked.
        ScreenUtil.requisitarFoco(this);
        // Selection happens only with a left double click on an empty label. A shown image must be
        // removed with the delete box first.
        if ((imagem == null) && e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
            if (listenerDigitacao.isEmpty()) {
                JFileChooser fc = ComponenteFactory.novoJFileChooser();
                fc.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
                if (fc.showOpenDialog(getTopLevelAncestor()) == JFileChooser.APPROVE_OPTION) {

                    // The loaded image also becomes the backup, matching what setImagem does.
                    imagem = new ImageIcon(ImagemUtils.carregarImagem(fc.getSelectedFile().getPath()));
                    imagemTemp = imagem;

                }
            } else {
                fireImagemDigitacaoListener();
            }
            // The condition is evaluated right after selection, so an image chosen while the
            // condition is false is hidden again at once.
            executar();
            repaint();
        } else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
            // The delete button is drawn only while an image shows; an image hidden by the
            // condition keeps its backup.
            if (imagem != null && getRetanguloBotao().contains(e.getPoint())) {
                // Removing clears the backup too, so executar cannot bring the removed image back.
                imagem = null;
                imagemTemp = null;
                repaint();
            }
        }
    }

    private Rectangle getRetanguloBotao() {
        // A 10x10 box 2 px from the top and 2 px from the right edge. For a 200 px wide label it
        // covers x from 188 to 198.
        Dimension size = getSize();
        return new Rectangle(size.width - 12, 2, 10, 10);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public String getCampoInterfaceamento() {
        // A value made only of spaces also counts as blank and gives the component name.
        return campoInterfaceamento.trim().length() == 0 ? getNome() : campoInterfaceamento;
    }

    @Override
    public void setCampoInterfaceamento(String campo) {
        if (campo != null) {
            this.campoInterfaceamento = campo;
        }
    }

    @Override
    public void addCampoListener(CampoListener l) {
    }

    @Override
    public void addMensagemListener(MensagemListener l) {
    }

    public void addImagemDigitacaoListener(ImagemDigitacaoListener l) {
        // A listener already in the list is not added twice, so each listener is notified once per
        // double click.
        if (!listenerDigitacao.contains(l)) {
            listenerDigitacao.add(l);
        }
    }

    public void removeImagemDigitacalListener(ImagemDigitacaoListener l) {
        if (listenerDigitacao.contains(l)) {
            listenerDigitacao.remove(l);
        }
    }

    private void fireImagemDigitacaoListener() {
        // Each listener receives this component. The click handler then calls executar and
        // repaints.
        for (ImagemDigitacaoListener l : listenerDigitacao) {
            l.selecionarImagem(this);
        }
    }

    @Override
    public void carregarValorPadrao() {

    }

    @Override
    public boolean digitavel() {
        return false;
    }

    @Override
    public String getCampoDeImportacao() {
        // Without an owner the import field is "".
        return dono != null ? dono.getCampoImportacao().campoImportacao : "";
    }

    @Override
    public boolean isRelacionavelComCampoDeImportacao() {
        return dono != null ? dono.isRelacionavelComCampoDeImportacao() : false;
    }

    @Override
    public void limpar() {
        // Goes through the empty-string branch of setImagem, which clears both the image and the
        // backup.
        setImagem("");
    }

    @Override
    public void removeCampoListener(CampoListener l) {
    }

    @Override
    public void removeMensagemListener(MensagemListener l) {
    }

    @Override
    public void setComponentesFoco(List<Component> list) {
    }

    @Override
    public void setProcessarPerdaDeFoco(boolean flag) {
    }

    @Override
    public void setValor(Object valor) {
        // Only String values are applied. Null and any other type leave the image unchanged.
        if (valor != null) {
            if (valor instanceof String) {
                this.setImagem(valor.toString());
            }
        }
    }

    @Override
    public Object getValor() {
        // Returns the same base64 text as getImagem and getStringValor.
        return this.getImagem();
    }

    @Override
    public String getValorOriginal() {
        return null;
    }

    @Override
    public boolean resultadoAnterior() {
        return false;
    }

    public void setCondicao(String condicao) {
        if (condicao != null) {
            this.condicao = condicao;
        }
    }

    public String getCondicao() {
        return condicao;
    }

    /**
     * Recebe a tabela de simbolos para teste com a expressão.
     *
     * @param tabela
     */
    public void setTabelaSimbolos(TabelaSimbolos tabela) {
        this.tabela = tabela;
    }

    public void executar() {
        // Does nothing without a symbol table or with a blank condition.
        if (tabela != null && getCondicao().trim().length() > 0) {
            Execucao exe = new Execucao(getCondicao(), tabela, 1);
            boolean res = exe.resultadoCondicao();
            // A false result hides the image but keeps imagemTemp, and marks the field as not
            // printable.
            if (!res) {
                imagem = null;
                setImprimir(res);
                repaint();
            } else if (imagemTemp != null && imagem == null) {
                imagem = imagemTemp;
                setImprimir(true);
                repaint();
            }
        }
    }

    @Override
    public void digitouValor(CampoEvento e) {
        // Each value typed in a related field re-evaluates the condition, which can hide or
        // restore the image.
        executar();
    }

    @Override
    public Map<String, ProtocoloCampoImportacao> getMapCampoDeImportacao() {
        if (dono != null) {
            return dono.getMapCamposImportacao();
        }
        return null;
    }

    public int getOrdem() {
        return ordem;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

}
