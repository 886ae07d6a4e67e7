/*
 * Swing form that loads one service invoice and shows its customer, values, taxes, installments
 * and linked invoices read-only. It lets the user cancel or reverse the invoice, or run
 * electronic-invoice actions: resend, refresh, correct, e-mail, and XML or PDF download. A note
 * enters through novo, which calls pesquisar and validaNF and then preencherCampos.
 * preencherCampos and atualizaSituacao feed controlaBotoes, which sets every button from
 * notaFiscalBean's situação. notaFiscalBean, parcelas and dadosCarregados are shared by the
 * handlers and by a ten-second reload timer that montaTela creates, so montaTela must run before
 * cancelar or atualizaSituacao.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.detalhes.Detalhes;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.DialogNotaFiscalSaida;
import evtevex.laboratorio.financeiro.NotaFiscalSaida;
import evtevex.laboratorio.financeiro.faturamento.integracao.SistemaEmissaoNFSe;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.IntegracaoEnotas;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.RespostaEnotas;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.StatusNota;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoCancelamento;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.FaturaBean;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalServicoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.financeiro.FaturaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

import org.postgresql.PGConnection;
import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;

/**
 * The form is its own ActionListener, but actionPerformed reacts only to the NFSe options button
 * and the XML and PDF menu items. As ThreadFinalizadaListener it flips isCarregandoDados, and
 * while that flag is set controlaCampos and controlaBotoes keep most buttons disabled or hidden.
 */
public class EstornoCancelamentoNota extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {
    /**
     * Delay in milliseconds for the javax.swing.Timer built in montaTimer: 10000 ms means one
     * reload every 10 seconds.
     */
    private static final int TEMPO_TIMER = 10000;
    /**
     * Stays null until montaTimer runs near the end of montaTela. cancelar, atualizaSituacao,
     * reenviar, consultarNotaFiscal and pararTimer call it without a null check, so they may only
     * run after montaTela.
     */
    private Timer timer                                        = null;
     // Definição do Botões da Tela.
     protected JButton      buttonNovo                 = ComponenteFactory.novoJButton("Novo",'N',this);
     /**
      * Runs cancelarEstornaNF(true). controlaBotoes enables it only for the situações that allow
      * cancelling on the current series.
      */
     protected JButton      buttonCancelarNF           = ComponenteFactory.novoJButton("Cancelar NF",'l',this);
     /**
      * Runs cancelarEstornaNF(false). controlaBotoes makes it visible only when the note's series
      * does not generate an electronic invoice.
      */
     protected JButton      buttonEstornarNF           = ComponenteFactory.novoJButton("Estornar NF",'E',this);
     protected JButton      buttonCancelar             = ComponenteFactory.novoJButton("Cancelar",'C',this);
     protected JButton      buttonFechar               = ComponenteFactory.novoJButton("Fechar",'F',this);
     protected JButton      buttonImprimir             = ComponenteFactory.novoJButton("Imprimir",'I',this);
     /**
      * Opens menuOpcoesNfse through actionPerformed. controlaBotoes enables it only when a note is
      * loaded and at least one of e-mail, PDF or XML is available.
      */
     protected JButton      buttonOpcoesNfse           = ComponenteFactory.novoJButton("Opções NFSe",'O',this);
     protected JButton      buttonReenviar             = ComponenteFactory.novoJButton("Reenviar",'R',this);
     protected JButton      buttonCorrigir             = ComponenteFactory.novoJButton("Corrigir",'G',this);
     /**
      * controlaBotoes relabels this button "Atualizar" for the pending-remote states, and
      * controlaSinconizarCorrigir hides it again after a sync.
      */
     protected JButton      buttonSincronizar          = ComponenteFactory.novoJButton("Sincronizar",'S',this);

     //Definição do Painel Central da Tela.
     private JPanel         painelCentral           = new JPanel(new GridBagLayout());

     /**
      * Set to 1 by cancelar when the form is empty and to 2 by novo once a note is shown.
      * controlaCampos enables the tax-composition button only at 2.
      */
     private int            status                  = 0;
     /**
      * Created in montaTela as a NotaFiscalService. pesquisar casts it back to that class to reach
      * get and the search dialog.
      */
     private AbstractThreadService           service = null;
     //Objeto Principal
     protected NotaFiscalBean   notaFiscalBean           = null;
     /**
      * Typed sets taken from the loaded bean. parcelas is filled by preencherCampos and later
      * checked and handed to the service by cancelarEstornaNF.
      */
     Set<NotaFiscalServicoBean> servicos                 = null;
     Set<ReceberPagarBean>      parcelas                 = null;
     Set<FaturaNotaFiscalBean>  faturasNotaFiscal        = null;
     /**
      * Holds the patient, convênio or entity VO that preencherCampos picked for the cadastro
      * fields; its concrete type depends on tipoCadastro.
      */
     AbstractThreadVO          cadastroVO               = null;

     // Definição dos Objetos Dados Gerais da Tela.
     private JLabel         labelNota                = new JLabel("Número:");
     private TTextField     textNota                 = new TTextField(15,TTextField.INTEIRO);
     private JLabel         labelRPS                 = new JLabel("RPS:");
     private TTextField     textRPS                  = new TTextField(8,TTextField.INTEIRO);
     private JLabel         labelCadastro            = new JLabel("Cadastro:");
     private TTextField     textCadastro             = new TTextField(150,TTextField.TEXTO);
     private JLabel         labelCodCad              = new JLabel("Cód. Cad.:");
     private TTextField     textCodCad               = new TTextField(12,TTextField.INTEIRO);
     private JLabel         labelTipoCadastroRotulo  = new JLabel("Tipo Cadastro:");
     private JLabel         labelTipoCadastro        = new JLabel("");
     private JLabel         labelEmissao             = new JLabel("Emissão:");
     private TTextField     textEmissao              = new TTextField(10,TTextField.DATA);
     /**
      * Shows the situação text, or the printed-by line for "I", and carries the warning text for
      * error and denied states set in atualizaSituacao.
      */
     private TAvisoLabel    labelSituacaoNotaImpressa = new TAvisoLabel();
     private JLabel         labelUsuario             = new JLabel("Usuário:");
     private TTextField     textUsuario              = new TTextField(80,TTextField.TEXTO);
     private JLabel         labelSerie               = new JLabel("Série:");
     private TTextField     textCodSerie             = new TTextField(2,TTextField.TEXTO);
     private TTextField     textDescSerie            = new TTextField(80,TTextField.TEXTO);
     private JLabel         labelValor               = new JLabel("Valor Bruto:");
     private TTextField     textValor                = new TTextField(18,TTextField.DECIMAL,2);
     private JLabel         labelImpostos            = new JLabel("(-) Imp.:");
     private TTextField     textImpostos             = new TTextField(18,TTextField.DECIMAL,2);
     private JLabel         labelTotal               = new JLabel("Valor Líquido:");
     private TTextField     textTotal                = new TTextField(18,TTextField.DECIMAL,2);
     private JLabel         labelFormaPgto           = new JLabel("Forma Pagto.:");
     private TTextField     textCodFormaPgto         = new TTextField(5,TTextField.INTEIRO);
     private TTextField     textDescFormaPgto        = new TTextField(40,TTextField.TEXTO);
     private ModeloGridTable      modeloServicos           = new ModeloGridTable(new String[] {"Cód.", "Serviço","Valor"});
     private JTable               tableServicos            = new JTable(modeloServicos);
     private ModeloGridTable      modeloParcelas           = new ModeloGridTable(new String[] { "Parc.","Vencto.","Subtotal", "Total","Obs." });
     private JTable               tableParcelas            = new JTable(modeloParcelas);
     private ModeloGridTable      modeloFaturas            = new ModeloGridTable(new String[] { "Código","Vencto.","Data Início", "Data Fim","Mensagem","Subtotal","Total" });
     private JTable               tableFaturas             = new JTable(modeloFaturas);
     private JButton              buttonComposicao         = new JButton("...");
     private JTextArea            textObservacao           = new JTextArea();
     private JLabel               labelObservacao          = new JLabel("Observação");
     private JScrollPane          scrObservacao            = new JScrollPane(textObservacao);
     private JPopupMenu           menuOpcoesNfse           = new JPopupMenu();
     private JMenuItem            itemEnviarEmail          = new JMenuItem("Enviar E-mail");
     private JMenuItem            itemBaixarXML            = new JMenuItem("Baixar XML");
     private JMenuItem            itemBaixarPDF            = new JMenuItem("Baixar PDF");

     /**
      * Built with situação 2, which DetalhesImpostos.atualizarDados renders as only the "Detalhes
      * dos Impostos" heading. Any other situação draws the full two-row tax table.
      */
     private DetalhesImpostos     detalhesImpostos         = new DetalhesImpostos(2);
     private boolean              isPessoaFisica           = false;
     /**
      * Gate for the timer: true only after preencherCampos has shown a note and false again after
      * cancelar, so ticks on an empty form do nothing.
      */
     private boolean              dadosCarregados          = false;
     /**
      * True between threadIniciada and threadFinalizada. controlaCampos and controlaBotoes read it
      * to keep actions off while a background load runs.
      */
     private boolean              isCarregandoDados        = false;
     /**
      * Only the seven-argument constructor changes it. With the default constructor it stays
      * false, so controlaBotoes never shows the Imprimir button.
      */
     private boolean              isApresentarBotaoImprimir = false;
     /**
      * Evaluated once per form instance, when the field initialisers run, using the module code
      * returned by getAcessoEmail.
      */
     private boolean              acessoEnviarEmail        = Acesso.getAcesso(getAcessoEmail());
     JPanel                       panelFaturas             = null;
     /**
      * Only novo(NotaFiscalBean, Integer, boolean) sets it. corrigirNota passes it to the
      * correction dialog.
      */
     private Integer              codigoRequisicao         = null;
     /**
      * Copied from Laboratorio's static setting when the form is built. It selects the branches
      * taken in reenviar, consultarNotaFiscal, baixarXML and controlaBotoes.
      */
     private SistemaEmissaoNFSe   sistemaEmissaoNFSe       = Laboratorio.sistemaEmissorNFSe;

    /**
     * Hides the printing and electronic-invoice controls before montaTela, so the controlaBotoes
     * call made during layout starts from a hidden state. buttonCorrigir is left out of the button
     * list, so this form never places it in the south panel.
     */
    public EstornoCancelamentoNota() {
        buttonImprimir.setVisible(false);
        this.itemEnviarEmail.setVisible(false);
        this.itemBaixarXML.setVisible(false);
        this.itemBaixarPDF.setVisible(false);
        this.buttonReenviar.setVisible(false);
        this.buttonCorrigir.setVisible(false);
        this.buttonSincronizar.setVisible(false);
        this.buttonOpcoesNfse.setVisible(false);
        montaTela("Estorno/Cancelamento de Nota Fiscal de Pessoa Jurídica",
                "Estorno/Cancelamento de notas fiscais emitidas para pessoa jurídica",true,
                true,"financeiro/estorno_cancelamento_nf.jpg",1,buttonNovo,buttonCancelarNF,buttonEstornarNF, buttonImprimir, buttonOpcoesNfse, buttonReenviar, buttonSincronizar,buttonCancelar,buttonFechar);
    }

