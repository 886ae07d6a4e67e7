/*
 * Shows an image in a modal dialog with a scrollable view and a print button, and prints that
 * image through a report template. setImagem builds the view and stores the image that
 * imprimirImagem later reads, so it has to run before the dialog is shown, because a modal dialog
 * blocks its caller once visible. To print, a landscape image is first turned upright by
 * girarImagem. A template is then chosen by the image's size, and the Base64 image is handed to
 * Digitacao under the template's field name. The result is printed in a Documento laid out by
 * CABECALHO, on the printer named by the local parameter "impressoraRelatorio".
 */
package evtevex.laboratorio.recepcao.preagendamento;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.recepcao.selecionarimagem.ImageComponent;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.impressao.Impressao;
import evtevex.util.ImagemUtils;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.codec.binary.Base64;

/**
 * Reuses the OK/Cancel dialog base: Cancel is hidden, OK becomes the close button, and a print
 * button is added on the left.
 */
public class AumentarImagemPreAgendamento extends AbstractDialogoOKCancelar
{
    /**
     * Header/footer page configuration given to the Documento in imprimirImagem; its itens
     * sections are all empty, so it contributes page properties only. Its page is 588 wide with 14
     * left and right margins, the same as the body templates.
     */
    public static final String CABECALHO = "<exame>"+
                                                 "   <versaoExame>1</versaoExame>"+
                                                 "   <versao>3.0</versao>"+
                                                 "   <tipo>configuracao</tipo>"+
                                                 "   <versaoExameLabExterno></versaoExameLabExterno>"+
                                                 "   <pagina>"+
                                                 "      <propriedades>"+
                                                 "         <tipoConfiguracao>1</tipoConfiguracao>"+
                                                 "         <margemEsquerda>14</margemEsquerda>"+
                                                 "         <margemDireita>14</margemDireita>"+
                                                 "         <margemInferior>14</margemInferior>"+
                                                 "         <margemSuperior>14</margemSuperior>"+
                                                 "         <alturaCabecalho>22</alturaCabecalho>"+
                                                 "         <alturaSumario>56</alturaSumario>"+
                                                 "         <alturaRodape>20</alturaRodape>"+
                                                 "         <alturaRodapeExame>20</alturaRodapeExame>"+
                                                 "         <exibirSumario>false</exibirSumario>"+
                                                 "         <exibirRodapeExame>false</exibirRodapeExame>"+
                                                 "         <dimensoes><largura>588</largura><altura>831</altura></dimensoes>"+
                                                 "         <distanciaExames>0</distanciaExames>"+
                                                 "         <assinaturaSumario><exibir>false</exibir><exibirReferencia>false</exibirReferencia><campoBanco></campoBanco><assinatura></assinatura><quantidade>5</quantidade><alinhamento>4</alinhamento><altura>75</altura><posicao>3</posicao><tipo>0</tipo><absoluto>0</absoluto><imprime_assinatura_eletronica>false</imprime_assinatura_eletronica><margem_assinatura_eletronica>0.0</margem_assinatura_eletronica></assinaturaSumario>"+
                                                 "         <assinaturaRodape><exibir>false</exibir><exibirReferencia>false</exibirReferencia><campoBanco></campoBanco><assinatura></assinatura><quantidade>5</quantidade><alinhamento>4</alinhamento><altura>75</altura><posicao>3</posicao><tipo>0</tipo><absoluto>0</absoluto><imprime_assinatura_eletronica>false</imprime_assinatura_eletronica><margem_assinatura_eletronica>0.0</margem_assinatura_eletronica></assinaturaRodape>"+
                                                 "         <linhasGuia></linhasGuia>"+
                                                 "         <parametrosAreaLivre><arealivre><preencher>false</preencher><tipo>texto</tipo><valor></valor><fontemensagem></fontemensagem></arealivre></parametrosAreaLivre>"+
                                                 "         <parametrosLinhasCorpo><linhascorpo><habilitarlinhascorpo>nao</habilitarlinhascorpo><acompanharresultado>nao</acompanharresultado><linhax><pontoslinhas></pontoslinhas><tipolinhas>Fixo</tipolinhas></linhax><linhay><pontoslinhas></pontoslinhas><tipolinhas>Fixo</tipolinhas></linhay><corlinhas>-1</corlinhas></linhascorpo></parametrosLinhasCorpo>"+
                                                 "         <separadorExames>,</separadorExames>"+
                                                 "         <separadorCOA>,</separadorCOA>"+
                                                 "         <separadorSOA>,</separadorSOA>"+
                                                 "         <qualidadeImagensLaudo>100</qualidadeImagensLaudo>"+
                                                 "         <referencias>"+
                                                 "            <alinhamentoReferenciaSumario>0</alinhamentoReferenciaSumario>"+
                                                 "            <fonteReferenciaSumario><nome></nome><estilo>0</estilo><tamanho>0</tamanho></fonteReferenciaSumario>"+
                                                 "            <alturaReferenciaSumario>0</alturaReferenciaSumario>"+
                                                 "            <posicaoReferenciaSumario>0</posicaoReferenciaSumario>"+
                                                 "            <identificadorReferencias><imprimirIdentificadorReferencia>false</imprimirIdentificadorReferencia><fonteIdentificadorReferencia></fonteIdentificadorReferencia><posicaoXIdentificadorReferencia>0</posicaoXIdentificadorReferencia><posicaoYIdentificadorReferencia>0</posicaoYIdentificadorReferencia></identificadorReferencias>"+
                                                 "         </referencias>"+
                                                 "      </propriedades>"+
                                                 "      <itens><cabecalho></cabecalho><corpo></corpo><sumario></sumario><rodape></rodape><rodapeExame></rodapeExame></itens>"+
                                                 "   </pagina>"+
                                                 "   <parametros></parametros>"+
                                                 "   <mascaraPDF></mascaraPDF>"+ "</exame>";
    /**
     * Body template used when the image is too big for the page. Its single image component is 560
     * by 760, with estender set to true. The component is bound to campoBanco
     * imagemPreAgendamento, which is the name imprimirImagem fills. The 560 width is the page
     * width minus both margins: 588 - 14 - 14 = 560.
     */
    public static final String IMAGEM_ESTENDER = "<exame>   <versaoExame>0</versaoExame>   <versao>3.0</versao>   <tipo>configuracao</tipo>   <versaoExameLabExterno></versaoExameLabExterno>   <pagina>      <propriedades>         <tipoConfiguracao>0</tipoConfiguracao>         <margemEsquerda>14</margemEsquerda>         <margemDireita>14</margemDireita>         <margemInferior>34</margemInferior>         <margemSuperior>36</margemSuperior>         <alturaCabecalho>56</alturaCabecalho>         <alturaSumario>56</alturaSumario>         <alturaRodape>56</alturaRodape>         <alturaRodapeExame>20</alturaRodapeExame>         <exibirSumario>true</exibirSumario>         <exibirRodapeExame>false</exibirRodapeExame>         <dimensoes><largura>588</largura><altura>831</altura></dimensoes>         <distanciaExames>0</distanciaExames>         <assinaturaSumario><exibir>false</exibir><exibirReferencia>false</exibirReferencia><campoBanco>assinaturaUsuarioConferencia</campoBanco><assinatura>assinaturaUsuarioConferencia</assinatura><quantidade>5</quantidade><alinhamento>4</alinhamento><altura>75</altura><posicao>3</posicao><tipo>0</tipo><absoluto>0</absoluto><imprime_assinatura_eletronica>false</imprime_assinatura_eletronica><margem_assinatura_eletronica>0.0</margem_assinatura_eletronica></assinaturaSumario>         <assinaturaRodape><exibir>false</exibir><exibirReferencia>false</exibirReferencia><campoBanco>assinaturaUsuarioConferencia</campoBanco><assinatura>assinaturaUsuarioConferencia</assinatura><quantidade>5</quantidade><alinhamento>4</alinhamento><altura>75</altura><posicao>3</posicao><tipo>0</tipo><absoluto>0</absoluto><imprime_assinatura_eletronica>false</imprime_assinatura_eletronica><margem_assinatura_eletronica>0.0</margem_assinatura_eletronica></assinaturaRodape>         <linhasGuia></linhasGuia>         <parametrosAreaLivre>null</parametrosAreaLivre>         <parametrosLinhasCorpo>null</parametrosLinhasCorpo>         <separadorExames>,</separadorExames>         <separadorCOA>,</separadorCOA>         <separadorSOA>,</separadorSOA>         <qualidadeImagensLaudo>null</qualidadeImagensLaudo>      </propriedades>      <itens>         <cabecalho></cabecalho>         <corpo>            <componente><tipo>evtevex.laboratorio.configurador.componente.Imagem</tipo><atributos><local>0</local><altura>760</altura><esquerda>0</esquerda><largura>560</largura><topo>0</topo><nome>Imagem1</nome><resultadoAnterior>false</resultadoAnterior><imprimir>true</imprimir><ligacoes></ligacoes><valorPadrao></valorPadrao><alinhamentoHorizontal>0</alinhamentoHorizontal><alinhamentoVertical>0</alinhamentoVertical><salvoValor>false</salvoValor><removerVazio>true</removerVazio><valorResultado></valorResultado><contadorPagina>1</contadorPagina><campoInterfaceamento></campoInterfaceamento><campoImportacao><campo></campo></campoImportacao><estender>true</estender><imagem></imagem><campoBanco>imagemPreAgendamento</campoBanco><campoInterfaceamento></campoInterfaceamento><condicao></condicao></atributos></componente>         </corpo>         <sumario></sumario>         <rodape></rodape>         <rodapeExame></rodapeExame>      </itens>   </pagina>   <parametros><condicao></condicao><mensagemErro></mensagemErro><validacao></validacao><mensagemValidacao></mensagemValidacao>      <validacaoCompulsoria></validacaoCompulsoria><mensagemCompulsoria></mensagemCompulsoria>      <modificarHistorico><![CDATA[false]]></modificarHistorico><reposicionarComponentes><![CDATA[true]]></reposicionarComponentes>      <naoRemoverParcial><![CDATA[false]]></naoRemoverParcial><conferenciaAutomatica><tipoCalculo><![CDATA[Desativada]]></tipoCalculo><qtdeMinResultados></qtdeMinResultados></conferenciaAutomatica></parametros>   <mascaraPDF></mascaraPDF></exame>";
    public static final String IMAGEM_SEM_ESTENDER = "<exame>   <versaoExame>0</versaoExame>   <versao>3.0</versao>   <tipo>configuracao</tipo>   <versaoExameLabExterno></versaoExameLabExterno>   <pagina>      <propriedades>         <tipoConfiguracao>0</tipoConfiguracao>         <margemEsquerda>14</margemEsquerda>         <margemDireita>14</margemDireita>         <margemInferior>34</margemInferior>         <margemSuperior>36</margemSuperior>         <alturaCabecalho>56</alturaCabecalho>         <alturaSumario>56</alturaSumario>         <alturaRodape>56</alturaRodape>         <alturaRodapeExame>20</alturaRodapeExame>         <exibirSumario>true</exibirSumario>         <exibirRodapeExame>false</exibirRodapeExame>         <dimensoes><largura>588</largura><altura>831</altura></dimensoes>         <distanciaExames>0</distanciaExames>         <assinaturaSumario><exibir>false</exibir><exibirReferencia>false</exibirReferencia><campoBanco>assinaturaUsuarioConferencia</campoBanco><assinatura>assinaturaUsuarioConferencia</assinatura><quantidade>5</quantidade><alinhamento>4</alinhamento><altura>75</altura><posicao>3</posicao><tipo>0</tipo><absoluto>0</absoluto><imprime_assinatura_eletronica>false</imprime_assinatura_eletronica><margem_assinatura_eletronica>0.0</margem_assinatura_eletronica></assinaturaSumario>         <assinaturaRodape><exibir>false</exibir><exibirReferencia>false</exibirReferencia><campoBanco>assinaturaUsuarioConferencia</campoBanco><assinatura>assinaturaUsuarioConferencia</assinatura><quantidade>5</quantidade><alinhamento>4</alinhamento><altura>75</altura><posicao>3</posicao><tipo>0</tipo><absoluto>0</absoluto><imprime_assinatura_eletronica>false</imprime_assinatura_eletronica><margem_assinatura_eletronica>0.0</margem_assinatura_eletronica></assinaturaRodape>         <linhasGuia></linhasGuia>         <parametrosAreaLivre>null</parametrosAreaLivre>         <parametrosLinhasCorpo>null</parametrosLinhasCorpo>         <separadorExames>,</separadorExames>         <separadorCOA>,</separadorCOA>         <separadorSOA>,</separadorSOA>         <qualidadeImagensLaudo>null</qualidadeImagensLaudo>      </propriedades>      <itens>         <cabecalho></cabecalho>         <corpo>            <componente><tipo>evtevex.laboratorio.configurador.componente.Imagem</tipo><atributos><local>0</local><altura>760</altura><esquerda>0</esquerda><largura>560</largura><topo>0</topo><nome>Imagem1</nome><resultadoAnterior>false</resultadoAnterior><imprimir>true</imprimir><ligacoes></ligacoes><valorPadrao></valorPadrao><alinhamentoHorizontal>0</alinhamentoHorizontal><alinhamentoVertical>0</alinhamentoVertical><salvoValor>false</salvoValor><removerVazio>true</removerVazio><valorResultado></valorResultado><contadorPagina>1</contadorPagina><campoInterfaceamento></campoInterfaceamento><campoImportacao><campo></campo></campoImportacao><estender>false</estender><imagem></imagem><campoBanco>imagemPreAgendamento</campoBanco><campoInterfaceamento></campoInterfaceamento><condicao></condicao></atributos></componente>         </corpo>         <sumario></sumario>         <rodape></rodape>         <rodapeExame></rodapeExame>      </itens>   </pagina>   <parametros><condicao></condicao><mensagemErro></mensagemErro><validacao></validacao><mensagemValidacao></mensagemValidacao>      <validacaoCompulsoria></validacaoCompulsoria><mensagemCompulsoria></mensagemCompulsoria>      <modificarHistorico><![CDATA[false]]></modificarHistorico><reposicionarComponentes><![CDATA[true]]></reposicionarComponentes>      <naoRemoverParcial><![CDATA[false]]></naoRemoverParcial><conferenciaAutomatica><tipoCalculo><![CDATA[Desativada]]></tipoCalculo><qtdeMinResultados></qtdeMinResultados></conferenciaAutomatica></parametros>   <mascaraPDF></mascaraPDF></exame>";

