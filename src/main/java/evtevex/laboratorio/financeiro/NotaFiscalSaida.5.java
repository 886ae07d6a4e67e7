package evtevex.laboratorio.financeiro;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.SistemaEmissaoNFSe;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.IntegracaoEnotas;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.SplashMensagem;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.postgresql.PGConnection;
import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;

/**
 * Swing panel that edits a NotaFiscalBean. It builds the observation text from requisitions, exams
 * and payments, queries NFSe status through eNotas, and saves stored files from PostgreSQL large
 * objects. textFilial, tipoTela, retorno, dialog, isOK, isAguardando and
 * isNotaFiscalEletronicaAtivada are static and shared by all instances.
 */
public class NotaFiscalSaida extends JPanel implements ActionListener, FocusListener, ClipboardOwner
{
    private SistemaEmissaoNFSe sistemaEmissaoNFSe = Laboratorio.sistemaEmissorNFSe;
        
    NotaFiscalBean beanNota = new NotaFiscalBean();

    JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
    JButton buttonImpostos = ComponenteFactory.novoJButton("Impostos "+'\u25ba', 'm', this);
    JButton buttonSincronizar = ComponenteFactory.novoJButton("Sincronizar", this);
    
    TTextField textCodigoSerie = new TTextField(2);

    TTextField textNumeroNota = new TTextField(8, 1);
    TTextField textDataEmissao = new TTextField(10, 4);
    TTextField textCodigoCadastro = new TTextField(12, 1);

    TTextField textValorIrrf = new TTextField(10, 2);
    TTextField textValorIss = new TTextField(10, 2);
    TTextField textValorPis = new TTextField(10, 2);
    TTextField textValorCsll = new TTextField(10, 2);
    TTextField textValorCofins = new TTextField(10, 2);
    TTextField textValorInss = new TTextField(10, 2);

    TTextField textValorIssRetido = new TTextField(10, 2);
    TTextField textValorInssRetido = new TTextField(10, 2);
    TTextField textValorCofinsRetido = new TTextField(10, 2);
    TTextField textValorCsllRetido = new TTextField(10, 2);
    TTextField textValorIrrfRetido = new TTextField(10, 2);
    TTextField textValorPisRetido = new TTextField(10, 2);

    TTextField textCodigoServico = new TTextField(5, 1);
    TTextField textCodigoForma = new TTextField(5, 1);
    TTextField textParcela = new TTextField(3, 1);
    TTextField textDataParcela = new TTextField(10, 4);
    TTextField textValorParcela = new TTextField(10, 2);
    TTextField textSubTotal = new TTextField(10, 2);

    TextFieldImposto textPercIrrf = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercIss = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercPis = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercCsll = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercCofins = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercInss = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercIssRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercInssRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercCofinsRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercCsllRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercIrrfRetido = new TextFieldImposto(10, 2, 4);
    TextFieldImposto textPercPisRetido = new TextFieldImposto(10, 2, 4);
    private static TTextField textFilial = new TTextField(8, 1);

    private JLabel labelValorFilial = ComponenteFactory.novoJLabel("", new Dimension(100, 20), titled);
    JLabel labelDescSerie = new JLabel();
    JLabel labelDataHora = new JLabel();
    JLabel labelCadastro = new JLabel();
    JLabel labelTotalImpostos = ComponenteFactory.novoJLabel("", new Dimension(65, 20), new TitledBorder(""));
    JLabel labelTotal = ComponenteFactory.novoJLabel("", new Dimension(80, 20), new TitledBorder(""));
    JLabel labelDescServico = new JLabel();
    JLabel labelDescForma = new JLabel();
    TAvisoLabel labelDescStatusNota = new TAvisoLabel();

    JLabel labelStatusNota = new JLabel("Status: ");

    JPanel panelImpostos = new JPanel(new GridBagLayout());

    ModeloGridTable modeloParcela = new ModeloGridTable(new String[] { "Parc.", "Vencimento", "Bruto", "Líquido" });
    JTextArea textObs = new JTextArea(new TTextAreaDocument(500));
    