    /**
     * Unlike the default constructor, this one adds buttonCorrigir to the panel and hides nothing
     * beforehand. isApresentarBotaoImprimir is stored after montaTela, so the controlaBotoes calls
     * during layout still see false; the flag first counts on the next refresh.
     */
    public EstornoCancelamentoNota(String titulo, String descricao, boolean adicionaBotoes, boolean adicionaBarraDescricao,String imagem,float propComps,boolean isApresentarBotaoImprimir) {
        montaTela(titulo,descricao,adicionaBotoes,adicionaBarraDescricao,imagem,propComps,buttonNovo,buttonCancelarNF,buttonEstornarNF, buttonImprimir, buttonOpcoesNfse, buttonReenviar, buttonSincronizar, buttonCorrigir, buttonCancelar,buttonFechar );
        this.isApresentarBotaoImprimir = isApresentarBotaoImprimir;
    }

    /**
     * Converts the loaded bean to a NotaFiscalVO and asks the service to print it, then commits
     * the current connection with Conexao.arquivaSQL. Any exception is shown to the user and the
     * work is rolled back, and a failure of the rollback itself is ignored. The form fields are
     * not refreshed here.
     */
    protected void imprimirNotaFiscal() {
        boolean impressaoOk = false;
        try {
            NotaFiscalService serviceNota = new NotaFiscalService();
            impressaoOk = serviceNota.imprimirNotaServico((NotaFiscalVO)notaFiscalBean.toVO());
            Conexao.arquivaSQL();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this,"Não foi possível imprimir a Nota Fiscal.\n"+e.getMessage(), e.getStackTrace());
            try {
                Conexao.anulaSQL();
            } catch (Exception e1) {}
        }
    }

    /**
     * Acts only under the ENOTAS emission system. After the integration sends the note, the
     * situação is set to "X" in memory only and the timer is started, so later ticks reload the
     * stored note and atualizaSituacao reflects whatever state the send produced.
     */
    private void reenviar() {
        // A series flagged with isRelacionarNfse counts as not electronic. The flag only changes
        // how Tipos.tipoSituacaoNotaFiscal words the situação.
        boolean isEletronica = !notaFiscalBean.getSerie().isRelacionarNfse();
        if (this.sistemaEmissaoNFSe == SistemaEmissaoNFSe.ENOTAS) {
            try {
                IntegracaoEnotas integracaoEnotas = new IntegracaoEnotas(notaFiscalBean);
                integracaoEnotas.enviarNotaFiscalEletronica();

                this.labelSituacaoNotaImpressa.setAviso(null);
                this.notaFiscalBean.setSituacao("X");
                this.labelSituacaoNotaImpressa.setText(Tipos.tipoSituacaoNotaFiscal(this.notaFiscalBean.getSituacao(), isEletronica));
                this.timer.start();
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            }
        }
    }

    /**
     * Acts only under ENOTAS; on any other system it returns false without doing anything. It
     * refreshes the label and starts the timer, and then branches. Situação "S" goes to
     * atualizarCancelamentoNFSe and returns false. Other states return whether the remote service
     * reports the chaveNfse as authorised. An exception is shown and yields false.
     */
    private boolean consultarNotaFiscal() {
        boolean consultaNota = false;
        boolean isEletronica = !notaFiscalBean.getSerie().isRelacionarNfse();
        if (this.sistemaEmissaoNFSe.equals(SistemaEmissaoNFSe.ENOTAS)) {
            IntegracaoEnotas integracao = new IntegracaoEnotas(this.notaFiscalBean);
            try {
                this.labelSituacaoNotaImpressa.setAviso(null);
                this.labelSituacaoNotaImpressa.setText(Tipos.tipoSituacaoNotaFiscal(this.notaFiscalBean.getSituacao(), isEletronica));
                this.timer.start();
                if (notaFiscalBean.getSituacao().equals("S")) {
                    atualizarCancelamentoNFSe(integracao);
                } else {
                    consultaNota = integracao.notaFiscalAutorizada(notaFiscalBean.getChaveNfse());
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                return false;
            }

        }
        return consultaNota;
    }

    /**
     * Reads the remote record by chaveNfse and maps its status text through StatusNota.fromString.
     * An unmapped status gives null and falls into the last branch, which reports the raw status.
     * Exceptions are not caught here and reach consultarNotaFiscal's handler. Each of the three
     * outcomes ends in a warning dialog.
     */
    private void atualizarCancelamentoNFSe(IntegracaoEnotas integracao) throws Exception {
        RespostaEnotas respostaConsulta = integracao.consultarNotaFiscal(this.notaFiscalBean.getChaveNfse());
        String mensagem = "";
        StatusNota sn = StatusNota.fromString(respostaConsulta.getData().getStatus());
        if (sn != null && sn.cancelado()) {
            // The canceller is the logged-in user (Variaveis.login) and the cancel time is the
            // local clock at this moment, not a time read from the remote record.
            UsuarioVO usuarioCanc = new UsuarioVO();
            usuarioCanc.setCodigo(Variaveis.login);
            this.notaFiscalBean.setUsuarioCancelada(usuarioCanc);
            this.notaFiscalBean.setDataHoraCancelada(new Date());
            this.notaFiscalBean.setSituacao("C");
            // The save runs inside the connection's open transaction, and the next line commits
            // it. The remote cancellation is therefore persisted locally before the file downloads
            // start.
            new NotaFiscalService().gravaAutoCopiaSemCommit(this.notaFiscalBean, 1, Variaveis.filialPadrao, null);
            Conexao.arquivaSQL();

            // Each link is copied to a local before its thread starts, so the lambdas capture a
            // fixed value. The PDF and XML updates run in parallel off the event thread and may
            // finish after the message below is shown.
            String linkPDF = respostaConsulta.getData().getLinkDownloadPDF();
            new Thread(() -> {
                integracao.atualizarPDF(linkPDF, null);
            }).start();

            String linkXML = respostaConsulta.getData().getLinkDownloadXML();
            new Thread(() -> {
                integracao.atualizarXML(linkXML);
            }).start();

            mensagem = "Nota fiscal número: \"" + this.notaFiscalBean.getNumero() + "\" foi cancelada com sucesso.";
        } else if (sn != null && sn.processandoCancelamento()) {
            mensagem = "A solicitação de cancelamento da nota fiscal número "
                    + this.notaFiscalBean.getNumero() + " não foi concluída no servidor.\nTente consultar novamente em alguns minutos";
        } else {
            mensagem = " O status da nota fiscal número " + this.notaFiscalBean.getNumero() + " foi atualizado para " +  respostaConsulta.getData().getStatus() + "\n" +
                    "Não foi possível concluir o cancelamento";
        }
        Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_AVISO);
    }

    /**
     * Returns false at once when no note is loaded. Otherwise it opens the NotaFiscalSaida dialog
     * for the note, passing the filial code as text, and reads getRetorno once setVisible returns.
     * Only a non-null result replaces notaFiscalBean and yields true.
     */
    public boolean corrigirNota() {
        if (notaFiscalBean == null) {
            return false;
        }
        DialogNotaFiscalSaida dialogNota = NotaFiscalSaida.novaInstancia(Laboratorio.getInstancia(), notaFiscalBean, codigoRequisicao,
            isPessoaFisica, null, String.valueOf(notaFiscalBean.getFilial().getCodigo()));
        NotaFiscalSaida nota = dialogNota.getNotaFiscalSaida();
        dialogNota.setVisible(true);
        if (nota.getRetorno() != null) {
            notaFiscalBean = nota.getRetorno();
            return true;
        }
        return false;
    }

     /**
      * The flow is: confirmation, reason dialog, check of installment situations, an optional
      * correction of an electronic note, the service call under a splash, and then commit or
      * rollback. The form is cleared by cancelar(true) whether the service reports success or not.
      * Exceptions anywhere in the try roll back and show an error.
      */
     public void cancelarEstornaNF(boolean cancelaNF) {
         // Verificando se realmente o usuario deseja cancelar ou estornar a Nota Fiscal.
         if (Funcoes.mensagem(this,"Você realmente deseja" + (cancelaNF?" cancelar ":" estornar ") + "a nota fiscal?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
             // Created with the main Laboratorio window as owner. The reason code, the cancel flag
             // and the OK flag are read from it after setVisible returns.
             SolicitarMotivoCancelamento telaMotivoCancelamento = new SolicitarMotivoCancelamento(Laboratorio.getInstancia(),"Motivo de Cancelamento",false);
             telaMotivoCancelamento.setVisible(true);
             if (!telaMotivoCancelamento.getOK()) {
                return;
            }
             // A reason code of -1 or a cancelled dialog aborts with a warning whose wording
             // matches the operation, "cancelamento" or "estorno".
             if (telaMotivoCancelamento == null || telaMotivoCancelamento.getCodigoMotivo() == -1 || telaMotivoCancelamento.getCancelado()) {
                Funcoes.mensagem(this,"O Motivo de Cancelamento da Nota Fiscal não foi selecionado.\nO" + (cancelaNF?" cancelamento":" estorno") +" será abortado.", Funcoes.MENSAGEM_AVISO);
                return;
            }
             try {
                // Verificando se os Titulos estão abertos para poder calcelar a Nota Fiscal
                 StringBuilder listaCodigos = new StringBuilder();
                 // parcelas was filled by preencherCampos from the loaded note. An installment
                 // counts as blocking when its situação is non-null and not "A" (any case).
                 Iterator<ReceberPagarBean> itParc = parcelas.iterator();
                 while (itParc.hasNext()) {
                    ReceberPagarBean aux = itParc.next();
                    // Example: installments coded 10 (A), 11 (B) and 12 (null) give listaCodigos
                    // "11". Code 12 is skipped because a null situação is not checked.
                    if (aux.getSituacao() != null && !aux.getSituacao().equalsIgnoreCase("A")) {
                         if (listaCodigos.length() > 0) {
                            listaCodigos.append(", ").append(aux.getCodigo());
                        } else {
                            listaCodigos.append(aux.getCodigo());
                        }
                    }
                }
                // Notes of tipo "F" skip the installment check entirely, even when listaCodigos is
                // not empty.
                if (listaCodigos.length() > 0 && !notaFiscalBean.getTipo().equals("F")) {
                    StringBuilder msg = new StringBuilder();
                    // No RPS number is treated as a non-electronic note: the operation stops with
                    // a list of the blocking titles and their filial. With an RPS it offers the
                    // correction dialog instead.
                    if (notaFiscalBean.getNumeroRps() == null) {
                        if (listaCodigos.length() == 1) {
                             msg.append("O título: \"").append(listaCodigos.toString()).append("\", filial: ").append(notaFiscalBean.getFilial().getCodigo()).append(" não está aberto.\n");
                        } else {
                             msg.append("Os títulos: \"").append(listaCodigos.toString()).append("\", filial: ").append(notaFiscalBean.getFilial().getCodigo()).append(" não estão abertos.\n");
                        }
                        msg.append("Não é possível ").append(cancelaNF ? "cancelar" : "estornar").append(" a nota fiscal se os títulos não estiverem ABERTOS.\n");
                        msg.append("Por favor, verifique.");
                        Funcoes.mensagem(this, msg.toString(), Funcoes.MENSAGEM_AVISO);
                        return;
                    } else {
                        msg.append("A nota fiscal eletrônica não poderá ser cancelada com erro na geração.\n");
                        msg.append("Será necessário corrigi-la antes de efetuar o seu cancelamento.\n");
                        msg.append("Deseja corrigir a nota fiscal com RPS: " + notaFiscalBean.getNumeroRps() + "?");
                        // If the correction dialog returns no note, the operation stops. If the
                        // user answers anything other than YES_OPTION to the question, execution
                        // continues to the cancellation below.
                        if(Funcoes.mensagem(this, msg.toString(), Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                            if (!corrigirNota()) {
                                return;
                            }
                        }
                    }
                }
                // The service's returned text doubles as the success signal: non-empty means
                // success, and an empty or null text means failure.
                String msg = null;
                // One SplashMensagem per owner is obtained through getInstancia. The inner try
                // guarantees apagar runs on both paths before any exception moves on to the outer
                // catch.
                SplashMensagem splash = SplashMensagem.getInstancia(this);
                try {
                    // The splash is removed on both paths. The service call runs in the
                    // current connection's transaction, which is committed or rolled back below.
                    splash.mostrar("Estornando nota fiscal. Por favor aguarde..");
                    // Realizar Operação
                    msg = (new NotaFiscalService()).cancelarEstornaNF(cancelaNF,notaFiscalBean,parcelas,telaMotivoCancelamento);
                    splash.apagar();
                } catch (Exception e) {
                    splash.apagar();
                    throw e;
                }
                // On success the commit comes before the message and the label refresh. On failure
                // the rollback happens first and the same possibly empty text is shown as a
                // warning.
                if (!Funcoes.textoVazio(msg)) {
                    //Arquiva pois houve sucesso
                    Conexao.arquivaSQL();

                    //Apresenta mensagem informando para o usuário
                    Funcoes.mensagem(Laboratorio.getInstancia(), msg, Funcoes.MENSAGEM_INFORMACAO);

                    // Refreshes the situação label and buttons from notaFiscalBean as it stands
                    // after the service call, just before cancelar(true) clears the form.
                    atualizaSituacao(notaFiscalBean);
                } else {
                    Conexao.anulaSQL();
                    Funcoes.mensagem(Laboratorio.getInstancia(), msg, Funcoes.MENSAGEM_AVISO);
                }
                cancelar(true);
            } catch (Exception e) {
                try {
                    Conexao.anulaSQL();
                } catch (Exception e1) {}
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            }
        }
    }

    /**
     * The timer is stopped before the question, so no reload fires while the dialog is open. It
     * stays stopped even if the user answers anything but YES_OPTION.
     */
    public void fechar() {
        if (timer != null) {
            timer.stop();
        }
        // With a note loaded, the form only closes after a confirmation that answers YES_OPTION.
        if (notaFiscalBean != null) {
            // Verificando se realmente o usuario deseja fechar sem salvar a Nota Fiscal.
            if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                setVisible(false);
            }
        } else {
            setVisible(false);
        }

    }

    /**
     * Resets the form to its empty state. The fields are cleared, status becomes 1 and
     * notaFiscalBean is nulled before controlaCampos runs, so controlaBotoes takes its no-note
     * branch. dadosCarregados is reset and the timer stopped so no reload follows. The
     * pularMensagem argument is not read, and the method always returns true.
     */
    public boolean cancelar(boolean pularMensagem) {
        limparCampos();
        setStatus(1);
        notaFiscalBean = null;
        controlaCampos();
        dadosCarregados = false;
        timer.stop();
        return true;
    }

    /**
     * Asks EmailUtil whether e-mail is allowed for the note's filial, or Variaveis.filialPadrao
     * when no note is loaded. An exception shows a message and yields false. The statement is
     * closed after the try on both paths, and each controlaBotoes call repeats this query.
     */
    private boolean podeEnviarEmail() {
        boolean retorno = false;
        Statement st = Conexao.getStatement();
        try {
            retorno = new EmailUtil().podeEnviarEmailNotaFiscal(st, (notaFiscalBean == null) ? Variaveis.filialPadrao : notaFiscalBean.getFilial().getCodigo().toString());
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível verificar o envio de e-mail", e.getStackTrace());
        }
        Conexao.fecharStatement(st);
        return retorno;
    }

    // Montando a tela.
    protected void montaTela(String titulo, String descricao, boolean adicionaBotoes, boolean adicionaBarraDescricao,
            String imagem, float propComps, Component... botoes) {
        // Informando o Layout da Janela Vinculada
        setLayout(new BorderLayout());
        add(painelCentral,BorderLayout.CENTER);

        //Inicializa o objeto do Service
          service = new NotaFiscalService();

        // Montando o Enter como Tab
        Funcoes.montaEnter(painelCentral);
        // Verificando se tem que criar os botoes padrões
        if (adicionaBotoes) {
            // Only the components passed in botoes reach the south panel. This is also the only
            // place that can make itemEnviarEmail visible, since controlaBotoes never changes it.
            add(ComponenteFactory.novoJPanelFlowLayout(2, botoes),BorderLayout.SOUTH);
            this.itemEnviarEmail.setVisible(podeEnviarEmail());
        }
        // Verificando se irá criar a barra de descrição da tela ou não
        if (adicionaBarraDescricao) {
            Funcoes.criaBarraDescricao(this,titulo,descricao,imagem);
        }

        // Both the cadastro-type label and the situação label get an empty titled border, which
        // draws a frame without a caption.
        ScreenUtil.setBorda(new Component[]{labelTipoCadastro,labelSituacaoNotaImpressa},new TitledBorder(""));

        modeloServicos.setColumnSize(new int[] { 60, 0,70 }, tableServicos);
        modeloParcelas.setColumnSize(new int[] { 49, 80, 70, 70, 0 }, tableParcelas);
        modeloFaturas.setColumnSize(new int[] { 60, 80, 80, 80, 0, 70, 70 }, tableFaturas);

        // The three tables start sorted by their first column, and preencherCampos sorts again
        // after each fill.
        modeloServicos.ordenarColuna(0);
        modeloParcelas.ordenarColuna(0);
        modeloFaturas.ordenarColuna(0);

        // Programando Ação do botão Novo.
        buttonNovo.addActionListener(e -> novo("", true));

        // Programando Ação do botão Sair.
        buttonFechar.addActionListener(e -> {
            if (timer != null) {
                timer.stop();
            }
            fechar();
        });

        // Programando Ação do botão Imprimir.
        buttonImprimir.addActionListener(e -> imprimirNotaFiscal());

        // The e-mail is sent on a new thread, so the event thread is not held during the send. The
        // result dialog is opened from that worker thread.
        this.itemEnviarEmail.addActionListener(e -> {
            new Thread() {
                public void run() {
                    if (!NotaFiscalService.enviarEmailNFSe(EstornoCancelamentoNota.this.notaFiscalBean)) {
                        Funcoes.mensagem(EstornoCancelamentoNota.this, "O envio e-mail de nota fiscal eletrônica não está ativado.", Funcoes.MENSAGEM_AVISO);
                   } else {
                        Funcoes.mensagem(EstornoCancelamentoNota.this, "A NFS-e foi enviada para o email com sucesso.", Funcoes.MENSAGEM_AVISO);
                   }
               }
           }.start();
       });

        // Deferred with invokeLater, so reenviar runs on the event thread after the current click
        // has been processed.
        this.buttonReenviar.addActionListener(e -> {
            SwingUtilities.invokeLater(EstornoCancelamentoNota.this::reenviar);
        });
        // Runs on the event thread under a splash. It consults the remote state, refills the
        // fields, hides the splash and adjusts Sincronizar and Corrigir. The final cancelar(true)
        // then clears the form, so the user learns the outcome from the dialogs and must reload
        // the note to see it.
        this.buttonSincronizar.addActionListener(e -> {
            SwingUtilities.invokeLater(() -> {
                SplashMensagem splash = SplashMensagem.getInstancia(Laboratorio.getInstancia());
                splash.mostrar("Sincronizando nota fiscal. Por favor aguarde..");
                consultarNotaFiscal();
                preencherCampos(this.notaFiscalBean);
                splash.apagar();
                this.controlaSinconizarCorrigir();
                cancelar(true);
            });
        });
        // Fields are refilled only when corrigirNota returned a new note; a closed or cancelled
        // dialog leaves the form as it was.
        buttonCorrigir.addActionListener(e -> {
            if (corrigirNota()) {
                preencherCampos(notaFiscalBean);
            }
        });

        // Programando Ação do botão Cancelar.
        buttonCancelar.addActionListener(e -> {
            timer.stop();
            cancelar(false);
        });

        // Programando Ação do botão Cancelar Nota Fiscal de Serviço.
        buttonCancelarNF.addActionListener(e -> cancelarEstornaNF(true));

        // Programando Ação do botão Estornar Nota Fiscal de Serviço.
        buttonEstornarNF.addActionListener(e -> cancelarEstornaNF(false));

        // Definindo os Tamanhos das Lables e TextFields da Tela ao Pesquisar.
        textRPS.setPreferredSize(new Dimension((int)(100*propComps),20));
        textRPS.setMinimumSize(new Dimension((int)(100*propComps),20));
        textNota.setPreferredSize(new Dimension((int)(130*propComps),20));
        textNota.setMinimumSize(new Dimension((int)(130*propComps),20));
        // F2 opens the search dialog. Enter or Tab parses the typed number and searches directly,
        // and text that is not a number shows the not-found warning without running a query.
        textNota.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2)
                    novo("",true);
                else
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB) {
                    Long numeroNota;
                    try {
                        numeroNota = Long.valueOf(textNota.getText().trim());
                    } catch (NumberFormatException ex) {
                        Funcoes.mensagem(Laboratorio.getInstancia(),"A nota fiscal não foi encontrada.", Funcoes.MENSAGEM_AVISO);
                        return;
                    }
                    // Example: number 1234 with filial 1 builds " where nfi_numero = 1234 and
                    // fil_codigo = 1 ", and pesquisar passes that text to loadVO.
                    novo(" where nfi_numero = " + numeroNota + " and fil_codigo = " + Variaveis.filialPadrao + " ",false);
                }
            }
        });

        textCodCad.setPreferredSize(new Dimension((int)(130*propComps),20));
        textCodCad.setMinimumSize(new Dimension((int)(130*propComps),20));
        textCadastro.setPreferredSize(new Dimension((int)(320*propComps),20));
        textCadastro.setMinimumSize(new Dimension((int)(320*propComps),20));
        textEmissao.setPreferredSize(new Dimension((int)(100*propComps),20));
        textEmissao.setMinimumSize(new Dimension((int)(100*propComps),20));
        textUsuario.setPreferredSize(new Dimension((int)(150*propComps),20));
        textUsuario.setMinimumSize(new Dimension((int)(150*propComps),20));
        textCodSerie.setUpperCase(true);
        textCodSerie.setPreferredSize(new Dimension((int)(40*propComps),20));
        textCodSerie.setMinimumSize(new Dimension((int)(40*propComps),20));
        textDescSerie.setPreferredSize(new Dimension((int)(280*propComps),20));
        textDescSerie.setMinimumSize(new Dimension((int)(280*propComps),20));
        textValor.setPreferredSize(new Dimension((int)(100*propComps),20));
        textValor.setMinimumSize(new Dimension((int)(100*propComps),20));
        textImpostos.setPreferredSize(new Dimension((int)(130*propComps),20));
        textImpostos.setMinimumSize(new Dimension((int)(130*propComps),20));
        textTotal.setPreferredSize(new Dimension((int)(100*propComps),20));
        textTotal.setMinimumSize(new Dimension((int)(100*propComps),20));
        textCodFormaPgto.setPreferredSize(new Dimension((int)(40*propComps),20));
        textCodFormaPgto.setMinimumSize(new Dimension((int)(40*propComps),20));
        textDescFormaPgto.setPreferredSize(new Dimension((int)(280*propComps),20));
        textDescFormaPgto.setMinimumSize(new Dimension((int)(280*propComps),20));
        labelTipoCadastro.setPreferredSize(new Dimension((int)(100*propComps),20));
        labelTipoCadastro.setMinimumSize(new Dimension((int)(100*propComps),20));
        buttonComposicao.setPreferredSize(new Dimension((int)(30*propComps),20));
        buttonComposicao.setMinimumSize(new Dimension((int)(30*propComps),20));
        buttonComposicao.setMargin(new Insets(1,1,1,1));
        buttonComposicao.setToolTipText("Mostrar composição dos impostos");
        // The composition dialog opens only with a note loaded, using the form's top-level window
        // as its owner.
        buttonComposicao.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               if (notaFiscalBean != null) {
                   DialogComposicao.invocaTela((Window)getTopLevelAncestor(), notaFiscalBean);
               }
           }
        });
        labelSituacaoNotaImpressa.setPreferredSize(new Dimension(200, 20));
        labelSituacaoNotaImpressa.setMinimumSize(new Dimension(200, 20));
        labelSituacaoNotaImpressa.setHorizontalAlignment(SwingConstants.RIGHT);
        scrObservacao.setPreferredSize(new Dimension(20, 30));
        scrObservacao.setMinimumSize(new Dimension(20, 30));

        // Loayout da janela Interna.
        painelCentral.setLayout(new GridBagLayout());
        // The grid has twelve columns. Each row restarts at gridx 0, and the gridwidth, fill and
        // insets left by the previous component are reset by hand because the same constraints
        // object is reused.
        GridBagConstraints c = new GridBagConstraints();

        JScrollPane scrollServicos = new JScrollPane(tableServicos);
        scrollServicos.setPreferredSize(new Dimension((int)(200*propComps),120));
        scrollServicos.setMinimumSize(new Dimension((int)(200*propComps),120));
        scrollServicos.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        JScrollPane scrollParcelas = new JScrollPane(tableParcelas);
        scrollParcelas.setPreferredSize(new Dimension((int)(200*propComps),120));
        scrollParcelas.setMinimumSize(new Dimension((int)(200*propComps),120));
        scrollParcelas.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        JScrollPane scrollFaturas = new JScrollPane(tableFaturas);
        scrollFaturas.setPreferredSize(new Dimension((int)(400*propComps),120));
        scrollFaturas.setMinimumSize(new Dimension((int)(400*propComps),120));
        scrollFaturas.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Grupo Dados Gerais da Janela.
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(4,2,0,0);
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0;
        c.weighty = 0;
        c.gridwidth = 1;
        // Container.add returns the component it was given, so the label itself is placed in
        // painelCentral and the temporary JPanel is discarded.
        painelCentral.add(new JPanel().add(labelRPS),c);
        c.gridx++;
        c.gridwidth = 2;
        painelCentral.add(textRPS,c);

        c.gridwidth = 1;
        // Skips the two columns taken by textRPS plus one spacer column, so the spacer label sits
        // at column 4.
        c.gridx += 3;
        painelCentral.add(new JPanel().add(new JLabel(" ")),c);

        c.gridx += 2;
        painelCentral.add(labelNota,c);
        c.gridx++;
        painelCentral.add(textNota,c);

        c.gridx++;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(4,2,0,4);
        // The situação label spans four columns with weightx 1 and horizontal fill, so it absorbs
        // the extra width of the first row.
        painelCentral.add(new JPanel().add(labelSituacaoNotaImpressa),c);
        c.anchor = GridBagConstraints.WEST;

        c.insets = new Insets(2,2,0,0);
        c.gridy++;
        c.gridx = 0;
        c.insets = new Insets(2,2,0,0);
        c.weightx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        painelCentral.add(new JPanel().add(labelTipoCadastroRotulo),c);
        c.gridx++;
        c.gridwidth = 2;
        painelCentral.add(labelTipoCadastro,c);
        c.gridx += 4;

        c.gridwidth = 1;
        painelCentral.add(new JLabel(" "),c);
        c.gridx ++;
        painelCentral.add(new JPanel().add(labelCodCad),c);
        c.gridx++;
        c.gridwidth = 1;
        c.insets = new Insets(2,2,0,4);
        c.fill = GridBagConstraints.HORIZONTAL;
        painelCentral.add(textCodCad,c);

        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(2,2,0,0);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        painelCentral.add(new JPanel().add(labelCadastro),c);
        c.gridx++;
        // The cadastro name spans eleven columns, from column 1 to the right edge of the
        // twelve-column grid.
        c.gridwidth = 11;
        c.insets = new Insets(2,2,0,4);
        c.fill = GridBagConstraints.HORIZONTAL;
        painelCentral.add(textCadastro,c);

        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(2,2,0,0);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        painelCentral.add(new JPanel().add(labelEmissao),c);
        c.gridx++;
        c.gridwidth = 2;
        painelCentral.add(textEmissao,c);

        c.gridx += 4;
        c.gridwidth = 1;
        c.insets = new Insets(2,2,0,4);
        painelCentral.add(new JLabel(" "),c);
        c.gridx ++;
        painelCentral.add(new JPanel().add(labelUsuario),c);
        c.gridx++;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.HORIZONTAL;
        painelCentral.add(textUsuario,c);

        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(2,2,0,0);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        painelCentral.add(new JPanel().add(labelSerie),c);
        c.gridx++;
        c.gridwidth = 1;
        c.insets = new Insets(2,2,0,0);
        painelCentral.add(textCodSerie,c);

        c.gridx++;
        c.gridwidth = 11;
        c.insets = new Insets(2,0,0,4);
        c.fill = GridBagConstraints.HORIZONTAL;
        painelCentral.add(textDescSerie,c);

        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(2,2,0,0);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        painelCentral.add(new JPanel().add(labelFormaPgto),c);
        c.gridx++;
        c.gridwidth = 1;
        c.insets = new Insets(2,2,0,0);
        painelCentral.add(textCodFormaPgto,c);

        c.gridx++;
        c.gridwidth = 11;
        c.insets = new Insets(2,0,0,4);
        c.fill = GridBagConstraints.HORIZONTAL;
        painelCentral.add(textDescFormaPgto,c);

        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(2,2,0,0);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        painelCentral.add(new JPanel().add(labelValor),c);
        c.gridx++;
        c.gridwidth = 2;
        painelCentral.add(textValor,c);

        // Four single steps move past the two columns used by textValor plus spacing, matching the
        // +4 jump used in the rows above.
        c.gridx ++;
        c.gridx ++;
        c.gridx ++;
        c.gridx ++;
        c.gridwidth = 1;
        painelCentral.add(new JLabel(" "),c);
        c.gridx ++;
        painelCentral.add(new JPanel().add(labelImpostos),c);
        c.gridx++;
        c.gridwidth = 1;
        c.insets = new Insets(2,2,0,0);
        painelCentral.add(textImpostos,c);
        c.gridx++;
        c.insets = new Insets(2,0,0,4);
        painelCentral.add(buttonComposicao,c);

        c.gridx ++;
        c.gridwidth = 1;
        c.insets = new Insets(2,2,0,4);
        painelCentral.add(new JLabel(" "),c);
        c.gridx ++;
        painelCentral.add(new JPanel().add(labelTotal),c);
        c.gridx++;
        c.gridwidth = 1;
        c.insets = new Insets(2,2,0,4);
        painelCentral.add(textTotal,c);

        c.insets = new Insets(2,2,0,0);
        c.gridy++;
        c.gridx = 0;
        painelCentral.add(labelObservacao, c);
        c.gridx++;
        c.gridwidth = 11;
        c.insets = new Insets(2,2,0,4);
        c.fill = GridBagConstraints.HORIZONTAL;
        painelCentral.add(scrObservacao,c);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 12;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The tax summary spans all twelve columns and keeps the weightx of 1 set earlier, so it
        // stretches across the form.
        painelCentral.add(detalhesImpostos,c);

        // weighty 1 with BOTH fill gives the inner panel all leftover height, so the tables grow
        // when the window is resized.
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 12;
        c.insets = new Insets(2,2,0,4);
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        JPanel painelInterno = new JPanel();
        painelInterno.setBorder(BorderFactory.createEtchedBorder());
        painelInterno.setLayout(new GridBagLayout());
        painelCentral.add(painelInterno,c);

        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(2,2,0,0);
        c.gridx = 0;
        c.gridy = 0;
        // Inside painelInterno the services table takes weight 0.30 at column 0 and installments
        // 0.65 at column 2. The invoices panel sits below and spans three columns.
        c.weightx = 0.30;
        c.weighty = 0.35;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.BOTH;

        JPanel panelServicos = ComponenteFactory.novoJPanelBorderLayout("Serviços",scrollServicos);
        panelServicos.setPreferredSize(new Dimension(200,200));
        painelInterno.add(panelServicos,c);

        c.gridx +=2;
        c.weightx = 0.65;
        JPanel panelParcelas = ComponenteFactory.novoJPanelBorderLayout("Parcelas",scrollParcelas);
        panelParcelas.setPreferredSize(new Dimension(200,200));
        painelInterno.add(panelParcelas,c);

        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 3;
        c.weightx = 1;
        c.weighty = 0.5;
        c.fill = GridBagConstraints.BOTH;
        // Kept in a field so that configurarTelaPessoaFisica can hide the invoice table later.
        panelFaturas = ComponenteFactory.novoJPanelBorderLayout("Faturas",scrollFaturas);
        panelFaturas.setPreferredSize(new Dimension(200,200));
        painelInterno.add(panelFaturas,c);

        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 0;

        // The three items live in the popup that abrirPopupOpcoesNfse shows. The XML and PDF
        // actions are dispatched by actionPerformed, and e-mail by its own lambda.
        this.menuOpcoesNfse.add(this.itemEnviarEmail);
        this.menuOpcoesNfse.add(this.itemBaixarXML);
        this.menuOpcoesNfse.add(this.itemBaixarPDF);
        this.itemEnviarEmail.addActionListener(this);
        this.itemBaixarXML.addActionListener(this);
        this.itemBaixarPDF.addActionListener(this);

        // Monta timer da tela
        montaTimer();

        // Controlando a disponibilidade do campos na tela.
        controlaCampos();

        // Ativando os Botoes na tela.
        controlaBotoes();

     }

     /**
      * Clears the form, then searches. A found note sets status 2 before preencherCampos, so the
      * composition button is enabled by the controlaCampos call that follows.
      */
     public void novo(String where, boolean mostraTelaPesquisa) {
         cancelar(false);
         AbstractThreadBean bean = pesquisar(where,mostraTelaPesquisa);
         if (bean != null) {
            setStatus(2);
            preencherCampos((NotaFiscalBean)bean);
            controlaCampos();
            painelCentral.grabFocus();
        }
    }

     /**
      * Same as the two-argument novo, but controlaCampos runs before the fields are filled. Both
      * variants end with buttons computed from the loaded note, because preencherCampos calls
      * controlaBotoes itself.
      */
     public void novo(String where, boolean mostraTelaPesquisa, boolean pularMensagemCancelamento) {
         cancelar(pularMensagemCancelamento);
         AbstractThreadBean bean = pesquisar(where,mostraTelaPesquisa);
         if (bean != null) {
            setStatus(2);
            controlaCampos();
            preencherCampos((NotaFiscalBean)bean);
            painelCentral.grabFocus();
        }
    }

     /**
      * Shows a note supplied by the caller without running pesquisar or validaNF. notaFiscalBean
      * is assigned before preencherCampos, which assigns it again.
      */
     public void novo(NotaFiscalBean bean, Integer codigoRequisicao, boolean pularMensagemCancelamento) {
         cancelar(pularMensagemCancelamento);
         if (bean != null) {
             this.codigoRequisicao = codigoRequisicao;
             notaFiscalBean = bean;
            setStatus(2);
            controlaCampos();
            preencherCampos(bean);
            painelCentral.grabFocus();
        }
    }

     /**
      * Método que monta o timer que a cada <b>10 segundos</b> irá recarregar os dados da Nota Fiscal de Serviço
      * para atualizar os dados da Nota Fiscal Eletrônica quando esta estiver vinculada a uma Nota Fiscal de Serviço.
     */
     public void montaTimer() {
        timer = new Timer(TEMPO_TIMER, new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               if (dadosCarregados) {
                    SplashMensagem.getInstancia(EstornoCancelamentoNota.this);
                    NotaFiscalBean notaBean = null;
                    try {
                        notaBean = (NotaFiscalBean)(new NotaFiscalService()).get(Variaveis.filialPadrao, notaFiscalBean.getCodigo().toString());
                        // Carrega dados da nota fiscal de serviço em memória.
                        if (notaBean != null) {
                            notaFiscalBean = notaBean;
                        }
                    } catch (Exception ex) {
                        ErrorLogger.mostraMensagem(EstornoCancelamentoNota.this,"Não foi possível carregar dados da nota fiscal.\n" + ex.getMessage(), ex.getStackTrace());
                    }
                    // notaFiscalBean was just replaced by notaBean, so this comparison holds
                    // whenever the reload returned a note with a non-null situação.
                    // atualizaSituacao therefore runs after each successful reload.
                    String situacaoAtual = notaFiscalBean!= null && notaFiscalBean.getSituacao()!= null?notaFiscalBean.getSituacao():"";
                    if (notaBean != null && notaBean.getSituacao() != null && notaBean.getSituacao().equals(situacaoAtual)) {
                        atualizaSituacao(notaBean);
                    }
               }
           }
       });
       // The timer repeats and starts at once. Ticks do nothing until preencherCampos sets
       // dadosCarregados, and atualizaSituacao stops it for final states such as "A", "E", "R",
       // "O" and "N".
       timer.setRepeats(true);
       timer.start();
    }

     @SuppressWarnings("unchecked")
     private void preencherCampos(NotaFiscalBean bean) {
         limparCampos();
         if (bean != null) {
            if (bean.getNumero() != null) {
                textNota.setText(bean.getNumero().toString());
            }
            if (bean.getNumeroRps() != null) {
                // A negative RPS is shown as its absolute value: a stored -57 appears as 57.
                Long rps = bean.getNumeroRps();
                if (bean.getNumeroRps() < 0L) {
                    rps = rps * -1L;
                }
                textRPS.setText(String.valueOf(rps));
            }

            // Runs before notaFiscalBean is reassigned below, so the controlaBotoes it triggers
            // still sees the previous note. The controlaBotoes at the end of this method uses the
            // new one.
            atualizaSituacao(bean);

            // "P" reads the patient and "O" the convênio. Any other code reads the entity and
            // takes the displayed type from the entity's own tipo. The convênio and entity
            // branches leave the fields empty when the VO is null.
            if (bean.getTipoCadastro().equals("P")) {
                cadastroVO = bean.getPaciente();
                textCadastro.setText(((PacienteVO)cadastroVO).getNome());
                textCodCad.setText(((PacienteVO)cadastroVO).getCodigo().toString());
                labelTipoCadastro.setText(Tipos.tipoCadastro("P"));
            } else if (bean.getTipoCadastro().equals("O")) {
                cadastroVO = bean.getConvenio();
                if (cadastroVO != null) {
                    textCadastro.setText(((ConvenioVO)cadastroVO).getFantasia());
                    textCodCad.setText(((ConvenioVO)cadastroVO).getCodigo().toString());
                    labelTipoCadastro.setText(Tipos.tipoCadastro("O"));
                }
            } else  {
                cadastroVO = bean.getEntidade();
                if (cadastroVO != null) {
                    textCadastro.setText(((EntidadeVO)cadastroVO).getFantasia());
                    textCodCad.setText(((EntidadeVO)cadastroVO).getCodigo().toString());
                    labelTipoCadastro.setText(Tipos.tipoCadastro(((EntidadeVO)cadastroVO).getTipo()));
                }
            }

            textEmissao.setText((Funcoes.formataData("dd/MM/yyyy",bean.getDataEmissao())));
            textUsuario.setText((bean.getUsuario().getDescricao()));
            textCodSerie.setText(bean.getSerie().getCodigo().toString());
            textDescSerie.setText(bean.getSerie().getDescricao());
            textValor.setText(Funcoes.formataDecimal(textValor.getMaskDecimal(), bean.getSubTotal().doubleValue()));
            // Deductions are COFINS + CSLL + INSS + IRRF + PIS; ISS is left out. Example: 10 + 5 +
            // 0 + 15 + 3 gives 33.00.
            textImpostos.setText(Funcoes.formataDecimal(textImpostos.getMaskDecimal(), bean.getCofinsValor().doubleValue() + bean.getCsllValor().doubleValue() + bean.getInssValor().doubleValue() +
                    bean.getIrrfValor().doubleValue() + bean.getPisValor().doubleValue()));
            textTotal.setText(Funcoes.formataDecimal(textTotal.getMaskDecimal(), bean.getValor().doubleValue()));
            textCodFormaPgto.setText(bean.getFormaPagamento().getCodigo().toString());
            textDescFormaPgto.setText(bean.getFormaPagamento().getDescricao());
            textObservacao.setText(bean.getObservacao() == null ? "" : bean.getObservacao());
            notaFiscalBean = bean;

            // At most one service row is added, and its value column repeats the note's subtotal.
            if (bean.getServico() != null && bean.getServico().getServico() != null) {
                ServicoVO servico = bean.getServico().getServico();
                Object[] linha = new Object[4];
                linha[0] = servico.getCodigo();
                linha[1] = servico.getDescricao();
                linha[2] = Funcoes.formataDecimal("0.00", bean.getSubTotal().doubleValue());
                modeloServicos.addLine(linha);
            }

            parcelas = bean.getParcelas();
            if (parcelas != null) {
                // One row per installment, in the set's iteration order. The table sort below then
                // orders them by installment number.
                Object[] array = parcelas.toArray();
                for (int i=0;i<array.length;i++) {
                    Object[] linha = new Object[5];
                    linha[0] = ((ReceberPagarBean)array[i]).getParcela();
                    linha[1] = Funcoes.formataData("dd/MM/yyyy",((ReceberPagarBean)array[i]).getDataVencimento());
                    linha[2] = Funcoes.formataDecimal("0.00",((ReceberPagarBean)array[i]).getValor().doubleValue());
                    linha[3] = Funcoes.formataDecimal("0.00",((ReceberPagarBean)array[i]).getValorTotal().doubleValue());
                    linha[4] = ((ReceberPagarBean)array[i]).getObservacao();
                    modeloParcelas.addLine(linha);
                }
            }

            faturasNotaFiscal = bean.getFaturasNotaFiscal();
            if (faturasNotaFiscal != null) {
                Object[] array = faturasNotaFiscal.toArray();
                for (int i=0;i<array.length;i++) {
                    Object[] linha = new Object[7];
                    FaturaNotaFiscalBean aux = (FaturaNotaFiscalBean)array[i];
                    // Each row looks up its invoice with the filial and invoice codes. If the
                    // lookup throws or returns null, the row is still added with all seven cells
                    // null.
                    FaturaDao dao = new FaturaDao();
                    FaturaBean fat = null;
    				try {
    				    // Como a chave primária da Fatura é composta, o próprio Dao irá realizar a pesquisa.
                        fat = (FaturaBean)dao.getBean(aux.getFilial().getCodigo().toString(), aux.getFatura().getCodigo().toString());
    				} catch (ThreadDaoException ex) {
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"EstornoCancelamentoNota:730");
    				}
                    if (fat !=null) {
                        linha[0] = fat.getCodigo();
                        linha[1] = Funcoes.formataData("dd/MM/yyyy",fat.getVencimento());
                        linha[2] = Funcoes.formataData("dd/MM/yyyy",fat.getDataInicio());
                        linha[3] = Funcoes.formataData("dd/MM/yyyy",fat.getDataFim());
                        linha[4] = fat.getMensagem();
                        // The Subtotal column shows only the exam total; materials, extras and
                        // collection costs appear only in the net total.
                        linha[5] = Funcoes.formataDecimal("0.00",fat.getValorTotalExames() == null ? 0 : fat.getValorTotalExames().doubleValue());
                        // Net = exams + materials + additional + collection costs − (exams +
                        // materials) × discount% / 100, with null amounts counted as 0. Example:
                        // 100 + 50 + 10 + 5 with a 10% discount gives 165 − 15 = 150.00.
                        BigDecimal valorLiq = BigDecimal.valueOf(fat.getValorTotalExames() == null ? 0 : fat.getValorTotalExames().doubleValue());
                        valorLiq = valorLiq.add(BigDecimal.valueOf(fat.getValorTotalMateriais() == null ? 0 : fat.getValorTotalMateriais().doubleValue()));
                        valorLiq = valorLiq.add(BigDecimal.valueOf(fat.getValorAdicional() == null ? 0 : fat.getValorAdicional().doubleValue()));
                        valorLiq = valorLiq.add(BigDecimal.valueOf(fat.getValorDespCobranca() == null ? 0 : fat.getValorDespCobranca().doubleValue()));
                        if (fat.getPercentualDesconto() != null && fat.getPercentualDesconto() > 0) {
                            BigDecimal vlExamesMateriais = BigDecimal.valueOf(fat.getValorTotalExames() == null ? 0 : fat.getValorTotalExames().doubleValue());
                            vlExamesMateriais = vlExamesMateriais.add(BigDecimal.valueOf(fat.getValorTotalMateriais() == null ? 0 : fat.getValorTotalMateriais().doubleValue()));
                            vlExamesMateriais = vlExamesMateriais.multiply(BigDecimal.valueOf(fat.getPercentualDesconto() == null ? 0 : fat.getPercentualDesconto().doubleValue()));
                            // divide keeps the scale of the dividend and rounds HALF_UP at that
                            // scale, and setScale(2) then fixes the final value to cents.
                            vlExamesMateriais = vlExamesMateriais.divide(BigDecimal.valueOf(100), RoundingMode.HALF_UP);
                            valorLiq = valorLiq.subtract(vlExamesMateriais);
                        }
                        valorLiq = valorLiq.setScale(2, RoundingMode.HALF_UP);
                        linha[6] = Funcoes.formataDecimal("0.00", valorLiq.doubleValue());
                    }
                    modeloFaturas.addLine(linha);
                }
            }

             // Other retentions are always passed as 0.00, and ISS withheld is taken from
             // valorISSRetido and percentualISSRetido.
             detalhesImpostos.setValores(
                     bean.getInssValor(), bean.getIssValor(),
                     bean.getPisValor(), bean.getCofinsValor(), bean.getCsllValor(), bean.getIrrfValor(), bean.getValorISSRetido(), 0.00,
                     bean.getInssPercentual(), bean.getIssPercentual(),
                     bean.getPisPercentual(), bean.getCofinsPercentual(), bean.getCsllPercentual(), bean.getIrrfPercentual(), bean.getPercentualISSRetido());

            modeloServicos.ordenarColuna(0);
            modeloParcelas.ordenarColuna(0);
            modeloFaturas.ordenarColuna(0);

            controlaBotoes();
            // Define que os dados foram atualizados para o controle do timer.
            dadosCarregados = true;
        }
    }

    /**
     * "I" shows the print date and user and leaves the timer and buttons alone. "A" clears the
     * warning and stops polling. "E", "R" and "O" show the NFSe status date and motive, while "N"
     * shows the cancel motive; all four stop polling. Any other situação clears the warning and
     * starts the timer, so polling continues, for example during "X" or "S".
     */
    private void atualizaSituacao(NotaFiscalBean bean) {
        boolean isEletronica = !bean.getSerie().isRelacionarNfse();
        if (bean.getSituacao().equals("I")) {
        this.labelSituacaoNotaImpressa.setText("Impresso em " +
                 Funcoes.formataData("dd/MM/yyyy HH:mm", bean.getDataHoraImpressao()) +
                 " por " + bean.getUsuarioImpressao().getCodigo() + ".");
        } else {
        this.labelSituacaoNotaImpressa.setText(Tipos.tipoSituacaoNotaFiscal(bean.getSituacao(), isEletronica));
        // Every branch of this inner chain ends in controlaBotoes, so a situação change also
        // updates the button set.
        if (bean.getSituacao().equals("A")) {
                this.labelSituacaoNotaImpressa.setAviso(null);
            this.timer.stop();
        } else if (bean.getSituacao().equalsIgnoreCase("E") || bean.getSituacao().equalsIgnoreCase("R")
                || bean.getSituacao().equalsIgnoreCase("O")) {
                this.labelSituacaoNotaImpressa.setQuebrarLinha(true);
                this.labelSituacaoNotaImpressa.setAviso(Funcoes.formataData("dd/MM/yyyy HH:mm",bean.getDataStatusNfse())+ " - " + bean.getMotivoNfse(), 1);
            this.timer.stop();
        } else if (bean.getSituacao().equalsIgnoreCase("N")) {
                this.labelSituacaoNotaImpressa.setQuebrarLinha(true);
                this.labelSituacaoNotaImpressa.setAviso(Funcoes.formataData("dd/MM/yyyy HH:mm", bean.getDataStatusNfse()) + " - " + bean.getMotivoCancelamento(), 1);
                this.timer.stop();
        } else {
                this.labelSituacaoNotaImpressa.setAviso(null);
                this.timer.start();
            }
            this.controlaBotoes();
        }
    }

     public void setStatus(int status) {
        this.status = status;
    }

     /**
      * Every data field stays read-only in every state. Only the composition button follows status
      * and isCarregandoDados. buttonOpcoesNfse is disabled here and then recomputed at the end of
      * controlaBotoes.
      */
     public void controlaCampos() {
        textRPS.setEnabled(false);
        textNota.setEnabled(false);
        textCadastro.setEnabled(false);
        textCodCad.setEnabled(false);
        textEmissao.setEnabled(false);
        textUsuario.setEnabled(false);
        textCodSerie.setEnabled(false);
        textDescSerie.setEnabled(false);
        textValor.setEnabled(false);
        textImpostos.setEnabled(false);
        textTotal.setEnabled(false);
        textCodFormaPgto.setEnabled(false);
        textDescFormaPgto.setEnabled(false);
        labelTipoCadastro.setEnabled(false);
        textObservacao.setEnabled(false);
        scrObservacao.setEnabled(false);
        buttonComposicao.setEnabled(status == 2 && !this.isCarregandoDados);
        buttonOpcoesNfse.setEnabled(false);
        controlaBotoes();
    }

     /**
      * With a note loaded, the first branch covers notes without an RPS whose series is flagged
      * isRelacionarNfse. There "I" allows cancelling and "A" allows reversing. Every other note
      * gets cancel enabled and reverse disabled, with visibility set per situação. Without a note
      * only Novo and Fechar stay usable. The PDF and XML items follow whether the note has the
      * matching large-object id.
      */
     protected void controlaBotoes() {
        boolean podeEnviarEmail = podeEnviarEmail();
        boolean podeBaixarPdf = false;
        boolean podeBaixarXml = false;
        if (notaFiscalBean != null) {
            podeBaixarPdf = notaFiscalBean.getPdfRps() != null;
            podeBaixarXml = notaFiscalBean.getXmlNfse() != null;
            // Reversal is offered only for series where
            // NotaFiscalService.isGerarNotaFiscalEletronica is false; whether it is enabled is
            // decided further down.
            buttonEstornarNF.setVisible(!NotaFiscalService.isGerarNotaFiscalEletronica(notaFiscalBean.getSerie()));
            buttonCancelar.setEnabled(!this.isCarregandoDados);
            buttonFechar.setEnabled(!this.isCarregandoDados);
            buttonNovo.setEnabled(false);
            if (notaFiscalBean.getNumeroRps() == null && notaFiscalBean.getSerie().isRelacionarNfse()) {
                buttonOpcoesNfse.setVisible(false);
                buttonImprimir.setVisible(isApresentarBotaoImprimir);
                buttonImprimir.setEnabled(true);
                if (notaFiscalBean.getSituacao().equals("I")) {
                    buttonCancelarNF.setEnabled(!this.isCarregandoDados);
                    buttonEstornarNF.setEnabled(false);
                } else if (notaFiscalBean.getSituacao().equals("A")) {
                    buttonCancelarNF.setEnabled(false);
                    buttonEstornarNF.setEnabled(!this.isCarregandoDados);
                }
            } else {
                buttonCancelarNF.setEnabled(!this.isCarregandoDados);
                buttonEstornarNF.setEnabled(false);
                // An ENOTAS note in "X" with a chaveNfse but neither number nor RPS is waiting on
                // the remote side. Here only "Atualizar" is offered, and Corrigir is hidden
                // because Sincronizar was just made visible.
                if (notaFiscalBean.getSituacao().equalsIgnoreCase("X") && sistemaEmissaoNFSe == SistemaEmissaoNFSe.ENOTAS && !Funcoes.textoVazio(notaFiscalBean.getChaveNfse()) && notaFiscalBean.getNumero() == null && notaFiscalBean.getNumeroRps() == null) {
                    buttonReenviar.setVisible(false);
                    buttonSincronizar.setVisible(true);
                    buttonSincronizar.setText("Atualizar");
                    buttonCorrigir.setVisible(!buttonSincronizar.isVisible());
                    buttonImprimir.setVisible(false);
                    buttonOpcoesNfse.setVisible(false);
                } else if (notaFiscalBean.getSituacao().equalsIgnoreCase("O") || notaFiscalBean.getSituacao().equalsIgnoreCase("X")) {
                    // Resend appears only under ENOTAS and when no background load is running.
                    // Corrigir reads the visibility the other buttons kept from earlier calls,
                    // because Imprimir is set only on the next line.
                    buttonReenviar.setVisible(!this.isCarregandoDados && sistemaEmissaoNFSe.equals(SistemaEmissaoNFSe.ENOTAS));
                    buttonCorrigir.setVisible(!buttonSincronizar.isVisible() || !buttonImprimir.isVisible());
                    buttonImprimir.setVisible(false);
                    buttonOpcoesNfse.setVisible(false);
                } else if (notaFiscalBean.getSituacao().equalsIgnoreCase("X")) {
                    buttonReenviar.setVisible(!this.isCarregandoDados);
                    buttonCorrigir.setVisible(!buttonSincronizar.isVisible());
                    buttonImprimir.setVisible(false);
                    buttonOpcoesNfse.setVisible(false);
                } else if (notaFiscalBean.getSituacao().equalsIgnoreCase("A")) {
                    buttonReenviar.setVisible(false);
                    buttonCorrigir.setVisible(!buttonImprimir.isVisible());
                    buttonSincronizar.setVisible(false);
                    buttonImprimir.setVisible(!this.isCarregandoDados && isApresentarBotaoImprimir);
                    buttonOpcoesNfse.setVisible(!this.isCarregandoDados);
                    buttonOpcoesNfse.setEnabled(true);
                } else if (notaFiscalBean.getSituacao().equalsIgnoreCase("D") || notaFiscalBean.getSituacao().equalsIgnoreCase("R")) {
                    buttonImprimir.setVisible(false);
                    buttonOpcoesNfse.setVisible(false);
                    buttonReenviar.setVisible(false);
                    buttonCorrigir.setVisible(!buttonSincronizar.isVisible());
                    } else if (notaFiscalBean.getSituacao().equalsIgnoreCase("E")) {
                    buttonReenviar.setVisible(false);
                    buttonCorrigir.setVisible(!buttonSincronizar.isVisible());
                     buttonImprimir.setVisible(false);
                    buttonOpcoesNfse.setVisible(false);
                } else if (notaFiscalBean.getSituacao().equalsIgnoreCase("S")) {
                    buttonCorrigir.setVisible(false);
                    buttonImprimir.setVisible(false);
                    buttonOpcoesNfse.setVisible(false);
                    buttonSincronizar.setVisible(true);
                    buttonSincronizar.setText("Atualizar");
                    buttonCancelarNF.setEnabled(false);
                }
            }
         } else {
            buttonCancelar.setEnabled(false);
            buttonCancelarNF.setEnabled(false);
            buttonEstornarNF.setEnabled(false);
            buttonFechar.setEnabled(!this.isCarregandoDados);
            buttonNovo.setEnabled(!this.isCarregandoDados);
            buttonReenviar.setVisible(false);
            buttonCorrigir.setVisible(!buttonSincronizar.isVisible());
             buttonImprimir.setVisible(false);
            buttonOpcoesNfse.setVisible(false);
            buttonSincronizar.setVisible(false);
         }
        this.itemBaixarPDF.setVisible(podeBaixarPdf);
        this.itemBaixarXML.setVisible(podeBaixarXml);
        // With a note loaded the options button is enabled when any of e-mail, PDF or XML is
        // available. Example: no e-mail permission and only a PDF id still enables it.
        this.buttonOpcoesNfse.setEnabled(notaFiscalBean != null && (podeEnviarEmail || podeBaixarPdf || podeBaixarXml));
    }

     /**
      * Resets the display only: notaFiscalBean, parcelas and the timer are left unchanged, which
      * is why cancelar handles those separately.
      */
     public void limparCampos() {
        textRPS.clear();
        textNota.setText("");
        textCadastro.setText("");
        textCodCad.setText("");
        textEmissao.setText("");
        labelSituacaoNotaImpressa.setText("");
        textUsuario.setText("");
        textCodSerie.setText("");
        textDescSerie.setText("");
        textValor.setText("");
        textImpostos.setText("");
        textTotal.setText("");
        textCodFormaPgto.setText("");
        textDescFormaPgto.setText("");
        modeloServicos.clear();
        modeloParcelas.clear();
        modeloFaturas.clear();
        labelTipoCadastro.setText("");
        textObservacao.setText("");

         // Fifteen zeros, in setValores' order of eight values then seven percentages, redraw the
         // tax summary with zeros, or with just its heading in situação 2.
         detalhesImpostos.setValores(
                 0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,
                 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
     }

    /**
     * Notes with an RPS are refused in "D" or "N", the generation-error states. Notes without an
     * RPS are refused when already "C" (cancelled) or "E" (reversed). Each refusal shows a warning
     * and returns false, and every other situação passes.
     */
    protected boolean validaNF(NotaFiscalBean bean) {
        if (bean.getNumeroRps() != null) {
            if (bean.getSituacao().equals("D") || bean.getSituacao().equals("N")) {
                Funcoes.mensagem(Laboratorio.getInstancia(),
                        "Geração de nota fiscal com erro, verifique as configurações obrigatórias.",
                        Funcoes.MENSAGEM_AVISO);
                return false;
            }
        } else {
            if (bean.getSituacao().equals("C")) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal já foi \"Cancelada\".",
                        Funcoes.MENSAGEM_AVISO);
                return false;
            }
            if (bean.getSituacao().equals("E")) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal já foi \"Estornada\".",
                        Funcoes.MENSAGEM_AVISO);
                return false;
            }
        }
        return true;
    }
    // Metodo para Pesquisar uma Nota Fiscal de Serviço
      protected AbstractThreadBean pesquisar(String where, boolean mostraTelaPesquisa) {
          try {
             AbstractThreadVO vo = null;
             Hashtable retorno = null;
             // Se for uma pesquisa padrão, então terá que realizar a pesquisa pela clausula
             // where que é o número da Nota Fiscal de Servico.
             if (!mostraTelaPesquisa) {
                Set<NotaFiscalBean> setNF = service.loadVO(where);
                // Only the first VO the set's iterator returns is used. The full bean is then
                // reloaded by its code with Variaveis.filialPadrao.
                Iterator it = setNF.iterator();
                if (it.hasNext()) {
                    vo = (AbstractThreadVO)it.next();
                } else {
                    Funcoes.mensagem(Laboratorio.getInstancia(),"A nota fiscal não foi encontrada.", Funcoes.MENSAGEM_AVISO);
                }
                // Verificando se encontrou
                if (vo != null) {
                    notaFiscalBean = (NotaFiscalBean) ((NotaFiscalService)service).get(Variaveis.filialPadrao, ((NotaFiscalVO)vo).getCodigo().toString());
                }
                if (notaFiscalBean != null) {
                    // Verificando se a Nota Fisca de Servico é válida
                    if (validaNF(notaFiscalBean)) {
                        // Retornando bean
                        return notaFiscalBean;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
             } else {
                // Se for uma pesquisa realizada pela tela, abre a pesquisa de notas para estorno/cancelamento
                retorno = ((NotaFiscalService)service).pesquisaEstornoCancelamentoPessoaJuridicaVO(getTopLevelAncestor(),"Pesquisando Notas Fiscais",true);
                if (retorno == null) {
                    return null;
                }
                notaFiscalBean = (NotaFiscalBean)((NotaFiscalService)service).get(Variaveis.filialPadrao, retorno.get("nfi_codigo").toString());
                if (notaFiscalBean == null) {
                    return null;
                } else if (!validaNF(notaFiscalBean)) {
                    return null;
                }
                return notaFiscalBean;
             }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this,e.getMessage(), e.getStackTrace(),"EstornoCancelamentoNota:850");
            return null;
        }
    }
    // Classe Interna Utilitária.
     class TipoCadastro {
        public String tipo;
        public String nome;
        public TipoCadastro(String tipo, String nome) {
            this.tipo = tipo;
            this.nome = nome;
        }
        public String toString() {
            return nome;
        }
    }

    public int getStatus() {
      return this.status;
    }

    // Métodos que retornam o número do módulo de acesso relacionado à tela
    public static long getModuloAcesso() {
        return Long.parseLong("0600200500");
    }

    /**
     * Read at construction to initialise acessoEnviarEmail.
     */
    public static long getAcessoEmail() {
        return Long.parseLong("0600200501");
    }

     //Classe interna para mostrar os detalhes da nota fiscal.
     private class DetalhesImpostos extends Detalhes {

         private Double  valorInss = new Double(0);
         private Double  valorIss = new Double(0);
         private Double  valorPis = new Double(0);
         private Double  valorCofins = new Double(0);
         private Double  valorCsll = new Double(0);
         private Double  valorIrrf = new Double(0);
         private Double  valorIssRetido = new Double(0);
         private Double  valorOutrasRetencoes = new Double(0);
         private Double  percInss = new Double(0);
         private Double  percIss = new Double(0);
         private Double  percPis = new Double(0);
         private Double  percCofins = new Double(0);
         private Double  percCsll = new Double(0);
         private Double  percIrrf = new Double(0);
         private Double  percIssRetido = new Double(0);

         /**
          * The Detalhes superclass receives the situação, and getSituacao later decides between
          * the heading and the full table. The font is reduced to 11 points.
          */
         public DetalhesImpostos(int situacao) {
             super(situacao);
             valorInss = new Double(0);
             valorIss = new Double(0);
             valorPis = new Double(0);
             valorCofins = new Double(0);
             valorCsll = new Double(0);
             valorIrrf = new Double(0);
             valorIssRetido = new Double(0);
             valorOutrasRetencoes = new Double(0);
             percInss = new Double(0);
             percIss = new Double(0);
             percPis = new Double(0);
             percCofins = new Double(0);
             percCsll = new Double(0);
             percIrrf = new Double(0);
             percIssRetido = new Double(0);
             setFont(getFont().deriveFont(11.0F));
         }

         /**
          * Sets the panel's preferred height, 40 px expanded and 20 px reduced in the method
          * below, before the superclass builds the view.
          */
         public void montaExpandido() {
             setPreferredSize(new Dimension(10,40));
             super.montaExpandido();
         }

         public void montaReduzido() {
             setPreferredSize(new Dimension(10,20));
             super.montaReduzido();
         }

         /**
          * Stores the fifteen values exactly as passed and redraws immediately, so each call
          * updates the panel with no separate refresh.
          */
         public void setValores(
                 Double valorInss, Double valorIss, Double valorPis, Double valorCofins, Double valorCsll, Double valorIrrf, Double valorIssRetido, Double valorOutrasRetencoes,
                 Double percInss, Double percIss, Double percPis, Double percCofins, Double percCsll, Double percIrrf, Double percIssRetido) {
             this.valorInss = valorInss;
             this.valorIss = valorIss;
             this.valorPis = valorPis;
             this.valorCofins = valorCofins;
             this.valorCsll = valorCsll;
             this.valorIrrf = valorIrrf;
             this.valorIssRetido = valorIssRetido;
             this.valorOutrasRetencoes = valorOutrasRetencoes;
             this.percInss = percInss;
             this.percIss = percIss;
             this.percPis = percPis;
             this.percCofins = percCofins;
             this.percCsll = percCsll;
             this.percIrrf = percIrrf;
             this.percIssRetido = percIssRetido;
             atualizarDados();
         }

         protected void atualizarDados() {

             StringBuilder html = new StringBuilder();
             // Situação 2 clears the superclass data and shows only the heading, leaving every
             // amount out.
             if (getSituacao() == 2) {
                 limpaDados();
                html.append("<html>");
                 html.append("<table>");
                html.append("<font size=" + 20 + ">");
                html.append("<tr>");
                html.append("<td><b>Detalhes dos Impostos").append("</b></td>");
                html.append("</tr>");
                html.append("</font>");
                 html.append("</table>");
                html.append("</html>");
             } else {
                html.append("<html>");
                 html.append("<table>");
                html.append("<font size=" + 20 + ">");
                html.append("<tr>");
                html.append("<td><b>Inss: ").append("</b></td>");
                // Amounts and percentages use the pattern 0.00 and percentages get a trailing "%",
                // so 12.5 shows as 12.50%.
                html.append("<td align=\"right\" width=40>").append(valorInss == null?"":Funcoes.formataDecimal("0.00", valorInss.doubleValue())).append("</td>");

                html.append("<td width=10>").append("-").append("</td>");
                html.append("<td align=\"right\" width=35>").append(percInss == null?"":Funcoes.formataDecimal("0.00", percInss.doubleValue())).append("%</td>");
                html.append("<td width=20>").append("-").append("</td>");

                html.append("<td><b>Iss: ").append("</b></td>");
                html.append("<td align=\"right\" width=40>").append(valorIss == null?"":Funcoes.formataDecimal("0.00", valorIss.doubleValue())).append("</td>");

                html.append("<td width=10>").append("-").append("</td>");
                html.append("<td align=\"right\" width=35>").append(percIss == null?"":Funcoes.formataDecimal("0.00", percIss.doubleValue())).append("%</td>");
                html.append("<td width=20>").append("-").append("</td>");

                html.append("<td><b>Pis: ").append("</b></td>");
                html.append("<td align=\"right\" width=40>").append(valorPis == null?"":Funcoes.formataDecimal("0.00", valorPis.doubleValue())).append("</td>");

                html.append("<td width=10>").append("-").append("</td>");
                html.append("<td align=\"right\" width=35>").append(percPis == null?"":Funcoes.formataDecimal("0.00", percPis.doubleValue())).append("%</td>");
                html.append("<td width=20>").append("-").append("</td>");

                html.append("<td><b>Iss Ret.: ").append("</b></td>");
                html.append("<td align=\"right\" width=40>").append(valorIssRetido == null?"":Funcoes.formataDecimal("0.00", valorIssRetido.doubleValue())).append("</td>");
                html.append("<td width=10>").append("-").append("</td>");
                html.append("<td align=\"right\" width=35>").append(percIssRetido == null?"":Funcoes.formataDecimal("0.00", percIssRetido.doubleValue())).append("%</td>");
                html.append("</tr>");

                html.append("<tr>");
                html.append("<td><b>Csll: ").append("</b></td>");
                html.append("<td align=\"right\" width=40>").append(valorCsll == null?"":Funcoes.formataDecimal("0.00",valorCsll.doubleValue())).append("</td>");

                html.append("<td width=10>").append("-").append("</td>");
                html.append("<td align=\"right\" width=35>").append(percCsll == null?"":Funcoes.formataDecimal("0.00", percCsll.doubleValue())).append("%</td>");
                html.append("<td width=20>").append("-").append("</td>");

                html.append("<td><b>Irrf: ").append("</b></td>");
                html.append("<td align=\"right\" width=40>").append(valorIrrf == null?"":Funcoes.formataDecimal("0.00",valorIrrf.doubleValue())).append("</td>");

                html.append("<td width=10>").append("-").append("</td>");
                html.append("<td align=\"right\" width=35>").append(percIrrf == null?"":Funcoes.formataDecimal("0.00", percIrrf.doubleValue())).append("%</td>");
                html.append("<td width=20>").append("-").append("</td>");

                html.append("<td><b>Cofins: ").append("</b></td>");
                html.append("<td align=\"right\" width=40>").append(valorCofins == null?"":Funcoes.formataDecimal("0.00",valorCofins.doubleValue())).append("</td>");

                html.append("<td width=10>").append("-").append("</td>");
                html.append("<td align=\"right\" width=35>").append(percCofins == null?"":Funcoes.formataDecimal("0.00", percCofins.doubleValue())).append("%</td>");
                html.append("<td width=20>").append("-").append("</td>");

                html.append("<td><b>Outras Ret.: ").append("</b></td>");
                html.append("<td align=\"right\" width=40>").append(valorOutrasRetencoes == null?"":Funcoes.formataDecimal("0.00", valorOutrasRetencoes.doubleValue())).append("</td>");

                html.append("</tr>");
                html.append("</font>");
                 html.append("</table>");
                html.append("</html>");
             }
            setDetalhes(html.toString());
            repaint();
        }
    }

    /**
     * Dispatches on the event source. Any other source, including itemEnviarEmail, which has its
     * own lambda, falls through and does nothing here.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.buttonOpcoesNfse) {
            abrirPopupOpcoesNfse();
        } else if (e.getSource() == this.itemBaixarXML) {
            baixarXML();
        } else if (e.getSource() == this.itemBaixarPDF) {
            baixarPDF();
        }
    }

    /**
     * x becomes the button's width, so the menu opens at the button's right edge. y is the
     * button's y inside its parent minus 36. Example: a button at (300, 8) that is 100 px wide
     * opens the menu at (100, -28) relative to itself.
     */
    private void abrirPopupOpcoesNfse() {
        Point p = this.buttonOpcoesNfse.getLocation();
        p.x = this.buttonOpcoesNfse.getWidth();
        p.y -= 36;
        this.menuOpcoesNfse.show(this.buttonOpcoesNfse,  p.x, p.y);
    }

    /**
     * Reads the large object whose id is in xmlNfse. Under NEOGRID the bytes are saved as .xml and
     * under every other system as .zip. A missing extension is appended, so "nota" becomes
     * "nota.zip". A null byte array or a cancelled chooser does nothing.
     */
    private void baixarXML() {
        try {
            byte[] xml = getObjetoBD(this.notaFiscalBean.getXmlNfse());
            if (this.sistemaEmissaoNFSe == SistemaEmissaoNFSe.NEOGRID) {
                if (xml != null) {
                    String caminho = getDestinoSalvarArquivo("Arquivo XML", ".xml");
                    if (caminho != null) {
                        if (!caminho.endsWith(".xml")) {
                            caminho += ".xml";
                        }
                        if (salvarArquivo(caminho, xml)) {
                            Funcoes.mensagem(this, "O arquivo foi salvo com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
                        } else {
                            Funcoes.mensagem(this, "Não foi possível salvar o arquivo.", Funcoes.MENSAGEM_AVISO);
                        }
                    }
                }
            } else {
                if (xml != null) {
                    String caminho = getDestinoSalvarArquivo("Arquivo ZIP", ".zip");
                    if (caminho != null) {
                        if (!caminho.endsWith(".zip")) {
                            caminho += ".zip";
                        }
                        if (salvarArquivo(caminho, xml)) {
                            Funcoes.mensagem(this, "O arquivo foi salvo com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
                        } else {
                            Funcoes.mensagem(this, "Não foi possível salvar o arquivo.", Funcoes.MENSAGEM_AVISO);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar o XML.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Same flow as baixarXML for the pdfRps large object, always saved with a .pdf extension.
     */
    private void baixarPDF() {
        try {
            byte[] xml = getObjetoBD(this.notaFiscalBean.getPdfRps());
            if (xml != null) {
                String caminho = getDestinoSalvarArquivo("Arquivo PDF", ".pdf");
                if (caminho != null) {
                    if (!caminho.endsWith(".pdf")) {
                        caminho += ".pdf";
                    }
                    if (salvarArquivo(caminho, xml)) {
                        Funcoes.mensagem(this, "O arquivo foi salvo com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
                    } else {
                        Funcoes.mensagem(this, "Não foi possível salvar o arquivo.", Funcoes.MENSAGEM_AVISO);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar PDF.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * createNewFile does nothing when the file exists, and FileOutputStream then truncates it
     * before the bytes are written. The stream is closed in finally with close errors ignored. A
     * failure is shown to the user and returns false.
     */
    private boolean salvarArquivo(String caminho, byte[] dados) {
        File arquivo = new File(caminho);
        FileOutputStream fos = null;
        try {
            arquivo.createNewFile();
            fos = new FileOutputStream(arquivo);
            fos.write(dados, 0, dados.length);
            return true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível salvar arquivo.\n" + e.getMessage(), e.getStackTrace());
            return false;
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (IOException ex) {}
            }
            arquivo = null;
            System.gc();
        }
    }

    /**
     * Returns the chosen absolute path, or null when the dialog is not approved. The filter only
     * narrows the list; the chosen name may lack the extension, which the callers add.
     */
    private String getDestinoSalvarArquivo(String descricaoArquivo, String extensaoArquivo) {
        JFileChooser file = ComponenteFactory.novoJFileChooser();
        file.setFileFilter(ComponenteFactory.novoFileFilter(descricaoArquivo, extensaoArquivo));
        if (file.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            return file.getSelectedFile().getAbsolutePath();
        }
        return null;
    }

    /**
     * Requires the connection from Conexao to be the PostgreSQL driver's PGConnection. The object
     * is opened read-only, its full size is read in one call, and it is closed before the bytes
     * are returned.
     */
    private byte[] getObjetoBD(Long oid) throws SQLException {
        LargeObjectManager lobj = ((PGConnection) Conexao.getConnection()).getLargeObjectAPI();
        // Abre o objeto usando o oid informado.
        LargeObject obj = lobj.open(oid, LargeObjectManager.READ);
        byte[] retorno = new byte[obj.size()];
        obj.read(retorno, 0, obj.size());
        // Fecha o objeto.
        obj.close();
        return retorno;
    }

    /**
     * Hides Sincronizar for "A", "C" and "R" and shows Corrigir only for "R". It reads
     * notaFiscalBean, so a note must be loaded.
     */
    private void controlaSinconizarCorrigir() {
        this.buttonSincronizar.setVisible(!permitirSincronizar());
        this.buttonCorrigir.setVisible(this.notaFiscalBean.getSituacao().equals("R"));
    }

    /**
     * True for "A", "C" and "R"; every other situação still allows syncing.
     */
    private boolean permitirSincronizar() {
        return this.notaFiscalBean.getSituacao().equals("A") || this.notaFiscalBean.getSituacao().equals("C") || this.notaFiscalBean.getSituacao().equals("R");
    }

    /**
     * Retitles the form for individuals, marks isPessoaFisica for corrigirNota, hides the invoice
     * panel, Novo and Cancelar. It shows Imprimir only when chaveRpsNfse is set and printing is
     * allowed. notaFiscalBean is dereferenced, so a note must be loaded first.
     */
    public void configurarTelaPessoaFisica() {
        Funcoes.criaBarraDescricao(this, "Impressão de Nota Fiscal de Pessoa Física", "Impressão de notas fiscais de pessoa física", "financeiro/imprimir_nota_fiscal.jpg");
        isPessoaFisica = true;
        if (panelFaturas != null){
            panelFaturas.setVisible(false);
            if (panelFaturas.getParent() != null) {
                panelFaturas.getParent().repaint();
            }
        }
        buttonNovo.setVisible(false);
        buttonCancelar.setVisible(false);
        buttonImprimir.setVisible(this.notaFiscalBean.getChaveRpsNfse() != null && this.isApresentarBotaoImprimir);
    }

    public boolean isPessoaFisica() {
        return isPessoaFisica;
    }

    public void pararTimer() {
        this.timer.stop();
    }

    /**
     * Marks a background load as running and recomputes the fields and buttons, disabling the
     * actions gated by isCarregandoDados.
     */
    @Override
    public void threadIniciada(EventObject e) {
        isCarregandoDados = true;
        controlaCampos();
    }

    /**
     * Clears the loading flag and recomputes the same controls, so the actions come back for the
     * current note's situação.
     */
    @Override
    public void threadFinalizada(EventObject e) {
        isCarregandoDados = false;
        controlaCampos();
    }
   }