    /**
     * Must stay equal to the altura of the image component in the templates (760), since
     * imprimirImagem compares the image against it to decide whether the stretching template is
     * needed.
     */
    public static int ALTURA_MAXIMA = 760;
    /**
     * Must stay equal to the component largura in the templates (560). Together with
     * ALTURA_MAXIMA, it is the threshold that switches printing to IMAGEM_ESTENDER.
     */
    public static int LARGURA_MAXIMA = 560;

    /**
     * Created with 'I' as its shortcut letter and this dialog as the third argument. Clicks reach
     * actionPerformed, which tells this button apart by its source.
     */
    private JButton buttonImprimir = ComponenteFactory.novoJButton( "Imprimir", 'I', this);
    /**
     * Last image passed to setImagem. It stays null until then, and imprimirImagem does nothing
     * while it is null.
     */
    private Image imagem = null;

    public AumentarImagemPreAgendamento(JDialog pai)
    {
        // The superclass receives the owner dialog and the window title; the buttons and panels
        // used below come from it.
        super(pai, "Visualizar imagem");

        // Fixed starting size. Larger images are reached through the scroll pane added in
        // setImagem rather than by growing the window.
        this.setSize(400,500);
        // Only one closing action is offered: Cancel is hidden and OK is relabelled "Fechar", so
        // closing always goes through the OK path of the superclass.
        this.getBotaoCancelar().setVisible(false);
        this.getBotaoOK().setText("Fechar");

        this.getPanelBotoesEsquerda().add(buttonImprimir);

        // Modal, so showing the dialog blocks the caller until it is closed. Callers therefore
        // call setImagem first and then show it.
        this.setModal(true);
        // Centred over the owner dialog; this is done after setSize so that the 400x500 size is
        // the one being centred.
        this.setLocationRelativeTo(pai);
    }