    private int status = 1;

    private Set<LancamentoBean> lancamentosPagamentos = null;

    private static int tipoTela = 3;
    private static NotaFiscalBean retorno = null;
    private ServicoVO servico = null;

    private static boolean isNotaFiscalEletronicaAtivada = false;
    private static boolean isOK = false;
    private static boolean isAguardando = false;

    private List<RequisicaoBean> requisicoesBean = null;
    private Set<FaturaNotaFiscalBean> listaFaturasAssociadas = null;

    private CronometroRegressivo cron = null;
    private static DialogNotaFiscalSaida dialog = null;
    
    private ArrayList<NotaFiscalBean> notasPendentes = null;
      
    /**
     * Runs only for eNotas emission and only when the note already has an NFSe key. Otherwise it
     * does nothing and gives no feedback. Any exception is shown to the user, and the status and
     * field state are left unchanged.
     */
    private void consultarNotaFiscal() {
        AbstractThreadBean bean = getBeanPreenchido();

        if (bean != null && validaCampos((NotaFiscalBean) bean)) {
            NotaFiscalBean beanNota = (NotaFiscalBean) bean; 

            if (sistemaEmissaoNFSe.equals(SistemaEmissaoNFSe.ENOTAS)) {
                IntegracaoEnotas integracao = new IntegracaoEnotas(beanNota);

                try {
                    if (!Funcoes.textoVazio(beanNota.getChaveNfse())) {
                        SplashMensagem splash = SplashMensagem.getInstancia(Laboratorio.getInstancia());
                        // The splash belongs to the main window when tipoTela is 3. Otherwise it
                        // belongs to the dialog, so it appears over the screen the user is working
                        // in.
                        if (tipoTela != 3) {
                            splash = SplashMensagem.getInstancia(dialog);
                        }

                        splash.mostrar("Consultando nota fiscal. Por favor aguarde..");

                        String situacao = beanNota.getSituacao();
                        // Situation "S" goes through the cancellation-request update. Any other
                        // situation asks eNotas whether the key is authorized. A null situation
                        // throws, and the catch below reports it.
                        if (situacao.equals("S")) {
                            NotaFiscalService notaService = new NotaFiscalService();

                            String mensagem = notaService.atualizarSolicitacaoCancelamentoNFSe(beanNota);
                            // The SQL archive step and the message run only when the service
                            // returns a non-empty message.
                            if (!Funcoes.textoVazio(mensagem)) {
                                Conexao.arquivaSQL();
                                Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, 5);
                            }
                        }
                        else {
                            integracao.notaFiscalAutorizada(beanNota.getChaveNfse());
                        }

						splash.apagar();
                        // The status label and field state are refreshed only after a successful
                        // query. Status goes back to 1 before controlaCampos, which reads it.
                        alteraStatusLabel(beanNota);
						setStatus(1);
                        controlaCampos();
                    }
                }
                catch (Exception e) {
                    ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                    return;
                }
            }
        }
    }
    
   private void inserirObsDescricaoExamesAmbValor() {
        if (!requisicoesBean.isEmpty()) {
            StringBuilder buf = new StringBuilder(" Exame(s): ");

            for (RequisicaoBean requisicaoBean : requisicoesBean) {
                ArrayList<ExameRequisicaoVO> listaExames = (ArrayList) requisicaoBean.getExames();
                if (listaExames != null) {
                    for (ExameRequisicaoVO exame : listaExames) {
                        // Only exams explicitly marked not excluded are listed. A null excluded
                        // flag counts as excluded, so that exam is skipped.
                        if (Boolean.FALSE.equals(exame.getExcluido())) {
                            buf.append(exame.getExame().getDescricao());
                            String amb = getCodigoAmb(requisicaoBean, exame);
                            buf.append(!Funcoes.textoVazio(amb) ? " - AMB: ".concat(amb) : "");
                            buf.append(" (R$ ").append(Funcoes.formataDecimal(exame.getValorExame().doubleValue())).append(")").append(", ");
                        }
                    }
                }
            }
            // Drops the trailing ", " left by the last exam. If no exam qualifies, this trims the
            // ": " from the header instead, and the text ends up as " Exame(s).".
            buf = buf.replace(buf.length() - 2, buf.length(), "");
            buf.append(".");

            textObs.setText(textObs.getText() + buf.toString());
        }
    }
    
   private void inserirObsNumeroRequisicao() {
        if (!requisicoesBean.isEmpty()) {
            StringBuilder mensagem = new StringBuilder();
            // Only one filial code is written, taken from whichever requisition findAny returns. A
            // requisition with a null filial can make findAny throw NullPointerException.
            Optional<FilialVO> filial =  requisicoesBean.stream().map(r -> r.getFilial()).findAny();

            mensagem.append(" Filial: ").append(filial.get().getCodigo());
            // Chooses singular or plural from the count. With one requisition, 7, the text is "
            // Filial: <code>, requisição: 7.".
            mensagem.append(requisicoesBean.size() > 1 ? ", requisições: " : ", requisição: ");
            for (RequisicaoBean requisicaoBean : requisicoesBean) {
                mensagem.append(requisicaoBean.getCodigo()).append(", ");
            }

            // Removes the ", " after the last requisition code before the closing period.
            mensagem = mensagem.replace(mensagem.length() - 2, mensagem.length(), "");
            mensagem.append(".");

            textObs.setText(textObs.getText() + mensagem.toString());
        }
    }
    
    private void inserirObsPacienteCPFNascimento() {
        for (RequisicaoBean requisicaoBean : requisicoesBean) {
            if (requisicaoBean != null && requisicaoBean.getPaciente() != null) {
                // Appends one sentence per requisition. The CPF is used when present; otherwise
                // the birth date is used. Null requisitions and requisitions without a patient are
                // skipped.
                textObs.setText(textObs.getText() + " Paciente: " + requisicaoBean.getPaciente().getNome()
                        + (!Funcoes.textoVazio(requisicaoBean.getPaciente().getCpf()) ? ", CPF: " + requisicaoBean.getPaciente().getCpf() : ", data de nascimento: " + Funcoes.formataData(requisicaoBean.getPaciente().getDataNascimento())) + ".");
            }
        }
    }

    private void inserirObsFormaPagamento() {
        if (lancamentosPagamentos != null && lancamentosPagamentos.size() > 0) {
            StringBuilder buf = new StringBuilder();
            Iterator<LancamentoBean> itLanctos = lancamentosPagamentos.iterator();
            int i = 0;

            // The counter puts the heading before the first payment and ", " before each later
            // one. With two payments the text reads " Forma de pagamento: R$ a (tipo1), R$ b
            // (tipo2)." in the Set's iteration order.
            while (itLanctos.hasNext()) {
                if (i > 0) {
                    buf.append(", ");
                } else {
                    buf.append(" Forma de pagamento: ");
                }
                LancamentoBean lancto = itLanctos.next();
                buf.append("R$ ").append(Funcoes.formataDecimal(lancto.getValorTotal().doubleValue())).append(" (").append(Tipos.tipoPagamento(lancto.getTipoPagamento())).append(")");
                i++;
            }

            textObs.setText(textObs.getText() + buf.toString() + ".");
        }
    }

    
    private void inserirObsDescricaoExamesValor() {
        if (!requisicoesBean.isEmpty()) {
            StringBuilder buf = new StringBuilder(" ").append("Exame(s): ");

            for (RequisicaoBean requisicaoBean : requisicoesBean) {
                ArrayList<ExameRequisicaoVO> listaExames = (ArrayList) requisicaoBean.getExames();
                if (listaExames != null) {
                    for (ExameRequisicaoVO exame : listaExames) {
                        if (Boolean.FALSE.equals(exame.getExcluido())) {
                            buf.append(exame.getExame().getDescricao());
                            buf.append(" (R$ ").append(Funcoes.formataDecimal(exame.getValorExame().doubleValue())).append(")").append(", ");
                        }
                    }
                }
            }
            buf = buf.replace(buf.length() - 2, buf.length(), "");
            buf.append(".");

            textObs.setText(textObs.getText() + buf.toString());
        }
    }
    
    private void inserirObsDescricaoExamesAmb() {
        if (!requisicoesBean.isEmpty()) {
            StringBuilder buf = new StringBuilder(" ").append("Exame(s): ");

            for (RequisicaoBean requisicaoBean : requisicoesBean) {
                ArrayList<ExameRequisicaoVO> listaExames = (ArrayList) requisicaoBean.getExames();
                if (listaExames != null) {
                    for (ExameRequisicaoVO exame : listaExames) {
                        if (Boolean.FALSE.equals(exame.getExcluido())) {
                            buf.append(exame.getExame().getDescricao()); 
                            String amb = getCodigoAmb(requisicaoBean, exame);
                            buf.append(!Funcoes.textoVazio(amb) ? " - AMB: ".concat(amb) : "");
                            buf.append(", ");
                        }
                    }
                }
            }
            buf = buf.replace(buf.length() - 2, buf.length(), "");
            buf.append(".");

            textObs.setText(textObs.getText() + buf.toString());
        }
    }
    
    /**
     * On SQLException the error is shown and "" is returned, so callers leave out the " - AMB:"
     * suffix and keep building the text. Other exceptions, such as a null material, propagate.
     */
    private String getCodigoAmb(RequisicaoBean requisicaoBean, ExameRequisicaoVO exame) {
        String amb = "";
        try {
            amb = ExameUtil.getCodigoAMB(String.valueOf(requisicaoBean.getFilial().getCodigo()),
                    exame.getExame().getCodigo(), exame.getMaterial().getCodigo().intValue(),
                    requisicaoBean.getConvenio().getCodigo().intValue(), exame.getMetodologia().getCodigo());
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar o código AMB."
                    + " Filial = " + requisicaoBean.getFilial().getCodigo()
                    + ", requisição = " + requisicaoBean.getCodigo()
                    + ", exame = " + exame.getExame().getCodigo()
                    + ", material = " + exame.getMaterial().getCodigo() + ".\n" + e.getMessage(), e.getStackTrace());
        }
        return amb;
    }

    private void inserirObsDescricaoExames() {
        if (!requisicoesBean.isEmpty()) {
            StringBuilder buf = new StringBuilder(" Exame(s): ");

            for (RequisicaoBean requisicaoBean : requisicoesBean) {
                ArrayList<ExameRequisicaoVO> listaExames = (ArrayList) requisicaoBean.getExames();
                if (listaExames != null) {
                    for (ExameRequisicaoVO exame : listaExames) {
                        if (Boolean.FALSE.equals(exame.getExcluido())) {
                            buf.append(exame.getExame().getDescricao()).append(", ");
                        }
                    }
                }
            }
            buf = buf.replace(buf.length() - 2, buf.length(), "");
            buf.append(".");

            textObs.setText(textObs.getText() + buf.toString());
        }
    }

        
    private void baixarXML() {
        // Works on the static retorno, which limparCampos sets to null when tipoTela is 3. A
        // download after that fails with an error message instead of saving.
        NotaFiscalBean notaAux = retorno;
        try {
            byte[] xml = getObjetoBD(notaAux.getXmlNfse());
            if (xml != null) {
                String caminho = getDestinoSalvarArquivo("Arquivo XML", ".xml");
                if (caminho != null) {
                    // Appends the extension when the user typed a name without it, so "nota" is
                    // saved as "nota.xml".
                    if (!caminho.endsWith(".xml")) {
                        caminho = caminho + ".xml";
                    }

                    if (salvarArquivo(caminho, xml)) {
                        Funcoes.mensagem(this, "O arquivo foi salvo com sucesso.", 5);
                    } else {
                        Funcoes.mensagem(this, "Não foi possível salvar o arquivo.", 2);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar o XML.\n" + e.getMessage(), e.getStackTrace());
        }
    }
    
    private void baixarZIP() {
        NotaFiscalBean notaAux = retorno;
        try {
            byte[] zip = getObjetoBD(notaAux.getXmlNfse());
            if (zip != null) {
                String caminho = getDestinoSalvarArquivo("Arquivo ZIP", ".zip");
                if (caminho != null) {
                    if (!caminho.endsWith(".zip")) {
                        caminho = caminho + ".zip";
                    }

                    if (salvarArquivo(caminho, zip)) {
                        Funcoes.mensagem(this, "O arquivo foi salvo com sucesso.", 5);
                    } else {
                        Funcoes.mensagem(this, "Não foi possível salvar o arquivo.", 2);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar o XML.\n" + e.getMessage(), e.getStackTrace());
        }
    }
    
    /**
     * Saves the stored PDF large object through the same choose-path, append-extension, save
     * sequence as the XML download.
     */
    private void baixarPDF() {
        NotaFiscalBean notaAux = retorno;
                
        try {
            byte[] xml = getObjetoBD(notaAux.getPdfRps());
            if (xml != null) {
                String caminho = getDestinoSalvarArquivo("Arquivo PDF", ".pdf");
                if (caminho != null) {
                    if (!caminho.endsWith(".pdf")) {
                        caminho = caminho + ".pdf";
                    }

                    if (salvarArquivo(caminho, xml)) {
                        Funcoes.mensagem(this, "O arquivo foi salvo com sucesso.", 5);
                    } else {
                        Funcoes.mensagem(this, "Não foi possível salvar o arquivo.", 2);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar o PDF.\n" + e.getMessage(), e.getStackTrace());
        }
    }
    
    /**
     * Returns true once all bytes are written. An error while closing the stream is ignored and
     * does not change that result. createNewFile returns false when the file already exists, and
     * that result is ignored. FileOutputStream then truncates and overwrites the existing file.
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
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

            arquivo = null;

            System.gc();
        }
    }

    /**
     * Returns the absolute path of the chosen file, or null if the user cancels or closes the
     * dialog. The filter only limits which files are listed and adds no extension, so callers
     * append it.
     */
    private String getDestinoSalvarArquivo(String descricaoArquivo, String extensaoArquivo) {
        JFileChooser file = ComponenteFactory.novoJFileChooser();
        file.setFileFilter(ComponenteFactory.novoFileFilter(descricaoArquivo, extensaoArquivo));

        int result = file.showSaveDialog(this);

        if (result == JFileChooser.APPROVE_OPTION) {
            return file.getSelectedFile().getAbsolutePath();
        }

        return null;
    }
    
    /**
     * Reads a whole PostgreSQL large object into memory. The connection must be a PostgreSQL
     * driver connection, or the cast throws ClassCastException. A null oid throws
     * NullPointerException, which the download methods catch and show as an error message.
     */
    private byte[] getObjetoBD(Long oid) throws SQLException {
        LargeObjectManager lobj = ((PGConnection) Conexao.getConnection()).getLargeObjectAPI();
        LargeObject obj = lobj.open(oid.longValue(), LargeObjectManager.READ);

        // The buffer is sized from obj.size(), so one read fills it exactly. An empty object gives
        // an empty array, not null.
        byte[] retorno = new byte[obj.size()];
        obj.read(retorno, 0, obj.size()); 
        obj.close();

        return retorno;
    }

    /**
     * Toggles the tax panel. The arrow on the button flips so it matches whether the panel is open
     * or closed.
     */
    private void mostrarImpostos() {
        panelImpostos.setVisible(!panelImpostos.isVisible());
        if (panelImpostos.isVisible()) {
            buttonImpostos.setText("Impostos " + '\u25c4');
        } else {
            buttonImpostos.setText("Impostos " + '\u25ba');
        }
    }
    
    private int getStatus() {
        return status;
    }

    /**
     * Access rights decide whether the note number can be edited and whether the tax button is
     * shown at all.
     */
    public void setAcessos(long acessoAlterarNumero, long acessoAlterarImpostos) {
        textNumeroNota.setEditable(Acesso.getAcesso(acessoAlterarNumero));
        buttonImpostos.setVisible(Acesso.getAcesso(acessoAlterarImpostos));
    }

    /**
     * Never overwrites a filial that is already filled in. textFilial is static, so a value set
     * here is seen by every instance of this panel.
     */
    public void setFilial(String filial) {
        if (Funcoes.textoVazio(textFilial)) {
            textFilial.setText(filial);
        }
    }

    private void setStatus(int status) {
        this.status = status;
    }

    /**
     * With isLimparFilial false, the filial, emission date and note number are kept, so the next
     * note starts from the same filial. Everything else is reset, including the status text and
     * its warning.
     */
    private void limparCampos(boolean isLimparFilial) {
        panelImpostos.setVisible(false);
        notasPendentes = null;

        if (isLimparFilial) {
            textFilial.clear();
            labelValorFilial.setText("");
            textDataEmissao.clear();
            textNumeroNota.clear();
            labelDescStatusNota.setText("");
        }

        labelDescStatusNota.setText("");
        labelDescStatusNota.setAviso(null);
        labelDataHora.setText("");
        textCodigoCadastro.clear();
        textCodigoSerie.clear();
        textValorIrrf.clear();
        textValorIss.clear();
        textValorPis.clear();
        textValorCsll.clear();
        textValorCofins.clear();
        textValorInss.clear();

        textValorIssRetido.clear();
        textValorInssRetido.clear();
        textValorCofinsRetido.clear();
        textValorCsllRetido.clear();
        textValorIrrfRetido.clear();
        textValorPisRetido.clear();

        textCodigoServico.clear();
        textCodigoForma.clear();
        textParcela.clear();
        textDataParcela.clear();
        textValorParcela.clear();

        textPercIrrf.clear();
        textPercIss.clear();
        textPercPis.clear();
        textPercCsll.clear();
        textPercCofins.clear();
        textPercInss.clear();

        textPercIssRetido.clear();
        textPercInssRetido.clear();
        textPercCofinsRetido.clear();
        textPercCsllRetido.clear();
        textPercIrrfRetido.clear();
        textPercPisRetido.clear();

        buttonSalvar.setText("Salvar");
        buttonSincronizar.setVisible(false);

        modeloParcela.clear();

        textObs.setText("");

        labelDescSerie.setText("");
        labelDescForma.setText("");
        labelDescServico.setText("");

        labelCadastro.setText("");

        // Totals and subtotal are reset to a formatted zero rather than blank, so they always show
        // a number.
        labelTotalImpostos.setText(Funcoes.formataDecimal(0));
        labelTotal.setText(Funcoes.formataDecimal(0));

        textSubTotal.setText((Funcoes.formataDecimal(0)));

        if (tipoTela == 3 && isLimparFilial) {
            textDataEmissao.clear();
            labelDataHora.setText("");
            labelDescStatusNota.setAviso(null);
        }

        labelStatusNota.setForeground(null);

        // The associated invoices are cleared in place, so any other holder of this Set sees it
        // emptied.
        if(listaFaturasAssociadas != null && listaFaturasAssociadas.size() > 0) {
            listaFaturasAssociadas.clear();
        }

        // The countdown is restarted only when one already exists. This method never creates it.
        if (cron != null) {
            inicializaCronometro();
        }

        if (isNotaFiscalEletronicaAtivada) {
            inicializaParametroFecharTela();
        }

        // Only the tipoTela 3 screen discards the static retorno. Other screens keep it after
        // clearing.
        if (tipoTela == 3) {
            retorno = null;
        }
        
        servico = null;

        // isOK and isAguardando are static, so resetting them here affects every instance of this
        // panel.
        isOK = false;
        isAguardando = false;
    }
}
