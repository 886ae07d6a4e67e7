/*
 * Shows the stored images of one pre-scheduling record in a modal dialog, one at a time, and lets
 * the user page through them, rotate them, save or discard the rotations and print the current
 * image. setPreAgendamento must be called first: it loads the images from the preagendamentoimagem
 * table into the imagens map, selects the lowest code and shows it. The button handler then moves
 * codigoImg through that map, keeps unsaved rotations in imagensEditadas and a pending rotated
 * image in dialogoZoom, and swaps the Cancel/Close buttons while edits are pending. Printing fills
 * a fixed report template with the chosen image and sends it to the printer set in the local
 * parameters.
 */
package evtevex.laboratorio.recepcao.preagendamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.recepcao.selecionarimagem.ImageComponent;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.impressao.Impressao;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;

public class ImagensPreAgendamento extends AbstractDialogoOKCancelar {

    private JPanel panelImagens = new JPanel(new GridBagLayout());
    private JButton 
        buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this),
        buttonProximo = ComponenteFactory.novoJButton("Próximo", 'P', this),
        buttonAnterior = ComponenteFactory.novoJButton("Anterior", 'A', this),
        buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this),
        buttonGirar = ComponenteFactory.novoJButton("Girar", 'G', this),
        buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
    private int codigoImg;
    /**
     * Original images keyed by pig_codigo; a TreeMap keeps keys ascending so higherKey/lowerKey
     * give next/previous and firstKey/lastKey drive the navigation buttons.
     */
    private transient TreeMap<Integer, Image> imagens = new TreeMap<Integer, Image>();
    /**
     * Rotated copies not yet saved, keyed like imagens; alternarImagem shows these in preference
     * to the originals, and cancelarEdicao clears them all at once.
     */
    private transient TreeMap<Integer, Image> imagensEditadas = new TreeMap<Integer, Image>();
    /**
     * Holds the pending rotated image, the rotation angle and the filial, and performs the save;
     * this dialog reads and resets its state around every navigation, rotation, cancel and save.
     */
    private DialogoZoom dialogoZoom = new DialogoZoom();

    public ImagensPreAgendamento(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    private void montaTela() {
        // OK is never used here; the base Cancel button is reused as "discard edits" and stays
        // hidden until a rotation makes an edit pending.
        getBotaoOK().setVisible(false);
        getBotaoCancelar().setVisible(false);
        buttonSalvar.setEnabled(false);
        setModal(true);
        setResizable(false);
        setSize(new Dimension(550, 675));
        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(new JScrollPane(panelImagens), BorderLayout.CENTER);
        getPanelBotoesEsquerda().setLayout(new FlowLayout(FlowLayout.RIGHT));
        getPanelBotoesDireita().setLayout(new FlowLayout(FlowLayout.LEFT));
        getPanelBotoesEsquerda().add(buttonImprimir);
        getPanelBotoesEsquerda().add(buttonGirar);
        getPanelBotoesDireita().add(buttonSalvar);
        getPanelBotoesDireita().add(buttonAnterior);
        getPanelBotoesDireita().add(buttonProximo);
        getPanelBotoesDireita().add(getBotaoCancelar());
        getPanelBotoesDireita().add(buttonFechar);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        // The Cancel and Close buttons swap visibility: Close shows while nothing is pending,
        // Cancel while edits exist, so any source not matched below (Close included) simply hides
        // the modal dialog.
        if (o == buttonImprimir) {
            if (getImagemParaImprimir() != null) {
                Documento doc = gerarDocumento();
                // The printer is the local parameter "impressoraRelatorio", passed through
                // comparaNomeImpressoraReduzido before the Impressao is built.
                Impressao imp = new Impressao(evtevex.laboratorio.util.impressao.Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraRelatorio")));
                imp.imprimir(doc);
            }
        } else if (o == buttonProximo) {
            // A pending rotation is moved into imagensEditadas and cleared before moving on, so it
            // does not follow the user to the next image or affect what gets printed there.
            if (dialogoZoom.getImagemGirada() != null) {
                imagensEditadas.put(codigoImg, dialogoZoom.getImagemGirada());
                dialogoZoom.setImagemGirada(null);
            }
            codigoImg = imagens.higherKey(codigoImg);
            alternarImagem();
        } else if (o == buttonAnterior) {
            if (dialogoZoom.getImagemGirada() != null) {
                imagensEditadas.put(codigoImg, dialogoZoom.getImagemGirada());
                dialogoZoom.setImagemGirada(null);
            }
            codigoImg = imagens.lowerKey(codigoImg);
            alternarImagem();
        } else if (o == buttonGirar) {
            // Rotates the original from imagens, not an edited copy, by the angle dialogoZoom
            // reports; the result is shown at once and Save/Cancel are enabled.
            dialogoZoom.setImagemGirada(ImagemUtils.girarImagem(imagens.get(codigoImg), dialogoZoom.getAnguloGirar()));
            imagensEditadas.put(codigoImg, dialogoZoom.getImagemGirada());
            setImagem(dialogoZoom.getImagemGirada());
            habilitarBotoesEdicao();
        } else if (o == getBotaoCancelar()) {
            // Discarding affects every image edited so far, not only the one on screen, hence the
            // confirmation.
            if (Funcoes.mensagem(this, "As alterações serão descartadas. Deseja continuar?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                cancelarEdicao();
            }
        } else if (o == buttonSalvar) {
            salvarImagens();
        } else {
            setVisible(false);
        }
    }

    /**
     * Builds a printable document from an inline template holding one image component bound to the
     * field imagemPreAgendamento. The field map uses that name in lowercase with the image encoded
     * as Base64 bytes; Digitacao merges the two into a result string, which is added to the
     * Documento together with a second inline template passed to setCabecalhoRodape.
     */
    private Documento gerarDocumento() {
        String corpo = "<exame>"
                + "   <versaoExame>0</versaoExame>"
                + "   <versao>3.0</versao>"
                + "   <tipo>configuracao</tipo>"
                + "   <versaoExameLabExterno></versaoExameLabExterno>"
                + "   <pagina>"
                + "      <propriedades>"
                + "         <tipoConfiguracao>0</tipoConfiguracao>"
                + "         <margemEsquerda>14</margemEsquerda>"
                + "         <margemDireita>14</margemDireita>"
                + "         <margemInferior>34</margemInferior>"
                + "         <margemSuperior>36</margemSuperior>"
                + "         <alturaCabecalho>56</alturaCabecalho>"
                + "         <alturaSumario>56</alturaSumario>"
                + "         <alturaRodape>56</alturaRodape>"
                + "         <alturaRodapeExame>20</alturaRodapeExame>"
                + "         <exibirSumario>true</exibirSumario>"
                + "         <exibirRodapeExame>false</exibirRodapeExame>"
                + "         <dimensoes><largura>588</largura><altura>831</altura></dimensoes>"
                + "         <distanciaExames>0</distanciaExames>"
                + "         <assinaturaSumario><exibir>false</exibir><exibirReferencia>false</exibirReferencia><campoBanco>assinaturaUsuarioConferencia</campoBanco><assinatura>assinaturaUsuarioConferencia</assinatura><quantidade>5</quantidade><alinhamento>4</alinhamento><altura>75</altura><posicao>3</posicao><tipo>0</tipo><absoluto>0</absoluto><imprime_assinatura_eletronica>false</imprime_assinatura_eletronica><margem_assinatura_eletronica>0.0</margem_assinatura_eletronica></assinaturaSumario>"
                + "         <assinaturaRodape><exibir>false</exibir><exibirReferencia>false</exibirReferencia><campoBanco>assinaturaUsuarioConferencia</campoBanco><assinatura>assinaturaUsuarioConferencia</assinatura><quantidade>5</quantidade><alinhamento>4</alinhamento><altura>75</altura><posicao>3</posicao><tipo>0</tipo><absoluto>0</absoluto><imprime_assinatura_eletronica>false</imprime_assinatura_eletronica><margem_assinatura_eletronica>0.0</margem_assinatura_eletronica></assinaturaRodape>"
                + "         <linhasGuia></linhasGuia>"
                + "         <parametrosAreaLivre>null</parametrosAreaLivre>"
                + "         <parametrosLinhasCorpo>null</parametrosLinhasCorpo>"
                + "         <separadorExames>,</separadorExames>"
                + "         <separadorCOA>,</separadorCOA>"
                + "         <separadorSOA>,</separadorSOA>"
                + "         <qualidadeImagensLaudo>null</qualidadeImagensLaudo>"
                + "      </propriedades>"
                + "      <itens>"
                + "         <cabecalho></cabecalho>"
                + "         <corpo>"
                + "            <componente><tipo>evtevex.laboratorio.configurador.componente.Imagem</tipo><atributos><local>0</local><altura>760</altura><esquerda>0</esquerda><largura>560</largura><topo>0</topo><nome>Imagem1</nome><resultadoAnterior>false</resultadoAnterior><imprimir>true</imprimir><ligacoes></ligacoes><valorPadrao></valorPadrao><alinhamentoHorizontal>0</alinhamentoHorizontal><alinhamentoVertical>0</alinhamentoVertical><salvoValor>false</salvoValor><removerVazio>true</removerVazio><valorResultado></valorResultado><contadorPagina>1</contadorPagina><campoInterfaceamento></campoInterfaceamento><campoImportacao><campo></campo></campoImportacao><estender>false</estender><imagem></imagem><campoBanco>imagemPreAgendamento</campoBanco><campoInterfaceamento></campoInterfaceamento><condicao></condicao></atributos></componente>"
                + "         </corpo>"
                + "         <sumario></sumario>"
                + "         <rodape></rodape>"
                + "         <rodapeExame></rodapeExame>"
                + "      </itens>"
                + "   </pagina>"
                + "   <parametros><condicao></condicao><mensagemErro></mensagemErro><validacao></validacao><mensagemValidacao></mensagemValidacao>"
                + "      <validacaoCompulsoria></validacaoCompulsoria><mensagemCompulsoria></mensagemCompulsoria>"
                + "      <modificarHistorico><![CDATA[false]]></modificarHistorico><reposicionarComponentes><![CDATA[true]]></reposicionarComponentes>"
                + "      <naoRemoverParcial><![CDATA[false]]></naoRemoverParcial><conferenciaAutomatica><tipoCalculo><![CDATA[Desativada]]></tipoCalculo><qtdeMinResultados></qtdeMinResultados></conferenciaAutomatica></parametros>"
                + "   <mascaraPDF></mascaraPDF>"
                + "</exame>";
        HashMap<String, Object> hash = new HashMap<String, Object>();
        hash.put("imagemPreAgendamento".toLowerCase(),
                new Base64().encodeAsString(
                ImagemUtils.imageToByte(getImagemParaImprimir())));
        Digitacao digitacao = new Digitacao();
        digitacao.carregarCampos(corpo, hash);
        String resultado = digitacao.getResultado();
        Documento doc = new Documento();
        doc.setSempreReposicionarEntrePaginas(true);
        doc.addResultados(null, new String[]{resultado});
        doc.setCabecalhoRodape("<exame>   <versaoExame>1</versaoExame>   <versao>3.0</versao>   <tipo>configuracao</tipo>   <versaoExameLabExterno></versaoExameLabExterno>   <pagina>      <propriedades>         <tipoConfiguracao>1</tipoConfiguracao>         <margemEsquerda>14</margemEsquerda>         <margemDireita>14</margemDireita>         <margemInferior>14</margemInferior>         <margemSuperior>14</margemSuperior>         <alturaCabecalho>22</alturaCabecalho>         <alturaSumario>56</alturaSumario>         <alturaRodape>20</alturaRodape>         <alturaRodapeExame>20</alturaRodapeExame>         <exibirSumario>false</exibirSumario>         <exibirRodapeExame>false</exibirRodapeExame>         <dimensoes><largura>588</largura><altura>831</altura></dimensoes>         <distanciaExames>0</distanciaExames>         <assinaturaSumario><exibir>false</exibir><exibirReferencia>false</exibirReferencia><campoBanco></campoBanco><assinatura></assinatura><quantidade>5</quantidade><alinhamento>4</alinhamento><altura>75</altura><posicao>3</posicao><tipo>0</tipo><absoluto>0</absoluto><imprime_assinatura_eletronica>false</imprime_assinatura_eletronica><margem_assinatura_eletronica>0.0</margem_assinatura_eletronica></assinaturaSumario>         <assinaturaRodape><exibir>false</exibir><exibirReferencia>false</exibirReferencia><campoBanco></campoBanco><assinatura></assinatura><quantidade>5</quantidade><alinhamento>4</alinhamento><altura>75</altura><posicao>3</posicao><tipo>0</tipo><absoluto>0</absoluto><imprime_assinatura_eletronica>false</imprime_assinatura_eletronica><margem_assinatura_eletronica>0.0</margem_assinatura_eletronica></assinaturaRodape>         <linhasGuia></linhasGuia>         <parametrosAreaLivre><arealivre><preencher>false</preencher><tipo>texto</tipo><valor></valor><fontemensagem></fontemensagem></arealivre></parametrosAreaLivre>         <parametrosLinhasCorpo><linhascorpo><habilitarlinhascorpo>nao</habilitarlinhascorpo><acompanharresultado>nao</acompanharresultado><linhax><pontoslinhas></pontoslinhas><tipolinhas>Fixo</tipolinhas></linhax><linhay><pontoslinhas></pontoslinhas><tipolinhas>Fixo</tipolinhas></linhay><corlinhas>-1</corlinhas></linhascorpo></parametrosLinhasCorpo>         <separadorExames>,</separadorExames>         <separadorCOA>,</separadorCOA>         <separadorSOA>,</separadorSOA>         <qualidadeImagensLaudo>100</qualidadeImagensLaudo>         <referencias>            <alinhamentoReferenciaSumario>0</alinhamentoReferenciaSumario>            <fonteReferenciaSumario><nome></nome><estilo>0</estilo><tamanho>0</tamanho></fonteReferenciaSumario>            <alturaReferenciaSumario>0</alturaReferenciaSumario>            <posicaoReferenciaSumario>0</posicaoReferenciaSumario>            <identificadorReferencias><imprimirIdentificadorReferencia>false</imprimirIdentificadorReferencia><fonteIdentificadorReferencia></fonteIdentificadorReferencia><posicaoXIdentificadorReferencia>0</posicaoXIdentificadorReferencia><posicaoYIdentificadorReferencia>0</posicaoYIdentificadorReferencia></identificadorReferencias>         </referencias>      </propriedades>      <itens><cabecalho></cabecalho><corpo></corpo><sumario></sumario><rodape></rodape><rodapeExame></rodapeExame></itens>   </pagina>   <parametros></parametros>   <mascaraPDF></mascaraPDF></exame>");
        return doc;
    }

    /**
     * Shows the edited copy of the current code if there is one, else the original; if neither
     * exists the panel is left as is. The angle is reset so a later Girar starts from the value
     * resetaAngulo sets.
     */
    private void alternarImagem() {
        if (imagensEditadas.get(codigoImg) != null) {
            setImagem(imagensEditadas.get(codigoImg));
        } else if (imagens.get(codigoImg) != null) {
            setImagem(imagens.get(codigoImg));
        }
        dialogoZoom.resetaAngulo();
        validarBotoesNavegacao();
    }

    /**
     * Drops every unsaved rotation, shows the original of the current image and returns the
     * buttons to the no-edit state: Cancel hidden, Close shown, Save disabled.
     */
    private void cancelarEdicao() {
        dialogoZoom.resetaAngulo();
        dialogoZoom.setImagemGirada(null);
        imagensEditadas.clear();
        setImagem(imagens.get(codigoImg));
        validarBotoesNavegacao();
        getBotaoCancelar().setVisible(false);
        buttonFechar.setVisible(true);
        buttonSalvar.setEnabled(false);
    }

    /**
     * Saving is delegated to dialogoZoom with all edited images; only when it reports success are
     * the edits merged into imagens, so later views and prints use them. The buttons return to the
     * no-edit state whether or not the save succeeded.
     */
    private void salvarImagens() {
        if (dialogoZoom.salvarImagens(imagensEditadas)) {
            imagens.putAll(imagensEditadas);
            Funcoes.mensagem(this, "Alterações realizadas com sucesso!", Funcoes.MENSAGEM_INFORMACAO);
        }
        dialogoZoom.resetaAngulo();
        getBotaoCancelar().setVisible(false);
        buttonFechar.setVisible(true);
        buttonSalvar.setEnabled(false);
    }

    /**
     * Both navigation buttons are hidden when there is at most one image; otherwise they are
     * disabled at the ends. Example: keys {3, 7, 9} with codigoImg 3 give Anterior disabled and
     * Próximo enabled; at 9 the reverse. imagens must not be empty, since firstKey would throw.
     */
    private void validarBotoesNavegacao() {
        buttonAnterior.setVisible(imagens.size() > 1);
        buttonProximo.setVisible(imagens.size() > 1);
        buttonAnterior.setEnabled(!(imagens.firstKey() == codigoImg));
        buttonProximo.setEnabled(!(imagens.lastKey() == codigoImg));
    }

    /**
     * The central panel is emptied at once, but the new view is built later on the event thread,
     * so callers see the replacement only after the queued Runnable runs.
     */
    public void setImagem(final Image imagem) {
        getPanelCentral().removeAll();
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JPanel panelImagem = new JPanel(new BorderLayout());
                ImageComponent c = new ImageComponent(imagem);
                ImageIcon ic = new ImageIcon(imagem);
                // The image panel is fixed at the icon size plus 4 pixels each way, e.g. a 500x600
                // image gives 504x604, so the scroll pane scrolls rather than stretching it.
                Dimension preferredSize = new Dimension(ic.getIconWidth() + 4, ic.getIconHeight() + 4);
                panelImagem.setPreferredSize(preferredSize);
                panelImagem.setMinimumSize(preferredSize);
                panelImagem.setMaximumSize(preferredSize);
                panelImagem.add(c, BorderLayout.CENTER);
                getPanelCentral().setLayout(new BorderLayout());
                JScrollPane scroll = new JScrollPane(panelImagem);
                scroll.getHorizontalScrollBar().setMaximum(ic.getIconWidth());
                scroll.getVerticalScrollBar().setMaximum(ic.getIconHeight());
                scroll.setVisible(true);

                // This scroll pane replaces the one around panelImagens added in montaTela,
                // because removeAll already cleared the central panel.
                getPanelCentral().add(scroll, BorderLayout.CENTER);
                getPanelCentral().revalidate();
                getPanelCentral().repaint();
            }
        });
    }

    private void habilitarBotoesEdicao() {
        getBotaoCancelar().setVisible(true);
        getBotaoCancelar().setEnabled(true);
        buttonSalvar.setEnabled(true);
        buttonFechar.setVisible(false);
    }

    /**
     * Picks the rotation pending in dialogoZoom if any, else the original; imagensEditadas is not
     * consulted here.
     */
    private Image getImagemParaImprimir() {
        if (dialogoZoom.getImagemGirada() != null) {
            return dialogoZoom.getImagemGirada();
        } else {
            return imagens.get(codigoImg);
        }
    }

    /**
     * Loads all images of the record given by filial and codigo, ordered by pig_codigo, decoding
     * each pig_imagem column from Base64. A repeated pig_codigo overwrites the earlier image under
     * that key. Any exception, including firstKey on an empty result, shows an error and returns
     * false; the statement is closed in every case.
     */
    public boolean setPreAgendamento(int filial, int codigo) {
        Statement st = Conexao.getStatement();
        String sql = "select pig_imagem, pig_codigo from preagendamentoimagem where"
                + " fil_codigo = " + filial + " and pre_codigo = " + codigo
                + " order by pig_codigo";
        try {
            ResultSet rs = Conexao.executeQuery(st, sql);
            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(10, 10, 10, 10);
            c.gridx = 0;
            c.gridy = 0;
            while (rs.next()) {
                codigoImg = Integer.parseInt(rs.getString("pig_codigo"));
                ImageIcon icon = new ImageIcon(new Base64().decode(rs.getString("pig_imagem")));
                imagens.put(codigoImg, icon.getImage());
            }
            // After the loop codigoImg holds the last row's code, so it is reset to the lowest key
            // before showing the first image.
            codigoImg = imagens.firstKey();
            dialogoZoom.setFilial(filial);
            setImagem(imagens.get(codigoImg));
            validarBotoesNavegacao();
            rs.close();
        } catch (Exception e) {
            Funcoes.mensagem(this, "Não foi possível recuperar as imagens do pré-agendamento", Funcoes.MENSAGEM_ERRO);
            return false;
        } finally {
            Conexao.fecharStatement(st);
        }
        return true;
    }

 /**
   * Retorna um JLabel representando a miniatura da imagem recebida.
   * 
   * @param indice o indice da imagem a ser exibida
   * @param imagem o Objeto a ser transformado em imagem.
   * @return o JLabel com a imagem.
   */
    @SuppressWarnings("unused")
    private JLabel miniatura(int indice, final ImageIcon imagem) {
        // Builds a 200x200 clickable thumbnail; the image is scaled to that square whatever its
        // aspect ratio, and a zoom icon is painted 25 pixels in from the bottom-right corner over
        // it.
        final int ALTURA = 200;
        final int LARGURA = 200;
        //redimensionar a imagem!
        BufferedImage alterado = new BufferedImage(ALTURA, LARGURA, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = alterado.createGraphics();
        g.drawImage(imagem.getImage(), 0, 0, LARGURA, ALTURA, null);
        g.dispose();
        g.setComposite(AlphaComposite.Src);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        ImageIcon img = new ImageIcon(alterado);
         JLabel retorno = new JLabel(img) {

            private ImageIcon icone = ImagemUtils.carregaImagemEvtevex("zoom.gif");

            @Override
            public void paint(Graphics g) {
                super.paint(g);
                Graphics2D gg = (Graphics2D) g;
                gg.drawImage(icone.getImage(), this.getWidth() - 25, this.getHeight() - 25, null);
            }
        };
        retorno.setToolTipText("Clique para aumentar a imagem");
        retorno.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        retorno.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a single left click opens the enlarged view, which receives the full-size
                // image rather than the thumbnail.
                if (e.getClickCount() == 1
                        && e.getButton() == MouseEvent.BUTTON1) {
                    AumentarImagemPreAgendamento au = new AumentarImagemPreAgendamento(ImagensPreAgendamento.this);
                    au.setImagem(imagem.getImage());
                    au.setVisible(true);
                }
            }
        });
        return retorno;
    }
}