    /**
     * Builds the viewer for the image and keeps the image for printing. The image is shown at its
     * natural size inside a fixed-size panel, and the dialog's central panel scrolls it.
     */
    public void setImagem(Image imagem)
    {
        JPanel panelImagem = new JPanel(new BorderLayout());
        ImageComponent c = new ImageComponent(imagem);
        // The ImageIcon is used only for its size; the ImageIcon constructor waits for the image
        // to load, so the width and height read below are the real ones.
        ImageIcon ic = new ImageIcon(imagem);
        // Stored here because imprimirImagem works from this field, not from the component on
        // screen.
        this.imagem = imagem;

        // Adds 4 pixels in each direction around the image; for a 300x200 image the panel asks for
        // 304x204.
        panelImagem.setPreferredSize(new Dimension(ic.getIconWidth() + 4, ic.getIconHeight() + 4));
        // Minimum, maximum and preferred size are all the same, so the panel keeps that exact
        // size. The scroll pane then shows scroll bars whenever the image is bigger than the
        // visible area, for example a 900x1200 image in the 400x500 dialog.
        panelImagem.setMinimumSize(panelImagem.getPreferredSize());
        panelImagem.setMaximumSize(panelImagem.getPreferredSize());

        panelImagem.add(c, BorderLayout.CENTER);
        // The central panel gets a BorderLayout here so the scroll pane added next fills all of
        // it.
        this.getPanelCentral().setLayout(new BorderLayout());
        this.getPanelCentral().add(new JScrollPane(panelImagem), BorderLayout.CENTER);
    }

    /**
     * Handles clicks for this dialog. The print button is handled here, and every other event,
     * including the relabelled OK button, goes on to the superclass.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Compared by reference, since the button object itself is the event source.
        if(e.getSource() == buttonImprimir)
            imprimirImagem();
        else
            super.actionPerformed(e);
    }

    /**
     * Imprime a imagem atual; gira a imagem se ela for mais larga que alta
     * e a estende se passar das dimensoes maximas
     */
    private void imprimirImagem()
    {
        // Printing before setImagem has been called does nothing and shows no message.
        if(this.imagem == null) {
            return;
        }

        // As in setImagem, ImageIcon is built for its loaded width and height, which drive the
        // rotation and template choices below.
        ImageIcon imagemParaImprimir = new ImageIcon(this.imagem);
        // Default body template: the same layout as IMAGEM_ESTENDER, but its image component has
        // estender false. It is used as long as the upright image fits within 560x760.
        String corpo = "<exame>   <versaoExame>0</versaoExame>   <versao>3.0</versao>   <tipo>configuracao</tipo>   <versaoExameLabExterno></versaoExameLabExterno>   <pagina>      <propriedades>         <tipoConfiguracao>0</tipoConfiguracao>         <margemEsquerda>14</margemEsquerda>         <margemDireita>14</margemDireita>         <margemInferior>34</margemInferior>         <margemSuperior>36</margemSuperior>         <alturaCabecalho>56</alturaCabecalho>         <alturaSumario>56</alturaSumario>         <alturaRodape>56</alturaRodape>         <alturaRodapeExame>20</alturaRodapeExame>         <exibirSumario>true</exibirSumario>         <exibirRodapeExame>false</exibirRodapeExame>         <dimensoes><largura>588</largura><altura>831</altura></dimensoes>         <distanciaExames>0</distanciaExames>         <assinaturaSumario><exibir>false</exibir><exibirReferencia>false</exibirReferencia><campoBanco>assinaturaUsuarioConferencia</campoBanco><assinatura>assinaturaUsuarioConferencia</assinatura><quantidade>5</quantidade><alinhamento>4</alinhamento><altura>75</altura><posicao>3</posicao><tipo>0</tipo><absoluto>0</absoluto><imprime_assinatura_eletronica>false</imprime_assinatura_eletronica><margem_assinatura_eletronica>0.0</margem_assinatura_eletronica></assinaturaSumario>         <assinaturaRodape><exibir>false</exibir><exibirReferencia>false</exibirReferencia><campoBanco>assinaturaUsuarioConferencia</campoBanco><assinatura>assinaturaUsuarioConferencia</assinatura><quantidade>5</quantidade><alinhamento>4</alinhamento><altura>75</altura><posicao>3</posicao><tipo>0</tipo><absoluto>0</absoluto><imprime_assinatura_eletronica>false</imprime_assinatura_eletronica><margem_assinatura_eletronica>0.0</margem_assinatura_eletronica></assinaturaRodape>         <linhasGuia></linhasGuia>         <parametrosAreaLivre>null</parametrosAreaLivre>         <parametrosLinhasCorpo>null</parametrosLinhasCorpo>         <separadorExames>,</separadorExames>         <separadorCOA>,</separadorCOA>         <separadorSOA>,</separadorSOA>         <qualidadeImagensLaudo>null</qualidadeImagensLaudo>      </propriedades>      <itens>         <cabecalho></cabecalho>         <corpo>            <componente><tipo>evtevex.laboratorio.configurador.componente.Imagem</tipo><atributos><local>0</local><altura>760</altura><esquerda>0</esquerda><largura>560</largura><topo>0</topo><nome>Imagem1</nome><resultadoAnterior>false</resultadoAnterior><imprimir>true</imprimir><ligacoes></ligacoes><valorPadrao></valorPadrao><alinhamentoHorizontal>0</alinhamentoHorizontal><alinhamentoVertical>0</alinhamentoVertical><salvoValor>false</salvoValor><removerVazio>true</removerVazio><valorResultado></valorResultado><contadorPagina>1</contadorPagina><campoInterfaceamento></campoInterfaceamento><campoImportacao><campo></campo></campoImportacao><estender>false</estender><imagem></imagem><campoBanco>imagemPreAgendamento</campoBanco><campoInterfaceamento></campoInterfaceamento><condicao></condicao></atributos></componente>         </corpo>         <sumario></sumario>         <rodape></rodape>         <rodapeExame></rodapeExame>      </itens>   </pagina>   <parametros><condicao></condicao><mensagemErro></mensagemErro><validacao></validacao><mensagemValidacao></mensagemValidacao>      <validacaoCompulsoria></validacaoCompulsoria><mensagemCompulsoria></mensagemCompulsoria>      <modificarHistorico><![CDATA[false]]></modificarHistorico><reposicionarComponentes><![CDATA[true]]></reposicionarComponentes>      <naoRemoverParcial><![CDATA[false]]></naoRemoverParcial><conferenciaAutomatica><tipoCalculo><![CDATA[Desativada]]></tipoCalculo><qtdeMinResultados></qtdeMinResultados></conferenciaAutomatica></parametros>   <mascaraPDF></mascaraPDF></exame>";

        // Only images strictly wider than tall are rotated, so square images keep their
        // orientation. An 800x600 image becomes a 600x800 BufferedImage, and its size is checked
        // again below.
        if(imagemParaImprimir.getIconWidth() > imagemParaImprimir.getIconHeight()) {
            imagemParaImprimir = new ImageIcon(girarImagem(this.imagem));
        }

        // Checked after rotation, so the upright size is what counts. For the rotated 600x800
        // image the height 800 > 760, so the stretching template is chosen. A 500x700 image fits
        // and keeps the default corpo.
        if(imagemParaImprimir.getIconHeight() > ALTURA_MAXIMA ||
           imagemParaImprimir.getIconWidth() > LARGURA_MAXIMA) {
            // Only the template is swapped; the image passed to it is not scaled here.
            corpo = IMAGEM_ESTENDER;
        }

        // Field values for the template, keyed by field name.
        HashMap<String, Object> hash = new HashMap<String, Object>();
        // The key is the lower-case form, "imagempreagendamento", of the campoBanco name that both
        // body templates give their image component. The possibly rotated image is turned into
        // bytes by ImagemUtils and then into a Base64 string, so it can travel as text.
        hash.put("imagemPreAgendamento".toLowerCase(),
                 new Base64().encodeAsString(ImagemUtils.imageToByte(imagemParaImprimir.getImage())));

        Digitacao digitacao = new Digitacao();
        // The chosen template XML and the field map go to Digitacao together; the result string
        // read on the next line is the filled body that gets printed.
        digitacao.carregarCampos(corpo, hash);
        String resultado = digitacao.getResultado();

        Documento doc = new Documento();
        // Documento is set to always reposition content between pages, in line with the
        // reposicionarComponentes true flag in both body templates.
        doc.setSempreReposicionarEntrePaginas(true);
        // Exactly one filled result is added, so one image is printed per click.
        doc.addResultados(null, new String[] { resultado });
        // The page frame comes from CABECALHO, separately from the body result added above.
        doc.setCabecalhoRodape(CABECALHO);

        // The printer name stored in local parameters goes through comparaNomeImpressoraReduzido
        // of the other Impressao class, written with its full package because its simple name is
        // the same as the imported Impressao. The value it returns picks the printer for this job.
        Impressao imp = new Impressao(evtevex.laboratorio.util.impressao.Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraRelatorio")));
        imp.imprimir(doc);
    }

    /**
     * Gira uma imagem em 90 graus
     */
    public static BufferedImage girarImagem(Image img)
    {
        int angle = 90;
        // At 90 degrees sin is exactly 1.0 and cos is about 6e-17, not zero. The formulas below
        // are the general size of a rotated bounding box, and for this angle they reduce to
        // swapping width and height.
        double sin = Math.abs(Math.sin(Math.toRadians(angle))),
                cos = Math.abs(Math.cos(Math.toRadians(angle)));

        // Reads the size from the Image with no observer; imprimirImagem has already loaded the
        // image through ImageIcon before calling this.
        int w = img.getWidth(null), h = img.getHeight(null);
        // For w=800, h=600: neww = floor(800*6e-17 + 600*1.0) = floor(600.00000000000005) = 600,
        // and newh = floor(600*6e-17 + 800) = 800, so the sides are swapped.
        int neww = (int)Math.floor(w*cos + h*sin);
        int newh = (int)Math.floor(h*cos + w*sin);

        // New images start with every pixel zero, which is black in this format. The format has no
        // alpha channel, so transparent parts of the source come out black.
        BufferedImage bimg = new BufferedImage(neww, newh, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = bimg.createGraphics();

        // Shifts the origin so the rotated picture lands inside the new bounds. For 800x600 the
        // shift is ((600-800)/2, (800-600)/2) = (-100, 100).
        g.translate((neww - w) / 2, (newh - h) / 2);
        // Turns around the source centre, (400, 300) for 800x600. In Java2D a positive angle turns
        // from +x toward +y, which on screen is clockwise. With the shift above, the source's
        // top-left corner (0,0) ends at (600,0), the top-right of the new image. Its bottom-right
        // (800,600) ends at (0,800), so the picture fills the 600x800 image exactly.
        g.rotate(Math.toRadians(angle), w / 2, h / 2);
        // Drawn at (0,0) in source coordinates; the translation and rotation set above carry it
        // into place.
        g.drawImage(img, 0, 0, null);
        // Frees the graphics context once drawing is done; the BufferedImage keeps the pixels.
        g.dispose();

        return bimg;
    }

    private BufferedImage imageToBuffered(Image img)
    {
        BufferedImage bufferedImage = new BufferedImage(img.getWidth(null),img.getHeight(null), BufferedImage.TYPE_INT_RGB);

        Graphics g = bufferedImage.createGraphics();

        g.drawImage(img, 0,0, null);
        g.dispose();

        return bufferedImage;
    }
}
