/*
 * Swing maintenance form for the rows of the layout table that belong to the default filial. Each
 * row holds a description and, for each of 32 printable documents, a print-type letter and an XML
 * configuration string. Each document is a ButtonConfiguracao that keeps its selected type and
 * XML. This form is registered as the listener of every button, so their configure and copy
 * presses come back here to open the matching editor dialog or to copy XML from another row. The
 * status inherited from FrmCadPadrao drives the flow: novo sets 2 (INSERT), editar sets 3
 * (UPDATE), the record loads when focus leaves the code field, and salvar writes the row and
 * returns to 1.
 */
package evtevex.laboratorio.cadastro.layout;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirTermoConsentimento;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.dao.cadastro.auxiliares.FilialDao;
import evtevex.relatorio.Editor;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.impressao.matricial.EditorMapa;
import evtevex.util.impressao.matricial.EditorRelatorio;
import evtevex.util.impressao.termica.EditorTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.JOptionPane;

/**
 * Cadastro de modelos de impressão. Os dados são gravados na tabela layout,
 * com o tipo de impressão e o xml de configuração de cada button.
 */

public class Layout extends FrmCadPadrao implements AcaoButtonConfiguracaoListener {

  /**
   * GridBagLayout copies the constraints object on each add, so montaTela reuses this single
   * instance and changes only the cells it needs before each add. Values such as insets, fill and
   * gridwidth carry over to later adds until they are reassigned.
   */
  private GridBagLayout grid = new GridBagLayout();
  private GridBagConstraints constraints = new GridBagConstraints();

  private JLabel labelCodigo = new JLabel("Código:");
  /**
   * The code field accepts integers. controlaCampos enables it only in status 3, and its
   * focus-lost listener in jbInit loads the row for the typed code.
   */
  private TTextField txtCodigo = new TTextField(5, TTextField.INTEIRO);
  private TTextField txtDescricao = new TTextField(80);
  private JLabel labelDescricao = new JLabel("Descrição:");

  /**
   * Each button is built with its caption and the print types it can be switched to. salvar writes
   * getTipoImpressaoSelecionado into the matching lay_tipo* column and getXmlConfiguracao into the
   * matching XML column. A new document needs entries in jbInit (loader and listener), montaTela,
   * controlaCampos, limparCampos, salvar, copiar, contemAlterado and the configurar dispatch.
   */
  private ButtonConfiguracao configuracaoLaudo = new ButtonConfiguracao("Laudo", TiposImpressao.GRAFICA);
  private ButtonConfiguracao configuracaoCapaLaudo = new ButtonConfiguracao("Capa de Laudo", TiposImpressao.GRAFICA);
  /**
   * Six buttons list DIRETA: Mapa, Comprovante, Recibo, Capa and the two Anexo buttons. Each of
   * them is handled by the EditorMapa or EditorRelatorio branch of configurar. Every button that
   * lists TERMICA is handled by the EditorTermica branch.
   */
  private ButtonConfiguracao configuracaoMapa = new ButtonConfiguracao("Mapa", TiposImpressao.GRAFICA, TiposImpressao.DIRETA);
  private ButtonConfiguracao configuracaoComprovante = new ButtonConfiguracao("Comprovante", TiposImpressao.GRAFICA, TiposImpressao.DIRETA, TiposImpressao.TERMICA);
  private ButtonConfiguracao configuracaoCarteira = new ButtonConfiguracao("Carteira", TiposImpressao.GRAFICA, TiposImpressao.TERMICA);
  private ButtonConfiguracao configuracaoRecibo = new ButtonConfiguracao("Recibo", TiposImpressao.GRAFICA, TiposImpressao.DIRETA);
  private ButtonConfiguracao configuracaoOrcamento = new ButtonConfiguracao("Orçamento", TiposImpressao.GRAFICA);
  private ButtonConfiguracao configuracaoEtqTriagem = new ButtonConfiguracao("Etiqueta de triagem", TiposImpressao.GRAFICA, TiposImpressao.TERMICA);
  private ButtonConfiguracao configuracaoEtqColeta = new ButtonConfiguracao("Etiqueta de coleta", TiposImpressao.GRAFICA, TiposImpressao.TERMICA);
  private ButtonConfiguracao configuracaoCapa = new ButtonConfiguracao("Capa", TiposImpressao.GRAFICA, TiposImpressao.DIRETA);
  private ButtonConfiguracao configuracaoAnexoFaturamento = new ButtonConfiguracao("Anexo de faturamento", TiposImpressao.GRAFICA, TiposImpressao.DIRETA);
  private ButtonConfiguracao configuracaoGeral = new ButtonConfiguracao("Geral", TiposImpressao.GRAFICA);
  private ButtonConfiguracao configuracaoAtestadoPaciente = new ButtonConfiguracao("Atestado para paciente", TiposImpressao.GRAFICA);
  private ButtonConfiguracao configuracaoAtestadoAcompanhante = new ButtonConfiguracao("Atestado para acompanhante", TiposImpressao.GRAFICA);
  private ButtonConfiguracao configuracaoEtqApoio = new ButtonConfiguracao("Etiqueta de apoio", TiposImpressao.GRAFICA, TiposImpressao.TERMICA);
  private ButtonConfiguracao configuracaoLaudoWeb = new ButtonConfiguracao("Laudo Web", TiposImpressao.GRAFICA);
  private ButtonConfiguracao configuracaoEtiquetaMaterialEnviado = new ButtonConfiguracao("Etiqueta de material enviado", TiposImpressao.GRAFICA, TiposImpressao.TERMICA);
  private ButtonConfiguracao configuracaoReciboMaterialEnviado = new ButtonConfiguracao("Recibo de material enviado", TiposImpressao.GRAFICA);
  private ButtonConfiguracao configuracaoIdentificacaoEstante = new ButtonConfiguracao("Identificação de estante", TiposImpressao.GRAFICA, TiposImpressao.TERMICA);
  private ButtonConfiguracao configuracaoIdentificacaoTubo = new ButtonConfiguracao("Identificação de tubo", TiposImpressao.GRAFICA, TiposImpressao.TERMICA);
  private ButtonConfiguracao configuracaoEtiquetaLamina = new ButtonConfiguracao("Etiqueta de lâmina", TiposImpressao.GRAFICA, TiposImpressao.TERMICA);
  private ButtonConfiguracao configuracaoAnexoCobranca = new ButtonConfiguracao("Anexo de cobrança", TiposImpressao.GRAFICA, TiposImpressao.DIRETA);
  private ButtonConfiguracao configuracaoProposta = new ButtonConfiguracao("Proposta", TiposImpressao.GRAFICA);
  private ButtonConfiguracao configuracaoRecepcaoAmostra = new ButtonConfiguracao("Recepção de amostras", TiposImpressao.GRAFICA);
  private ButtonConfiguracao configuracaoEtiquetaEstoque = new ButtonConfiguracao("Etiqueta de estoque", TiposImpressao.GRAFICA, TiposImpressao.TERMICA);
  private ButtonConfiguracao configuracaoDadosBrutos = new ButtonConfiguracao("Dados brutos", TiposImpressao.GRAFICA);
  private ButtonConfiguracao configuracaoIncerteza = new ButtonConfiguracao("Incerteza", TiposImpressao.GRAFICA);
  private ButtonConfiguracao configuracaoPesquisaFornecedor = new ButtonConfiguracao("Pesquisa de fornecedor", TiposImpressao.GRAFICA);
  private ButtonConfiguracao configuracaoIdentificacaoColeta = new ButtonConfiguracao("Identificação de coleta", TiposImpressao.GRAFICA);
  private ButtonConfiguracao configuracaoEtiquetaLaudo = new ButtonConfiguracao("Etiqueta de laudo", TiposImpressao.GRAFICA, TiposImpressao.TERMICA);
  private ButtonConfiguracao configuracaoNotificacao = new ButtonConfiguracao("Notificação", TiposImpressao.GRAFICA);
  private ButtonConfiguracao configuracaoTermoConsentimento = new ButtonConfiguracao("Termo de consentimento", TiposImpressao.GRAFICA);

  /**
   * Filled from fil_perguntas when a row is loaded and reset to empty by limparCampos.
   * concatenarPerguntasFilial declares its own local array with the same name and fetches the
   * questions itself, so it does not read this field.
   */
  private String perguntasFilial = "";

  /**
   * One dirty flag per document. contemAlterado sets it after a configure or copy action, and
   * salvar is the only reader. On an UPDATE, only the XML columns whose flag is true are written,
   * so a document that was not touched keeps its stored XML.
   */
  private boolean mapaAlterado = false;
  private boolean laudoAlterado = false;
  private boolean laudoWebAlterado = false;
  private boolean capaLaudoAlterada = false;
  private boolean comprovanteAlterado = false;
  private boolean carteiraAlterado = false;
  private boolean reciboAlterado = false;
  private boolean capaAlterado = false;
  private boolean anexoAlterado = false;
  private boolean orcamentoAlterado = false;
  private boolean etqTriAlterado = false;
  private boolean etqColAlterado = false;
  private boolean geralAlterado = false;
  private boolean atPacienteAlterado = false;
  private boolean atAcompanhaAlterado = false;
  private boolean etqApoioAlterado = false;
  private boolean etiquetaMaterialEnviadoAlterado = false;
  private boolean reciboMaterialEnviadoAlterado = false;
  private boolean identificacaoEstanteAlterado = false;
  private boolean identificacaoTuboAlterado = false;
  private boolean etiquetaLaminaAlterado = false;
  private boolean anexoCobrancaAlterado = false;
  private boolean propostaAlterado = false;
  private boolean recepcaoAmostraAlterado = false;
  private boolean etiquetaEstoqueAlterado = false;
  private boolean dadosBrutosAlterado = false;
  private boolean incertezaAlterada = false;
  /**
   * This flag belongs to the Pesquisa de fornecedor document and is paired with
   * lay_pesquisafornecedor in salvar. Its name has no Alterado suffix, but contemAlterado sets it
   * in the same way as the other flags.
   */
  private boolean pesquisaFornecedor = false;
  private boolean identificacaoColetaAlterada = false;
  private boolean etiquetaLaudoAlterada = false;
  private boolean notificacaoAlterado = false;
  private boolean termoConsentimentoAlterado = false;

  /**
   * Retorno da pesquisa de modelos
   */
  private String retornoParaPesquisa = null;

  /**
   * True when the default filial has getEnviarPDFWeb or isResultadoStandalone set.
   * getDadosConfigurados passes it on only when the Laudo Web button is being configured.
   */
  private boolean isGerarPDFWeb = false;
  /**
   * Supplies the field list for the Termo de consentimento editor. getCamposTermoConsentimento
   * calls getCampos with the exam count and footer column count that novoAlterarPressionado reads
   * from ParametrosGerais.
   */
  private final ImprimirTermoConsentimento imprimirTermoConsentimento = new ImprimirTermoConsentimento();

  /**
   * Construtor
   */
  public Layout() {
    // The filial lookup and jbInit share one try block. An exception while loading the filial is
    // shown through ErrorLogger and skips jbInit, so the screen is not built in that case.
    try {
      FilialBean filial = (FilialBean)new FilialDao().getBean(Variaveis.filialPadrao);
      isGerarPDFWeb = filial.getEnviarPDFWeb() || filial.isResultadoStandalone();
      jbInit();
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Layout");
    }
    // Runs outside the try block, so the uppercase setting from ParametrosGerais is applied even
    // when initialisation failed.
    Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
  }

  /**
   * The order of steps matters. painelCentral gets its GridBagLayout before montaTela adds cells,
   * and controlaCampos runs first so every control starts enabled or disabled for the current
   * status. The code-field loader is attached next, and finally this form is registered as the
   * listener of all 32 buttons.
   */
  public void jbInit() throws Exception {
    this.setLabelDescricao("Cadastro de modelos de cabeçalhos e rodapé para impressão no sistema");
    this.setLabelFormulario("Cadastro de modelos");
    this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_layout.jpg"));
    labelCodigo.setDisplayedMnemonic('D');
    labelCodigo.setLabelFor(txtCodigo);
    txtDescricao.setText("");
    labelDescricao.setLabelFor(txtDescricao);
    labelDescricao.setDisplayedMnemonic('R');

    painelCentral.setLayout(grid);
    controlaCampos();
    montaTela();

    // The row is loaded only through this listener. editar and pesquisar just place the code in
    // the field, and the data is read when focus leaves it.
    txtCodigo.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        // A blank code does nothing. A non-numeric one makes Long.parseLong in the WHERE clause
        // throw NumberFormatException, which is caught below and reported as an incorrect code.
        if (txtCodigo.getText().trim().length() > 0) {
          Statement st = Conexao.getStatement();
          ResultSet rs = null;
          try {
            // With no Statement from Conexao, the query is skipped and the form stays as it is,
            // with no message.
            if (st != null) {
              StringBuilder tmp = new StringBuilder();
              tmp.append(" select a.lay_descricao ");
              tmp.append("       ,a.lay_tipolaudo ");
              tmp.append("       ,a.lay_tipomapa ");
              tmp.append("       ,a.lay_tipocapa ");
              tmp.append("       ,a.lay_capa ");
              tmp.append("       ,a.lay_tipogeral ");
              tmp.append("       ,a.lay_geral ");
              tmp.append("       ,a.lay_tipoanexo ");
              tmp.append("       ,a.lay_anexo ");
              tmp.append("       ,a.lay_tipocomprovante ");
              tmp.append("       ,a.lay_tipocarteira ");
              tmp.append("       ,a.lay_tipoetqtri ");
              tmp.append("       ,a.lay_tipoetqcol ");
              tmp.append("       ,a.lay_etqtri ");
              tmp.append("       ,a.lay_etqcol ");
              tmp.append("       ,a.lay_tiporecibo ");
              tmp.append("       ,a.lay_tipoorcamento ");
              tmp.append("       ,a.lay_recibo ");
              tmp.append("       ,a.lay_orcamento ");
              tmp.append("       ,a.lay_cabec ");
              tmp.append("       ,a.lay_comprovante ");
              tmp.append("       ,a.lay_tipoatpaciente ");
              tmp.append("       ,a.lay_tipoatacompanha ");
              tmp.append("       ,a.lay_tipoetqapoio ");
              tmp.append("       ,a.lay_atpaciente ");
              tmp.append("       ,a.lay_atacompanha ");
              tmp.append("       ,a.lay_etqapoio ");
              tmp.append("       ,a.lay_carteira ");
              tmp.append("       ,a.lay_cabecmapa ");
              tmp.append("       ,b.fil_perguntas ");
              tmp.append("       ,a.lay_tipolaudoweb ");
              tmp.append("       ,a.lay_laudoweb ");
              tmp.append("       ,a.lay_etiquetacaixa ");
              tmp.append("       ,a.lay_tipoetiquetacaixa ");
              tmp.append("       ,a.lay_recibocaixa ");
              tmp.append("       ,a.lay_tiporecibocaixa ");
              tmp.append("       ,a.lay_tipoetiquetasoroteca ");
              tmp.append("       ,a.lay_etiquetasoroteca ");
              tmp.append("       ,a.lay_tipoetiquetatubosoroteca ");
              tmp.append("       ,a.lay_etiquetatubosoroteca ");
              tmp.append("       ,a.lay_tipoetiquetalamina ");
              tmp.append("       ,a.lay_etiquetalamina ");
              tmp.append("       ,a.lay_tipoanexocobranca ");
              tmp.append("       ,a.lay_anexocobranca ");
              tmp.append("       ,a.lay_tipoproposta ");
              tmp.append("       ,a.lay_proposta ");
              tmp.append("       ,a.lay_tiporecepcaoamostra ");
              tmp.append("       ,a.lay_recepcaoamostra ");
              tmp.append("       ,a.lay_tipoetiquetaestoque ");
              tmp.append("       ,a.lay_etiquetaestoque ");
              tmp.append("       ,a.lay_tipodadosbrutos ");
              tmp.append("       ,a.lay_dadosbrutos ");
              tmp.append("       ,a.lay_tipoincerteza ");
              tmp.append("       ,a.lay_incerteza ");
              tmp.append("\t\t\t ,a.lay_pesquisafornecedor");
              tmp.append("\t\t\t ,a.lay_tipopesquisafornecedor ");
              tmp.append("\t\t\t ,a.lay_tipoidentificacaocoleta ");
              tmp.append("       ,a.lay_identificacaocoleta ");
              tmp.append("       ,a.lay_capalaudo ");
              tmp.append("       ,a.lay_tipocapalaudo ");
              tmp.append("       ,a.lay_tipoetiquetalaudo ");
              tmp.append("       ,a.lay_etiquetalaudo ");
              tmp.append("       ,a.lay_notificacao ");
              tmp.append("       ,a.lay_tipotermoconsentimento ");
              tmp.append("       ,a.lay_termoconsentimento ");
              tmp.append("   from layout a ");
              // The left join keeps a layout row even when filiais_postocoleta has no entry for
              // its filial; fil_perguntas is then null. Rows are matched by both the default
              // filial and the code, so codes from other filiais are not found.
              tmp.append("   left join filiais_postocoleta b on a.fil_codigo = b.fil_codigo ");
              tmp.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
              tmp.append("    and a.lay_codigo = ").append(Long.parseLong(txtCodigo.getText().trim()));
              rs = Conexao.executeQuery(st, tmp.toString());
              // When a row is found, the form is filled and locked on that code. When no row is
              // found in status 3, the user is told and the form goes back to status 1. When no
              // row is found in any other status, nothing changes.
              if (rs != null && rs.next()) {
                perguntasFilial = rs.getString("fil_perguntas");
                txtDescricao.setText(rs.getString("lay_descricao"));
                // These buttons offer only GRAFICA (Laudo, Notificacao, CapaLaudo, Orcamento,
                // Geral, both atestados, LaudoWeb, ReciboMaterialEnviado, Proposta,
                // RecepcaoAmostra, DadosBrutos, Incerteza, PesquisaFornecedor,
                // IdentificacaoColeta, TermoConsentimento). They are set to GRAFICA whatever their
                // column holds, and the value read into tipo for them is not used.
                String tipo = rs.getString("lay_tipolaudo");
                configuracaoLaudo.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_notificacao");
                configuracaoNotificacao.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipocapalaudo");
                configuracaoCapaLaudo.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipomapa");
                // The stored letter is the reverse of getTipoImpressao. For buttons that allow
                // DIRETA, "D" gives DIRETA and anything else, including "C", gives GRAFICA. For
                // example, a Mapa saved as DIRETA is stored as "D" and reloads as DIRETA.
                configuracaoMapa.setTipoImpressaoSelecionado(tipo.equals("D") ? TiposImpressao.DIRETA : TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipocomprovante");
                // Comprovante is the only button with three types: "D" gives DIRETA, "T" gives
                // TERMICA, and any other letter gives GRAFICA. For example, a row with
                // lay_tipocomprovante "T" opens with thermal selected.
                configuracaoComprovante.setTipoImpressaoSelecionado((tipo.equals("D")
                                                                    ? TiposImpressao.DIRETA
                                                                    : tipo.equals("T")
                                                                    ? TiposImpressao.TERMICA
                                                                    : TiposImpressao.GRAFICA), false);
                tipo = rs.getString("lay_tipocarteira");
                // For GRAFICA/TERMICA buttons such as Carteira and the triage, collection and
                // support labels, only "T" selects TERMICA. "C" and any other letter select
                // GRAFICA.
                configuracaoCarteira.setTipoImpressaoSelecionado(tipo.equals("T") ? TiposImpressao.TERMICA : TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tiporecibo");
                configuracaoRecibo.setTipoImpressaoSelecionado(tipo.equals("D") ? TiposImpressao.DIRETA : TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipocapa");
                configuracaoCapa.setTipoImpressaoSelecionado(tipo.equals("D") ? TiposImpressao.DIRETA : TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipoanexo");
                configuracaoAnexoFaturamento.setTipoImpressaoSelecionado(tipo.equals("D")
                                                                         ? TiposImpressao.DIRETA
                                                                         : TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipoanexocobranca");
                configuracaoAnexoCobranca.setTipoImpressaoSelecionado(tipo.equals("D")
                                                                      ? TiposImpressao.DIRETA
                                                                      : TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipoorcamento");
                configuracaoOrcamento.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipoetqtri");
                configuracaoEtqTriagem.setTipoImpressaoSelecionado(tipo.equals("T") ? TiposImpressao.TERMICA : TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipoetqcol");
                configuracaoEtqColeta.setTipoImpressaoSelecionado(tipo.equals("T") ? TiposImpressao.TERMICA : TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipogeral");
                configuracaoGeral.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipoatpaciente");
                configuracaoAtestadoPaciente.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipoatacompanha");
                configuracaoAtestadoAcompanhante.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipoetqapoio");
                configuracaoEtqApoio.setTipoImpressaoSelecionado(tipo.equals("T") ? TiposImpressao.TERMICA : TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipolaudoweb");
                configuracaoLaudoWeb.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                // When DBUtil.campoNull reports the column as empty, "T" is used instead. A row
                // with no stored type therefore opens these label buttons as TERMICA rather than
                // GRAFICA.
                tipo = !DBUtil.campoNull(rs.getString("lay_tipoetiquetacaixa")) ? rs.getString("lay_tipoetiquetacaixa") : "T";
                configuracaoEtiquetaMaterialEnviado.setTipoImpressaoSelecionado(tipo.equals("T") ? TiposImpressao.TERMICA : TiposImpressao.GRAFICA, false);
                // The "C" fallback is computed, but the button is set to GRAFICA regardless,
                // because Recibo de material enviado offers only GRAFICA.
                tipo = !DBUtil.campoNull(rs.getString("lay_tiporecibocaixa")) ? rs.getString("lay_tiporecibocaixa") : "C";
                configuracaoReciboMaterialEnviado.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                tipo = !DBUtil.campoNull(rs.getString("lay_tipoetiquetasoroteca")) ? rs.getString("lay_tipoetiquetasoroteca") : "T";
                configuracaoIdentificacaoEstante.setTipoImpressaoSelecionado(tipo.equals("T") ? TiposImpressao.TERMICA : TiposImpressao.GRAFICA, false);
                tipo = !DBUtil.campoNull(rs.getString("lay_tipoetiquetatubosoroteca")) ? rs.getString("lay_tipoetiquetatubosoroteca") : "T";
                configuracaoIdentificacaoTubo.setTipoImpressaoSelecionado(tipo.equals("T") ? TiposImpressao.TERMICA : TiposImpressao.GRAFICA, false);
                tipo = !DBUtil.campoNull(rs.getString("lay_tipoetiquetalamina")) ? rs.getString("lay_tipoetiquetalamina") : "T";
                configuracaoEtiquetaLamina.setTipoImpressaoSelecionado(tipo.equals("T") ? TiposImpressao.TERMICA : TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipoproposta");
                configuracaoProposta.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tiporecepcaoamostra");
                configuracaoRecepcaoAmostra.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipoetiquetaestoque");
                // An explicit null check: a missing lay_tipoetiquetaestoque falls to GRAFICA,
                // unlike the campoNull-guarded labels above, which default to TERMICA.
                configuracaoEtiquetaEstoque.setTipoImpressaoSelecionado(tipo != null && tipo.equals("T") ? TiposImpressao.TERMICA : TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipodadosbrutos");
                configuracaoDadosBrutos.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipoincerteza");
                configuracaoIncerteza.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipopesquisafornecedor");
                configuracaoPesquisaFornecedor.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipoidentificacaocoleta");
                configuracaoIdentificacaoColeta.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);
                tipo = !DBUtil.campoNull(rs.getString("lay_tipoetiquetalaudo")) ? rs.getString("lay_tipoetiquetalaudo") : "T";
                configuracaoEtiquetaLaudo.setTipoImpressaoSelecionado(tipo.equals("T") ? TiposImpressao.TERMICA : TiposImpressao.GRAFICA, false);
                tipo = rs.getString("lay_tipotermoconsentimento");
                configuracaoTermoConsentimento.setTipoImpressaoSelecionado(TiposImpressao.GRAFICA, false);

                // XML strings are copied one for one into the buttons. Each column here is the
                // same one salvar writes and copiar reads for that button, so the three mappings
                // must stay aligned.
                configuracaoLaudo.setXmlConfiguracao(rs.getString("lay_cabec"));
                configuracaoCapaLaudo.setXmlConfiguracao(rs.getString("lay_capalaudo"));
                configuracaoNotificacao.setXmlConfiguracao(rs.getString("lay_notificacao"));
                configuracaoMapa.setXmlConfiguracao(rs.getString("lay_cabecmapa"));
                configuracaoComprovante.setXmlConfiguracao(rs.getString("lay_comprovante"));
                configuracaoCarteira.setXmlConfiguracao(rs.getString("lay_carteira"));
                configuracaoRecibo.setXmlConfiguracao(rs.getString("lay_recibo"));
                configuracaoCapa.setXmlConfiguracao(rs.getString("lay_capa"));
                configuracaoAnexoFaturamento.setXmlConfiguracao(rs.getString("lay_anexo"));
                configuracaoOrcamento.setXmlConfiguracao(rs.getString("lay_orcamento"));
                configuracaoEtqTriagem.setXmlConfiguracao(rs.getString("lay_etqtri"));
                configuracaoEtqColeta.setXmlConfiguracao(rs.getString("lay_etqcol"));
                configuracaoGeral.setXmlConfiguracao(rs.getString("lay_geral"));
                configuracaoAtestadoPaciente.setXmlConfiguracao(rs.getString("lay_atpaciente"));
                configuracaoAtestadoAcompanhante.setXmlConfiguracao(rs.getString("lay_atacompanha"));
                configuracaoEtqApoio.setXmlConfiguracao(rs.getString("lay_etqapoio"));
                configuracaoLaudoWeb.setXmlConfiguracao(rs.getString("lay_laudoweb"));
                configuracaoEtiquetaMaterialEnviado.setXmlConfiguracao(rs.getString("lay_etiquetacaixa"));
                configuracaoReciboMaterialEnviado.setXmlConfiguracao(rs.getString("lay_recibocaixa"));
                configuracaoIdentificacaoEstante.setXmlConfiguracao(rs.getString("lay_etiquetasoroteca"));
                configuracaoIdentificacaoTubo.setXmlConfiguracao(rs.getString("lay_etiquetatubosoroteca"));
                configuracaoEtiquetaLamina.setXmlConfiguracao(rs.getString("lay_etiquetalamina"));
                configuracaoAnexoCobranca.setXmlConfiguracao(rs.getString("lay_anexocobranca"));
                configuracaoProposta.setXmlConfiguracao(rs.getString("lay_proposta"));
                configuracaoRecepcaoAmostra.setXmlConfiguracao(rs.getString("lay_recepcaoamostra"));
                configuracaoEtiquetaEstoque.setXmlConfiguracao(rs.getString("lay_etiquetaestoque"));
                configuracaoDadosBrutos.setXmlConfiguracao(rs.getString("lay_dadosbrutos"));
                configuracaoIncerteza.setXmlConfiguracao(rs.getString("lay_incerteza"));
                configuracaoPesquisaFornecedor.setXmlConfiguracao(rs.getString("lay_pesquisafornecedor"));
                configuracaoIdentificacaoColeta.setXmlConfiguracao(rs.getString("lay_identificacaocoleta"));
                configuracaoEtiquetaLaudo.setXmlConfiguracao(rs.getString("lay_etiquetalaudo"));
                configuracaoTermoConsentimento.setXmlConfiguracao(rs.getString("lay_termoconsentimento"));
                // controlaCampos hides this button in every status. It becomes visible only after
                // a loaded row has both a non-empty type and non-empty XML for the consent term,
                // per Funcoes.textoVazio.
                if (!Funcoes.textoVazio(rs.getString("lay_tipotermoconsentimento")) && !Funcoes.textoVazio(rs.getString("lay_termoconsentimento")))
                  configuracaoTermoConsentimento.setVisible(true);

                // Finding a row while in status 2 switches the form to status 3, so salvar will
                // issue an UPDATE for the loaded code instead of an INSERT.
                if (getStatus() == 2) {
                  setStatus(3);
                }
                // Locking the code after a successful load keeps the key that salvar uses for the
                // UPDATE equal to the row whose data is on screen.
                txtCodigo.setEnabled(false);
              } else if (getStatus() == 3) {
                Funcoes.mensagem(Layout.this,
                                 "Código não localizado, edição não permitida",
                                 Funcoes.MENSAGEM_INFORMACAO);
                // Status 1 followed by controlaCampos disables the description and every document
                // button. The user must start again with novo or editar.
                setStatus(1);
                controlaCampos();
              }
            }
            // The Statement is closed only when no exception occurs. Both catch blocks below leave
            // it as it is.
            if (st != null) {
              st.close();
            }
          } catch (NumberFormatException nfex) {
            Funcoes.mensagem(Layout.this, "Campo código com valor incorreto", Funcoes.MENSAGEM_ERRO);
          } catch (SQLException sqlex) {
            ErrorLogger.mostraMensagem(Layout.this,
                                       sqlex.getMessage(),
                                       sqlex.getStackTrace(),
                                       "Layout");
          }
        }
      }
    });


    // Ações dos botões
    configuracaoLaudo.adicionarAcaoButtonConfigurarListener(this);
    // Registration routes each button's presses to novoAlterarPressionado and copiarPressionado.
    // Without it, a button would do nothing when clicked.
    configuracaoCapaLaudo.adicionarAcaoButtonConfigurarListener(this);
    configuracaoNotificacao.adicionarAcaoButtonConfigurarListener(this);
    configuracaoMapa.adicionarAcaoButtonConfigurarListener(this);
    configuracaoComprovante.adicionarAcaoButtonConfigurarListener(this);
    configuracaoCarteira.adicionarAcaoButtonConfigurarListener(this);
    configuracaoRecibo.adicionarAcaoButtonConfigurarListener(this);
    configuracaoOrcamento.adicionarAcaoButtonConfigurarListener(this);
    configuracaoEtqTriagem.adicionarAcaoButtonConfigurarListener(this);
    configuracaoEtqColeta.adicionarAcaoButtonConfigurarListener(this);
    configuracaoCapa.adicionarAcaoButtonConfigurarListener(this);
    configuracaoAnexoFaturamento.adicionarAcaoButtonConfigurarListener(this);
    configuracaoGeral.adicionarAcaoButtonConfigurarListener(this);
    configuracaoAtestadoPaciente.adicionarAcaoButtonConfigurarListener(this);
    configuracaoAtestadoAcompanhante.adicionarAcaoButtonConfigurarListener(this);
    configuracaoEtqApoio.adicionarAcaoButtonConfigurarListener(this);
    configuracaoLaudoWeb.adicionarAcaoButtonConfigurarListener(this);
    configuracaoEtiquetaMaterialEnviado.adicionarAcaoButtonConfigurarListener(this);
    configuracaoReciboMaterialEnviado.adicionarAcaoButtonConfigurarListener(this);
    configuracaoIdentificacaoEstante.adicionarAcaoButtonConfigurarListener(this);
    configuracaoIdentificacaoTubo.adicionarAcaoButtonConfigurarListener(this);
    configuracaoEtiquetaLamina.adicionarAcaoButtonConfigurarListener(this);
    configuracaoAnexoCobranca.adicionarAcaoButtonConfigurarListener(this);
    configuracaoProposta.adicionarAcaoButtonConfigurarListener(this);
    configuracaoRecepcaoAmostra.adicionarAcaoButtonConfigurarListener(this);
    configuracaoEtiquetaEstoque.adicionarAcaoButtonConfigurarListener(this);
    configuracaoDadosBrutos.adicionarAcaoButtonConfigurarListener(this);
    configuracaoIncerteza.adicionarAcaoButtonConfigurarListener(this);
    configuracaoPesquisaFornecedor.adicionarAcaoButtonConfigurarListener(this);
    configuracaoIdentificacaoColeta.adicionarAcaoButtonConfigurarListener(this);
    configuracaoEtiquetaLaudo.adicionarAcaoButtonConfigurarListener(this);
    configuracaoTermoConsentimento.adicionarAcaoButtonConfigurarListener(this);
  }

  /**
   * Copies one document's XML from another layout row of the same filial into the given button,
   * then marks that document as changed so an UPDATE will write it. The type selection is not
   * copied, only the XML.
   */
  private void copiar(ButtonConfiguracao buttonConfiguracao) {
    // Pesquisas.layout returns null when nothing is chosen. The code then stays "" and the method
    // ends without querying.
    Hashtable resultado = Pesquisas.layout(this.getTopLevelAncestor(), false);
    String codigo = "";
    if (resultado != null)
      codigo = resultado.get("lay_codigo").toString();

    if (codigo.trim().length() > 0) {
      Statement st = Conexao.getStatement();
      ResultSet rs = null;
      try {
        if (st != null) {

          // lay_cabec is the Laudo column and also the fallback for any button not matched below.
          // A newly added button must get its own branch here, or it would copy the Laudo XML.
          String campo = "lay_cabec";
          if (buttonConfiguracao == configuracaoMapa)
            campo = "lay_cabecmapa";
          else if (buttonConfiguracao == configuracaoCapaLaudo)
            campo = "lay_capalaudo";
          else if (buttonConfiguracao == configuracaoComprovante)
            campo = "lay_comprovante";
          else if (buttonConfiguracao == configuracaoCarteira)
            campo = "lay_carteira";
          else if (buttonConfiguracao == configuracaoRecibo)
            campo = "lay_recibo";
          else if (buttonConfiguracao == configuracaoOrcamento)
            campo = "lay_orcamento";
          else if (buttonConfiguracao == configuracaoEtqTriagem)
            campo = "lay_etqtri";
          else if (buttonConfiguracao == configuracaoEtqColeta)
            campo = "lay_etqcol";
          else if (buttonConfiguracao == configuracaoCapa)
            campo = "lay_capa";
          else if (buttonConfiguracao == configuracaoGeral)
            campo = "lay_geral";
          else if (buttonConfiguracao == configuracaoAnexoFaturamento)
            campo = "lay_anexo";
          else if (buttonConfiguracao == configuracaoAnexoCobranca)
            campo = "lay_anexocobranca";
          else if (buttonConfiguracao == configuracaoAtestadoPaciente)
            campo = "lay_atpaciente";
          else if (buttonConfiguracao == configuracaoAtestadoAcompanhante)
            campo = "lay_atacompanha";
          else if (buttonConfiguracao == configuracaoEtqApoio)
            campo = "lay_etqapoio";
          else if (buttonConfiguracao == configuracaoLaudoWeb)
            campo = "lay_laudoweb";
          else if (buttonConfiguracao == configuracaoEtiquetaMaterialEnviado)
            campo = "lay_etiquetacaixa";
          else if (buttonConfiguracao == configuracaoReciboMaterialEnviado)
            campo = "lay_recibocaixa";
          else if (buttonConfiguracao == configuracaoIdentificacaoEstante)
            campo = "lay_etiquetasoroteca";
          else if (buttonConfiguracao == configuracaoIdentificacaoTubo)
            campo = "lay_etiquetatubosoroteca";
          else if (buttonConfiguracao == configuracaoEtiquetaLamina)
            campo = "lay_etiquetalamina";
          else if (buttonConfiguracao == configuracaoProposta)
            campo = "lay_proposta";
          else if (buttonConfiguracao == configuracaoRecepcaoAmostra)
            campo = "lay_recepcaoamostra";
          else if (buttonConfiguracao == configuracaoEtiquetaEstoque)
            campo = "lay_etiquetaestoque";
          else if (buttonConfiguracao == configuracaoDadosBrutos)
            campo = "lay_dadosbrutos";
          else if (buttonConfiguracao == configuracaoIncerteza)
            campo = "lay_incerteza";
          else if (buttonConfiguracao == configuracaoPesquisaFornecedor)
            campo = "lay_pesquisafornecedor";
          else if (buttonConfiguracao == configuracaoIdentificacaoColeta)
            campo = "lay_identificacaocoleta";
          else if (buttonConfiguracao == configuracaoEtiquetaLaudo)
            campo = "lay_etiquetalaudo";
          else if (buttonConfiguracao == configuracaoNotificacao)
            campo = "lay_notificacao";
          else if (buttonConfiguracao == configuracaoTermoConsentimento)
            campo = "lay_termoconsentimento";

          // Reads just the one column for this document from the chosen row. For example, the Mapa
          // button with layout 7 selects lay_cabecmapa where lay_codigo=7 in the default filial.
          rs = Conexao.executeQuery(st, "select " + campo + " from layout where fil_codigo = " + Variaveis.filialPadrao + " and lay_codigo=" + codigo);
          if (rs != null && rs.next()) {
            // The XML is replaced only when the row exists. contemAlterado then flags the
            // document, so salvar includes this column even on an UPDATE.
            buttonConfiguracao.setXmlConfiguracao(rs.getString(campo));
            contemAlterado(buttonConfiguracao);
          } else if (getStatus() == 3) {
            Funcoes.mensagem(this, "Modelo não localizado", Funcoes.MENSAGEM_INFORMACAO);
          }
        }
        if (st != null) {
          st.close();
        }
      } catch (SQLException sqlex) {
        ErrorLogger.mostraMensagem(this,
                                   sqlex.getMessage(),
                                   sqlex.getStackTrace(),
                                   "Layout (372)");
      }
    }
  }

  /**
   * Monta a tela
   */
  private void montaTela() {

    // Column 0 holds the labels, column 1 holds the code field and the first column of document
    // buttons, and column 2 holds the second column of buttons. Rows 0 and 1 are code and
    // description, the buttons start at row 2, row 23 is a stretch filler and row 24 is the
    // print-type legend.
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;
    painelCentral.add(labelCodigo, constraints);

    constraints.gridx = 0;
    constraints.gridy = 1;
    painelCentral.add(labelDescricao, constraints);

    constraints.gridx = 1;
    constraints.gridy = 0;
    txtCodigo.setPreferredSize(new Dimension(70, 20));
    txtCodigo.setMinimumSize(new Dimension(70, 20));
    painelCentral.add(txtCodigo, constraints);

    // A 1-pixel top gap separates the stacked buttons. This inset stays in effect for every add
    // until it is reassigned.
    constraints.insets = new Insets(1, 0, 0, 0);

    constraints.gridx = 1;
    constraints.gridy = 2;
    painelCentral.add(configuracaoLaudo, constraints);

    constraints.gridx = 1;
    constraints.gridy = 3;
    painelCentral.add(configuracaoMapa, constraints);

    constraints.gridx = 1;
    constraints.gridy = 4;
    painelCentral.add(configuracaoComprovante, constraints);

    constraints.gridx = 1;
    constraints.gridy = 5;
    painelCentral.add(configuracaoCarteira, constraints);

    constraints.gridx = 1;
    constraints.gridy = 6;
    painelCentral.add(configuracaoRecibo, constraints);

    constraints.gridx = 1;
    constraints.gridy = 7;
    painelCentral.add(configuracaoCapa, constraints);

    constraints.gridx = 1;
    constraints.gridy = 8;
    painelCentral.add(configuracaoAnexoFaturamento, constraints);

    constraints.gridx = 1;
    constraints.gridy = 9;
    painelCentral.add(configuracaoOrcamento, constraints);

    constraints.gridx = 1;
    constraints.gridy = 10;
    painelCentral.add(configuracaoEtqTriagem, constraints);

    constraints.gridx = 1;
    constraints.gridy = 11;
    painelCentral.add(configuracaoEtqColeta, constraints);

    // gridx is still 1 from the previous add, so only the row changes from here on.
    constraints.gridy = 12;
    painelCentral.add(configuracaoGeral, constraints);

    constraints.gridy = 13;
    painelCentral.add(configuracaoEtiquetaEstoque, constraints);

    constraints.gridy = 14;
    painelCentral.add(configuracaoDadosBrutos, constraints);

    // Filiais of type "A" get the Incerteza button at row 15, which pushes Etiqueta de laudo to
    // row 16. Other filiais place Etiqueta de laudo at row 15.
    if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
      constraints.gridy = 15;
      painelCentral.add(configuracaoIncerteza, constraints);

      constraints.gridy = 16;
      painelCentral.add(configuracaoEtiquetaLaudo, constraints);
    } else {
      constraints.gridy = 15;
      painelCentral.add(configuracaoEtiquetaLaudo, constraints);
    }
    // Increments whatever row the branch above left. The consent-term button therefore lands at
    // row 17 for type "A" and at row 16 otherwise.
    constraints.gridy++;
    painelCentral.add(configuracaoTermoConsentimento, constraints);

    // The second column is offset 15 pixels to the left of its buttons and starts again at row 2,
    // alongside the first column.
    constraints.insets = new Insets(1, 15, 0, 0);
    constraints.gridx = 2;
    constraints.gridy = 2;
    painelCentral.add(configuracaoAtestadoPaciente, constraints);

    constraints.gridy = 3;
    painelCentral.add(configuracaoAtestadoAcompanhante, constraints);

    constraints.gridy = 4;
    painelCentral.add(configuracaoEtqApoio, constraints);

    constraints.gridy = 5;
    painelCentral.add(configuracaoLaudoWeb, constraints);

    constraints.gridy = 6;
    painelCentral.add(configuracaoEtiquetaMaterialEnviado, constraints);

    constraints.gridy = 7;
    painelCentral.add(configuracaoReciboMaterialEnviado, constraints);

    constraints.gridy = 8;
    painelCentral.add(configuracaoIdentificacaoEstante, constraints);

    constraints.gridy = 9;
    painelCentral.add(configuracaoIdentificacaoTubo, constraints);

    constraints.gridy = 10;
    painelCentral.add(configuracaoEtiquetaLamina, constraints);

    constraints.gridy = 11;
    painelCentral.add(configuracaoAnexoCobranca, constraints);

    constraints.gridy = 12;
    painelCentral.add(configuracaoProposta, constraints);

    // Type "A" filiais get Recepção de amostras at row 13, which moves Pesquisa de fornecedor to
    // row 14. Otherwise Pesquisa de fornecedor takes row 13.
    if (Variaveis.tipoFilialPadrao.equals("A")) {
      constraints.gridy = 13;
      painelCentral.add(configuracaoRecepcaoAmostra, constraints);

      constraints.gridy = 14;
    } else {
      constraints.gridy = 13;
    }
    painelCentral.add(configuracaoPesquisaFornecedor, constraints);

    // Type "A" adds Identificação de coleta at row 15 and Capa de Laudo at row 16. Otherwise Capa
    // de Laudo sits at row 14, so Notificação after the increment below is at row 17 or row 15.
    if (Variaveis.tipoFilialPadrao.equals("A")) {
      constraints.gridy = 15;
      painelCentral.add(configuracaoIdentificacaoColeta, constraints);
      
      constraints.gridy = 16;
      painelCentral.add(configuracaoCapaLaudo, constraints);
    } else {
      constraints.gridy = 14;
      painelCentral.add(configuracaoCapaLaudo, constraints);
    }
    constraints.gridy++;
    painelCentral.add(configuracaoNotificacao, constraints);

    // The insets are cleared so that the description, the filler and the legend are not shifted by
    // the button gaps.
    constraints.insets = new Insets(0, 0, 0, 0);

    // The description spans columns 1 and 2 and is the only cell with horizontal weight in these
    // rows, so it takes the extra width of the form.
    constraints.gridx = 1;
    constraints.gridy = 1;
    constraints.gridwidth = 2;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(txtDescricao, constraints);

    // An empty panel at row 23 spanning all three columns, with weighty 1. It absorbs the vertical
    // slack so the fields stay at the top. Row 23 lies below the highest button row (17), so it
    // never overlaps a button.
    constraints.gridx = 0;
    constraints.gridy = 23;
    constraints.gridwidth = 3;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.BOTH;
    painelCentral.add(new JPanel(), constraints);

    // The legend panel has its own GridBagLayout and sits at row 24 under the filler. weighty is
    // reset to 0 so that only the filler stretches.
    JPanel legenda = new JPanel(new GridBagLayout());
    constraints.gridx = 0;
    constraints.gridy = 24;
    constraints.gridwidth = 3;
    constraints.weighty = 0.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    painelCentral.add(legenda, constraints);

    // A fresh constraints object is used for the legend, so gridwidth 3, fill and the weights left
    // over from the main panel do not leak into the legend cells. It replaces the field, which is
    // not used again afterwards.
    constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.NONE;
    constraints.gridx = 0;
    constraints.insets = new Insets(1, 1, 1, 1);
    // Each legend label shows the icon from TiposImpressao.getImagem, so the user can match the
    // icons shown on the document buttons to their print type.
    legenda.add(new JLabel("Impressão gráfica", TiposImpressao.GRAFICA.getImagem(), SwingConstants.LEFT), constraints);
    constraints.gridx++;
    constraints.insets = new Insets(1, 20, 1, 1);
    legenda.add(new JLabel("Impressão direta", TiposImpressao.DIRETA.getImagem(), SwingConstants.LEFT), constraints);
    constraints.gridx++;
    legenda.add(new JLabel("Impressão térmica", TiposImpressao.TERMICA.getImagem(), SwingConstants.LEFT), constraints);
    constraints.gridx++;
    // A trailing empty label with weightx 1 takes the remaining width and keeps the three legend
    // entries packed on the left.
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    legenda.add(new JLabel(), constraints);
  }

  /**
   * Método que converte o tipo de impressão gravado no banco
   * @param tipo Tipo gravado ("C", "T" ou "D")
   * @return 1 para gráfica, 2 para térmica, 0 para direta
   */
  private int checkTipoImpressao(String tipo) {
    // Maps a stored letter to a number: null or "C" gives 1, "T" gives 2, and any other value,
    // such as "D", gives 0. For example, checkTipoImpressao("T") returns 2.
    return (tipo == null
            || tipo.equals("C")) ? 1
        : tipo.equals("T") ? 2 :
            0;
  }

  /**
   * Método que define os acessos
   */
  public void defineAcessos() {
    // The access module comes from getModuloAcesso, and the insert, edit and delete permissions
    // are separate module codes parsed from fixed digit strings.
    setModuloAcesso(getModuloAcesso());
    setModuloInsere(Long.parseLong("0101901001"));
    setModuloEdita(Long.parseLong("0101901002"));
    setModuloApaga(Long.parseLong("0101901003"));
  }

  /**
   * Método que pesquisa o modelo desejado para ser editado ou excluido
   * @return true se um modelo foi selecionado
   */
  private boolean pesquisar() {
    // Shows the layout search dialog. On a selection, only the code text is filled in; the row
    // itself is read later, when focus leaves the code field.
    Hashtable resultado = Pesquisas.layout(this.getTopLevelAncestor(), false);
    boolean retorno = resultado != null;
    if (retorno) {
      txtCodigo.setText(resultado.get("lay_codigo").toString());
    }
    // Focus is requested even when the search was cancelled, so the cursor returns to the code
    // field either way.
    txtCodigo.requestFocus();
    return retorno;
  }

  /**
   * Método que cancela a inserção ou edição do modelo
   */
  public void cancelar() {
    // YES_OPTION from the confirmation dialog is the confirm answer; any other answer leaves
    // the form as it is.
    if (Funcoes.mensagem(this,
                         "As informações adicionadas serão perdidas.",
                         Funcoes.MENSAGEM_PERGUNTA) ==
        JOptionPane.YES_OPTION) {
      // Clears all fields before returning to status 1. controlaCampos then disables the inputs,
      // so nothing typed remains editable.
      limparCampos();
      setStatus(1);
      controlaCampos();
    }
  }

  /**
   * Método que cria a opção editar de um modelo
   */
  public void editar() {
    // Fields are cleared before the search so that data from a previous record cannot mix with the
    // row about to be loaded. The form enters status 3 only when a row was picked, which enables
    // the code field and triggers its focus-lost loader.
    limparCampos();
    if (pesquisar()) {
      setStatus(3);
      controlaCampos();
      txtCodigo.grabFocus();
    }
  }

  /**
   * Método que cria a opção excluir de um modelo existente
   */
  public void excluir() {
    // Deletes the row chosen in the search after a yes confirmation. limparCampos runs at the
    // start and at the end, so the form ends empty whether the user confirmed, refused or
    // cancelled the search.
    limparCampos();
    if (pesquisar()) {
      if (Funcoes.mensagem(this,
                           "Deseja excluir o registro selecionado?",
                           Funcoes.MENSAGEM_PERGUNTA) ==
          JOptionPane.YES_OPTION) {
        // The status drops to 1 before the delete runs, so the form is in its idle state whether
        // or not the delete succeeds.
        setStatus(1);
        controlaCampos();
        try {
          Statement statement = Conexao.getStatement();
          if (statement != null) {
            // DELETE, with filial and code as the only columns. gravaAutoCopia also receives the
            // layout copy parameter from ParametrosGerais.
            SalvaDados salvar = new SalvaDados("layout", SalvaDados.DELETE);
            // The code comes straight from the search result placed in txtCodigo. The row is
            // identified by the default filial plus that code.
            salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
            salvar.adicionaCampo("lay_codigo", 2, false, true, txtCodigo.getText());
            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaLayout());
            // Conexao.arquivaSQL runs only after gravaAutoCopia returns. On any exception,
            // Conexao.anulaSQL runs instead and the error is shown. An exception thrown by those
            // two calls is swallowed.
            Conexao.arquivaSQL();
          }
        } catch (Exception ex) {
          try {
            Conexao.anulaSQL();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Layout");
          } catch (Exception e) {
          }
        }
      }
    }
    // Runs on every path, so the code placed in the field by pesquisar does not stay visible after
    // the delete or after a refusal.
    limparCampos();
  }

  /**
   * Método que fecha o formulário, pedindo confirmação quando houver inserção ou edição em andamento
   */
  public void fechar() {
    // Closes without asking only in status 1; in any other status a confirmation answered with
    // YES_OPTION is required.
    if (this.getStatus() == 1 ||
        Funcoes.mensagem(this,
                         "Deseja excluir o registro selecionado?",
                         Funcoes.MENSAGEM_PERGUNTA) ==
        JOptionPane.YES_OPTION)
      this.setVisible(false);
  }

  /**
   * Nenhum modelo será inserido sem antes deixar o campo de descrição preenchido
   * com no mímino um carácter. Em status de inserção os campos relacionados
   * ao modelo de impresão serão ativados, para que posteriormente possamos criar
   * um modelo.
   */
  public void novo() {
    // Status 2 marks an insertion. The code field stays disabled because salvar takes the new code
    // from the layout sequence, and only the description and the document buttons are enabled.
    limparCampos();
    setStatus(2);
    controlaCampos();
    txtDescricao.grabFocus();
  }

  private String getTipoImpressao(TiposImpressao tipoSelecionado) {
    // Letter stored in the lay_tipo* columns: GRAFICA gives "C", TERMICA gives "T", and DIRETA or
    // null gives "D". For example, a Carteira set to TERMICA is saved as "T", and the loader turns
    // "T" back into TERMICA.
    return tipoSelecionado == null || tipoSelecionado == TiposImpressao.DIRETA ? "D" : tipoSelecionado == TiposImpressao.GRAFICA ? "C" : "T";
  }

  /**
   * Método que salva o modelo inserido ou editado
   */
  public void salvar() {
    // validaCampos must pass first. In status 2 the new code comes from DBUtil.getSequencia. Every
    // type column is written, but XML columns are written either on an insert or, on an update,
    // only where the document's dirty flag is set. Whatever the outcome, the form is cleared and
    // returned to status 1.
    if (validaCampos()) {
      Statement statement = Conexao.getStatement();
      if (statement != null) {
        try {
          String codigo = txtCodigo.getText();
          // In status 3 the key is the code already loaded into the field. In status 2 any typed
          // value is replaced by the next value of the layout sequence.
          if (getStatus() == 2) {
            codigo = DBUtil.getSequencia(statement, "layout", true);
          }
          // The status decides the statement: status 2 gives an INSERT, and any other status
          // reaching here, in practice 3, gives an UPDATE.
          SalvaDados salvar = new SalvaDados("layout", getStatus() == 2 ? SalvaDados.INSERT : SalvaDados.UPDATE);
          // Automatic quoting of strings is turned off, so every text value is escaped here,
          // through getTextDBEscape or StringUtil.textoDBEscape, before it is handed to
          // SalvaDados.
          salvar.setAdicionarAspasSimplesString(false);
          // The filial and code columns are added with different flag arguments from the data
          // columns that follow. They are the same pair the delete in excluir uses.
          salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
          salvar.adicionaCampo("lay_codigo", 2, false, true, codigo);
          salvar.adicionaCampo("lay_descricao", 0, true, false, txtDescricao.getTextDBEscape());
          // Every document's type letter is written on both insert and update, whether or not the
          // user changed it. A form whose loader forced a button to GRAFICA will save "C" for that
          // document.
          salvar.adicionaCampo("lay_tipolaudo", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoLaudo.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipomapa", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoMapa.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipocomprovante", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoComprovante.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipocarteira", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoCarteira.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoetqtri", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoEtqTriagem.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoetqcol", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoEtqColeta.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tiporecibo", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoRecibo.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoorcamento", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoOrcamento.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipocapa", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoCapa.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoatpaciente", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoAtestadoPaciente.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoatacompanha", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoAtestadoAcompanhante.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoetqapoio", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoEtqApoio.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoanexo", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoAnexoFaturamento.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipogeral", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoGeral.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipolaudoweb", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoLaudoWeb.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoetiquetacaixa", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoEtiquetaMaterialEnviado.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tiporecibocaixa", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoReciboMaterialEnviado.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoetiquetasoroteca", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoIdentificacaoEstante.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoetiquetatubosoroteca", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoIdentificacaoTubo.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoetiquetalamina", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoEtiquetaLamina.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoanexocobranca", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoAnexoCobranca.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoproposta", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoProposta.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tiporecepcaoamostra", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoRecepcaoAmostra.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoetiquetaestoque", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoEtiquetaEstoque.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipodadosbrutos", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoDadosBrutos.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoincerteza", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoIncerteza.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipopesquisafornecedor", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoPesquisaFornecedor.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoidentificacaocoleta", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoIdentificacaoColeta.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipocapalaudo", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoCapaLaudo.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipoetiquetalaudo", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoEtiquetaLaudo.getTipoImpressaoSelecionado())));
          salvar.adicionaCampo("lay_tipotermoconsentimento", 0, true, false, StringUtil.textoDBEscape(getTipoImpressao(configuracaoTermoConsentimento.getTipoImpressaoSelecionado())));

          // Pattern repeated for all 32 XML columns: include the column when inserting, or when
          // the document's flag is true. For example, editing code 7 and only configuring Laudo
          // updates lay_descricao, all type columns and lay_cabec, and leaves the other XML
          // columns as stored.
          if (getStatus() == 2 || laudoAlterado)
            salvar.adicionaCampo("lay_cabec", 0, true, false, StringUtil.textoDBEscape(configuracaoLaudo.getXmlConfiguracao()));
          if (getStatus() == 2 || comprovanteAlterado)
            salvar.adicionaCampo("lay_comprovante", 0, true, false, StringUtil.textoDBEscape(configuracaoComprovante.getXmlConfiguracao()));
          if (getStatus() == 2 || carteiraAlterado)
            salvar.adicionaCampo("lay_carteira", 0, true, false, StringUtil.textoDBEscape(configuracaoCarteira.getXmlConfiguracao()));
          if (getStatus() == 2 || reciboAlterado)
            salvar.adicionaCampo("lay_recibo", 0, true, false, StringUtil.textoDBEscape(configuracaoRecibo.getXmlConfiguracao()));
          if (getStatus() == 2 || orcamentoAlterado)
            salvar.adicionaCampo("lay_orcamento", 0, true, false, StringUtil.textoDBEscape(configuracaoOrcamento.getXmlConfiguracao()));
          if (getStatus() == 2 || capaAlterado)
            salvar.adicionaCampo("lay_capa", 0, true, false, StringUtil.textoDBEscape(configuracaoCapa.getXmlConfiguracao()));
          if (getStatus() == 2 || etqTriAlterado)
            salvar.adicionaCampo("lay_etqtri", 0, true, false, StringUtil.textoDBEscape(configuracaoEtqTriagem.getXmlConfiguracao()));
          if (getStatus() == 2 || etqColAlterado)
            salvar.adicionaCampo("lay_etqcol", 0, true, false, StringUtil.textoDBEscape(configuracaoEtqColeta.getXmlConfiguracao()));
          if (getStatus() == 2 || mapaAlterado)
            salvar.adicionaCampo("lay_cabecmapa", 0, true, false, StringUtil.textoDBEscape(configuracaoMapa.getXmlConfiguracao()));
          if (getStatus() == 2 || geralAlterado)
            salvar.adicionaCampo("lay_geral", 0, true, false, StringUtil.textoDBEscape(configuracaoGeral.getXmlConfiguracao()));
          if (getStatus() == 2 || anexoAlterado)
            salvar.adicionaCampo("lay_anexo", 0, true, false, StringUtil.textoDBEscape(configuracaoAnexoFaturamento.getXmlConfiguracao()));
          if (getStatus() == 2 || atPacienteAlterado)
            salvar.adicionaCampo("lay_atpaciente", 0, true, false, StringUtil.textoDBEscape(configuracaoAtestadoPaciente.getXmlConfiguracao()));
          if (getStatus() == 2 || atAcompanhaAlterado)
            salvar.adicionaCampo("lay_atacompanha", 0, true, false, StringUtil.textoDBEscape(configuracaoAtestadoAcompanhante.getXmlConfiguracao()));
          if (getStatus() == 2 || etqApoioAlterado)
            salvar.adicionaCampo("lay_etqapoio", 0, true, false, StringUtil.textoDBEscape(configuracaoEtqApoio.getXmlConfiguracao()));
          if (getStatus() == 2 || laudoWebAlterado)
            salvar.adicionaCampo("lay_laudoweb", 0, true, false, StringUtil.textoDBEscape(configuracaoLaudoWeb.getXmlConfiguracao()));
          if (getStatus() == 2 || etiquetaMaterialEnviadoAlterado)
            salvar.adicionaCampo("lay_etiquetacaixa", 0, true, false, StringUtil.textoDBEscape(configuracaoEtiquetaMaterialEnviado.getXmlConfiguracao()));
          if (getStatus() == 2 || reciboMaterialEnviadoAlterado)
            salvar.adicionaCampo("lay_recibocaixa", 0, true, false, StringUtil.textoDBEscape(configuracaoReciboMaterialEnviado.getXmlConfiguracao()));
          if (getStatus() == 2 || identificacaoEstanteAlterado)
            salvar.adicionaCampo("lay_etiquetasoroteca", 0, true, false, StringUtil.textoDBEscape(configuracaoIdentificacaoEstante.getXmlConfiguracao()));
          if (getStatus() == 2 || identificacaoTuboAlterado)
            salvar.adicionaCampo("lay_etiquetatubosoroteca", 0, true, false, StringUtil.textoDBEscape(configuracaoIdentificacaoTubo.getXmlConfiguracao()));
          if (getStatus() == 2 || etiquetaLaminaAlterado)
            salvar.adicionaCampo("lay_etiquetalamina", 0, true, false, StringUtil.textoDBEscape(configuracaoEtiquetaLamina.getXmlConfiguracao()));
          if (getStatus() == 2 || anexoCobrancaAlterado)
            salvar.adicionaCampo("lay_anexocobranca", 0, true, false, StringUtil.textoDBEscape(configuracaoAnexoCobranca.getXmlConfiguracao()));
          if (getStatus() == 2 || propostaAlterado)
            salvar.adicionaCampo("lay_proposta", 0, true, false, StringUtil.textoDBEscape(configuracaoProposta.getXmlConfiguracao()));
          if (getStatus() == 2 || recepcaoAmostraAlterado)
            salvar.adicionaCampo("lay_recepcaoamostra", 0, true, false, StringUtil.textoDBEscape(configuracaoRecepcaoAmostra.getXmlConfiguracao()));
          if (getStatus() == 2 || etiquetaEstoqueAlterado)
            salvar.adicionaCampo("lay_etiquetaestoque", 0, true, false, StringUtil.textoDBEscape(configuracaoEtiquetaEstoque.getXmlConfiguracao()));
          if (getStatus() == 2 || dadosBrutosAlterado)
            salvar.adicionaCampo("lay_dadosbrutos", 0, true, false, StringUtil.textoDBEscape(configuracaoDadosBrutos.getXmlConfiguracao()));
          if (getStatus() == 2 || incertezaAlterada)
            salvar.adicionaCampo("lay_incerteza", 0, true, false, StringUtil.textoDBEscape(configuracaoIncerteza.getXmlConfiguracao()));
          if (getStatus() == 2 || pesquisaFornecedor)
            salvar.adicionaCampo("lay_pesquisafornecedor", 0, true, false, StringUtil.textoDBEscape(configuracaoPesquisaFornecedor.getXmlConfiguracao()));
          if (getStatus() == 2 || identificacaoColetaAlterada)
            salvar.adicionaCampo("lay_identificacaocoleta", 0, true, false, StringUtil.textoDBEscape(configuracaoIdentificacaoColeta.getXmlConfiguracao()));
          if (getStatus() == 2 || capaLaudoAlterada)
            salvar.adicionaCampo("lay_capalaudo", 0, true, false, StringUtil.textoDBEscape(configuracaoCapaLaudo.getXmlConfiguracao()));
          if (getStatus() == 2 || etiquetaLaudoAlterada)
            salvar.adicionaCampo("lay_etiquetalaudo", 0, true, false, StringUtil.textoDBEscape(configuracaoEtiquetaLaudo.getXmlConfiguracao()));
          if (getStatus() == 2 || notificacaoAlterado)
            salvar.adicionaCampo("lay_notificacao", 0, true, false, StringUtil.textoDBEscape(configuracaoNotificacao.getXmlConfiguracao()));
          if (getStatus() == 2 || termoConsentimentoAlterado)
            salvar.adicionaCampo("lay_termoconsentimento", 0, true, false, StringUtil.textoDBEscape(configuracaoTermoConsentimento.getXmlConfiguracao()));

          // Writes the statement through DBUtil.gravaAutoCopia with the layout copy parameter. The
          // code is parsed as an int for that call, so a non-numeric code throws here and takes
          // the anulaSQL path.
          DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaLayout(), "layout", Integer.parseInt(codigo));
          // Set only after a successful write, so getRetornoParaPesquisa returns the code of the
          // last saved row, or null if nothing has been saved yet.
          retornoParaPesquisa = codigo;
          Conexao.arquivaSQL();
        } catch (Exception ex) {
          // The anulaSQL call is wrapped in its own try block so that a failure there cannot hide
          // the original exception, which is shown next.
          try {
            Conexao.anulaSQL();
          } catch (Exception e) {
          }
          ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Layout (949)");
        }

        // Runs after success and after failure alike. A failed save therefore also discards what
        // was typed.
        limparCampos();
        setStatus(1);
        controlaCampos();
      }
    }
  }

  /**
   * Controla os campos e seus estilos
   */
  private void controlaCampos() {
    // Status 3 is the only state where the code can be typed; status 2 and status 3 enable the
    // description and the document buttons, and status 1 leaves everything disabled.
    txtCodigo.setEnabled(getStatus() == 3);
    txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);

    configuracaoLaudo.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoMapa.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoComprovante.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoCarteira.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoRecibo.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoOrcamento.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoEtqTriagem.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoEtqColeta.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoCapa.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoAnexoFaturamento.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoGeral.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoAtestadoPaciente.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoAtestadoAcompanhante.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoEtqApoio.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoLaudoWeb.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoEtiquetaMaterialEnviado.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoReciboMaterialEnviado.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoIdentificacaoEstante.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoIdentificacaoTubo.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoEtiquetaLamina.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoAnexoCobranca.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoProposta.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoRecepcaoAmostra.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoEtiquetaEstoque.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoDadosBrutos.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoIncerteza.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoPesquisaFornecedor.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoIdentificacaoColeta.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoCapaLaudo.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoEtiquetaLaudo.setEnabled(getStatus() == 3 || getStatus() == 2);
    configuracaoNotificacao.setEnabled(getStatus() == 3 || getStatus() == 2);

    // The consent-term button is hidden on every status change. Only the row loader makes it
    // visible again, for rows that already store both its type and its XML.
    configuracaoTermoConsentimento.setVisible(false);
    configuracaoTermoConsentimento.setEnabled(getStatus() == 3 || getStatus() == 2);
  }

  /**
   * Método que limpa os campos
   */
  private void limparCampos() {
    // Clears the code, the description and each button's state through limpar, and empties
    // perguntasFilial. The dirty flags are not touched here.
    txtCodigo.setText("");
    txtDescricao.setText("");
    configuracaoLaudo.limpar();
    configuracaoMapa.limpar();
    configuracaoComprovante.limpar();
    configuracaoCarteira.limpar();
    configuracaoRecibo.limpar();
    configuracaoCapa.limpar();
    configuracaoAnexoFaturamento.limpar();
    configuracaoOrcamento.limpar();
    configuracaoEtqTriagem.limpar();
    configuracaoEtqColeta.limpar();
    configuracaoGeral.limpar();
    configuracaoAtestadoPaciente.limpar();
    configuracaoAtestadoAcompanhante.limpar();
    configuracaoEtqApoio.limpar();
    configuracaoLaudoWeb.limpar();
    configuracaoEtiquetaMaterialEnviado.limpar();
    configuracaoReciboMaterialEnviado.limpar();
    configuracaoIdentificacaoEstante.limpar();
    configuracaoIdentificacaoTubo.limpar();
    configuracaoEtiquetaLamina.limpar();
    configuracaoAnexoCobranca.limpar();
    configuracaoProposta.limpar();
    configuracaoRecepcaoAmostra.limpar();
    configuracaoEtiquetaEstoque.limpar();
    configuracaoDadosBrutos.limpar();
    configuracaoIncerteza.limpar();
    configuracaoPesquisaFornecedor.limpar();
    configuracaoIdentificacaoColeta.limpar();
    configuracaoCapaLaudo.limpar();
    configuracaoEtiquetaLaudo.limpar();
    configuracaoNotificacao.limpar();
    configuracaoTermoConsentimento.limpar();
    perguntasFilial = "";
  }

  /**
   * Método que valida o preenchimento dos campos código e descrição
   * @return false caso algum campo esteja incorreto
   */
  public boolean validaCampos() {
    // The code is checked only in status 3, because an insert takes its code from the sequence.
    // For example, "abc" while editing fails the Funcoes.isNumeric check and selects the text for
    // correction.
    if (getStatus() == 3) {
      if (txtCodigo.getText().trim().length() == 0) {
        Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
        txtCodigo.grabFocus();
        return false;
      } else if (txtCodigo.getText().trim().length() > 0 && !Funcoes.isNumeric(txtCodigo.getText())) {
        Funcoes.mensagem(this, "Campo código com valor incorreto", Funcoes.MENSAGEM_ERRO);
        txtCodigo.selectAll();
        txtCodigo.grabFocus();
        return false;
      }
    }
    // The description is required in both insert and edit; a value made only of spaces counts as
    // empty because of trim.
    if (txtDescricao.getText().trim().length() == 0) {
      Funcoes.mensagem(this,
                       "Campo descrição não informado",
                       Funcoes.MENSAGEM_ERRO);
      txtDescricao.selectAll();
      txtDescricao.grabFocus();
      return false;
    }
    return true;
  }

  /**
   * Método que coleta o código do módulo de acesso
   * @return código do modulo de acessos
   */
  public static long getModuloAcesso() {
    // The access module code that defineAcessos passes to setModuloAcesso; the insert, edit and
    // delete codes in defineAcessos share its leading digits.
    return Long.parseLong("0101901000");
  }

  /**
   * Opens the editor that fits the button's selected print type and returns the new XML, or the
   * unchanged XML when the dialog is not confirmed or no editor applies. The window title uses the
   * button caption in lower case, and the document is flagged as changed at the end in every case.
   */
  private String configurar(ButtonConfiguracao buttonConfiguracao, int qtdeExamesCC, int colunasRodapeComprovante) {
    TiposImpressao tipoImpressao = buttonConfiguracao.getTipoImpressaoSelecionado();
    String xml = buttonConfiguracao.getXmlConfiguracao();
    String titulo = "";

    if (!Funcoes.textoVazio(buttonConfiguracao.getText()))
      titulo = buttonConfiguracao.getText().toLowerCase();

    // Starting from the current XML means any branch that does not open an editor, or any editor
    // whose ok() is false, hands back exactly what the button held.
    String retorno = xml;

    if (tipoImpressao == TiposImpressao.GRAFICA) {
      // Laudo, Laudo Web, Dados brutos, Incerteza, Capa de Laudo, Mapa, Geral, both atestados,
      // Pesquisa de fornecedor and Notificação go to DialogoConfigurador. The other 21 buttons use
      // Editor.
      if (isDialogConfigurador(buttonConfiguracao)) {

        // Computed for every button routed to DialogoConfigurador, but getDadosConfigurados uses
        // it only in the Mapa branch.
        String[] arrayCamposMapa = concatenarPerguntasFilial(Impressao.CAMPOS_MAPA);
        retorno = getDadosConfigurados(retorno, buttonConfiguracao, titulo, arrayCamposMapa);
      } else {
        Editor relatorio = new Editor(Laboratorio.getInstancia(), "Configurando " + titulo, true);
        // getCamposBanco has a list for each of the 21 buttons that reach this point; it returns
        // null only for buttons sent to DialogoConfigurador. When it is null, setCamposDoBanco is
        // not called.
        String[] campos = getCamposBanco(buttonConfiguracao, qtdeExamesCC, colunasRodapeComprovante);
        if (campos != null) {
          relatorio.setCamposDoBanco(campos);
        }
        // The QR code option of Editor is enabled only for the Comprovante and the Termo de
        // consentimento.
        if (isComprovante(buttonConfiguracao) || isTermoConsentimento(buttonConfiguracao)) {
          relatorio.setHabilitarQRCode();
        }
        relatorio.setAtributos(xml);
        relatorio.setVisible(true);
        // Only a confirmed dialog replaces the result. Closing it any other way keeps the XML
        // passed in through setAtributos.
        if (relatorio.ok())
          retorno = relatorio.getAtributos();
        relatorio = null;
      }
    } else if (tipoImpressao == TiposImpressao.DIRETA) {
      // Mapa has its own header/footer editor fed with the mapa fields and the filial questions.
      // The other DIRETA buttons share EditorRelatorio below.
      if (buttonConfiguracao == configuracaoMapa) {
        EditorMapa editorMapa = new EditorMapa(Laboratorio.getInstancia(), "Configurando mapa", true, EditorMapa.CABECALHO_RODAPE);
        String[] arrayCamposMapa = concatenarPerguntasFilial(Impressao.CAMPOS_MAPA);
        editorMapa.setCampoDoBanco(arrayCamposMapa);
        editorMapa.setCabecalhoRodape(xml);
        editorMapa.setVisible(true);
        if (editorMapa.ok())
          retorno = editorMapa.getCabecalhoRodape();
        editorMapa = null;
      } else if (isComprovante(buttonConfiguracao) || isRecibo(buttonConfiguracao) || isAnexoFaturamento(buttonConfiguracao) || isCapa(buttonConfiguracao)
                 || isAnexoCobranca(buttonConfiguracao)) {
        // Reached by Comprovante, Recibo, Anexo de faturamento, Capa and Anexo de cobrança when
        // set to DIRETA. Each gets its own field list from Impressao, with the filial questions
        // added.
        EditorRelatorio editorRelatorio = new EditorRelatorio(Laboratorio.getInstancia(), "Configurando " + titulo, true);

        // The Capa list is the starting value, and the checks below replace it. Capa is the only
        // one of the five that keeps this default.
        String[] camposComprovante = Impressao.getCamposCapa();
        if (isComprovante(buttonConfiguracao))
          camposComprovante = Impressao.getCamposComprovante();
        else if (isAnexoFaturamento(buttonConfiguracao))
          camposComprovante = Impressao.getCamposAnexo();
        else if (isRecibo(buttonConfiguracao))
          camposComprovante = Impressao.getCamposRecibo();
        else if (isAnexoCobranca(buttonConfiguracao))
          camposComprovante = Impressao.getCamposAnexoCobranca();

        camposComprovante = concatenarPerguntasFilial(camposComprovante);

        editorRelatorio.setCampoDoBanco(camposComprovante);
        editorRelatorio.setCabecalhoRodape(xml);
        editorRelatorio.setVisible(true);
        if (editorRelatorio.ok()) {
          retorno = editorRelatorio.getCabecalhoRodape();
        }
        editorRelatorio = null;
      }
    } else if (tipoImpressao == TiposImpressao.TERMICA) {
      // The thermal editor loads the current XML through setDocumento before the field list is
      // chosen. Triage, collection, Comprovante and Etiqueta de laudo add the filial questions;
      // the other thermal labels get their fixed Impressao lists.
      EditorTermica termica = new EditorTermica(Laboratorio.getInstancia(), "Configurando " + titulo, true);
      termica.setDocumento(xml);
      if (isEtqTriagem(buttonConfiguracao)) {
        String[] camposEtqTriagem = concatenarPerguntasFilial(Impressao.CAMPOS_ETQ_TRIAGEM);
        termica.setCamposBanco(camposEtqTriagem);
      } else if (isEtqColeta(buttonConfiguracao)) {
        String[] camposColeta = concatenarPerguntasFilial(Impressao.CAMPOS_ETQ_COLETA);
        termica.setCamposBanco(camposColeta);
      } else if (isCarteira(buttonConfiguracao)) {
        termica.setCamposBanco(Impressao.CAMPOS_CARTEIRA);
      } else if (isEtqApoio(buttonConfiguracao)) {
        termica.setCamposBanco(Impressao.CAMPOS_ETQ_APOIO);
      } else if (isEtiquetaMaterialEnviado(buttonConfiguracao)) {
        termica.setCamposBanco(Impressao.CAMPOS_ETIQUETA_MATERIAL_ENVIADO);
      } else if (isIdentificaoEstante(buttonConfiguracao)) {
        termica.setCamposBanco(Impressao.CAMPOS_IDENTIFICACAO_ESTANTE);
      } else if (isIdentificaoTubo(buttonConfiguracao)) {
        termica.setCamposBanco(Impressao.CAMPOS_IDENTIFICACAO_TUBO);
      } else if (isComprovante(buttonConfiguracao)) {
        String[] camposComprovante = concatenarPerguntasFilial(Impressao.getCamposComprovante());
        termica.setCamposBanco(camposComprovante);
      } else if (isEtiquetaLamina(buttonConfiguracao)) {
        termica.setCamposBanco(Impressao.CAMPOS_ETIQUETA_LAMINA);
      } else if (isEtiquetaEstoque(buttonConfiguracao)) {
        termica.setCamposBanco(Impressao.CAMPOS_ETIQUETA_ESTOQUE);
      } else if (isEtiquetaLaudo(buttonConfiguracao)) {
        String[] camposEtqLaudo = concatenarPerguntasFilial(Impressao.CAMPOS_ETQ_LAUDO);
        termica.setCamposBanco(camposEtqLaudo);
      }
      // The dialog is modal. Its result is read only after it closes, and only if ok() is true.
      termica.setVisible(true);
      if (termica.ok()) {
        retorno = termica.getDocumento();
      }
    }

    // Flags the document even when the user cancelled the editor. salvar will then rewrite this
    // XML column on an UPDATE, with the same value it already had.
    contemAlterado(buttonConfiguracao);
    return retorno;
  }

  /**
   * Sets the dirty flag that matches the button by identity. A button with no branch here keeps
   * its flag false, and an UPDATE would then never write its XML.
   */
  private void contemAlterado(ButtonConfiguracao buttonConfiguracao) {
    if (buttonConfiguracao == configuracaoLaudo) {
      laudoAlterado = true;
    } else if (buttonConfiguracao == configuracaoCapaLaudo) {
      capaLaudoAlterada = true;
    } else if (buttonConfiguracao == configuracaoMapa) {
      mapaAlterado = true;
    } else if (buttonConfiguracao == configuracaoComprovante) {
      comprovanteAlterado = true;
    } else if (buttonConfiguracao == configuracaoCarteira) {
      carteiraAlterado = true;
    } else if (buttonConfiguracao == configuracaoRecibo) {
      reciboAlterado = true;
    } else if (buttonConfiguracao == configuracaoOrcamento) {
      orcamentoAlterado = true;
    } else if (buttonConfiguracao == configuracaoEtqTriagem) {
      etqTriAlterado = true;
    } else if (buttonConfiguracao == configuracaoEtqColeta) {
      etqColAlterado = true;
    } else if (buttonConfiguracao == configuracaoCapa) {
      capaAlterado = true;
    } else if (buttonConfiguracao == configuracaoAnexoFaturamento) {
      anexoAlterado = true;
    } else if (buttonConfiguracao == configuracaoGeral) {
      geralAlterado = true;
    } else if (buttonConfiguracao == configuracaoAtestadoPaciente) {
      atPacienteAlterado = true;
    } else if (buttonConfiguracao == configuracaoAtestadoAcompanhante) {
      atAcompanhaAlterado = true;
    } else if (buttonConfiguracao == configuracaoEtqApoio) {
      etqApoioAlterado = true;
    } else if (buttonConfiguracao == configuracaoLaudoWeb) {
      laudoWebAlterado = true;
    } else if (buttonConfiguracao == configuracaoEtiquetaMaterialEnviado) {
      etiquetaMaterialEnviadoAlterado = true;
    } else if (buttonConfiguracao == configuracaoReciboMaterialEnviado) {
      reciboMaterialEnviadoAlterado = true;
    } else if (buttonConfiguracao == configuracaoIdentificacaoEstante) {
      identificacaoEstanteAlterado = true;
    } else if (buttonConfiguracao == configuracaoIdentificacaoTubo) {
      identificacaoTuboAlterado = true;
    } else if (buttonConfiguracao == configuracaoEtiquetaLamina) {
      etiquetaLaminaAlterado = true;
    } else if (buttonConfiguracao == configuracaoAnexoCobranca) {
      anexoCobrancaAlterado = true;
    } else if (buttonConfiguracao == configuracaoProposta) {
      propostaAlterado = true;
    } else if (buttonConfiguracao == configuracaoRecepcaoAmostra) {
      recepcaoAmostraAlterado = true;
    } else if (buttonConfiguracao == configuracaoEtiquetaEstoque) {
      etiquetaEstoqueAlterado = true;
    } else if (buttonConfiguracao == configuracaoDadosBrutos) {
      dadosBrutosAlterado = true;
    } else if (buttonConfiguracao == configuracaoIncerteza) {
      incertezaAlterada = true;
    } else if (buttonConfiguracao == configuracaoPesquisaFornecedor) {
      pesquisaFornecedor = true;
    } else if (buttonConfiguracao == configuracaoIdentificacaoColeta) {
      identificacaoColetaAlterada = true;
    } else if (buttonConfiguracao == configuracaoEtiquetaLaudo) {
      etiquetaLaudoAlterada = true;
    } else if (buttonConfiguracao == configuracaoNotificacao) {
      notificacaoAlterado = true;
    } else if (buttonConfiguracao == configuracaoTermoConsentimento) {
      termoConsentimentoAlterado = true;
    }
  }

  /**
   * Field list offered by Editor for GRAFICA documents. Comprovante, Recibo, Capa, the two Anexos,
   * Etiqueta de laudo and the consent term add the filial questions. The other lists are the fixed
   * Impressao arrays; Etiqueta de triagem and coleta get no questions here, unlike their thermal
   * branch.
   */
  private String[] getCamposBanco(ButtonConfiguracao buttonConfiguracao, int qtdeExamesCC, int colunasRodapeComprovante) {
    String[] campos = null;
    if (isComprovante(buttonConfiguracao)) {
      campos = concatenarPerguntasFilial(Impressao.getCamposComprovante());
    } else if (isRecibo(buttonConfiguracao)) {
      campos = concatenarPerguntasFilial(Impressao.getCamposRecibo());
    } else if (isCapa(buttonConfiguracao)) {
      campos = concatenarPerguntasFilial(Impressao.getCamposCapa());
    } else if (isAnexoFaturamento(buttonConfiguracao)) {
      campos = concatenarPerguntasFilial(Impressao.getCamposAnexo());
    } else if (isAnexoCobranca(buttonConfiguracao)) {
      campos = concatenarPerguntasFilial(Impressao.getCamposAnexoCobranca());
    } else if (isOrcamento(buttonConfiguracao)) {
      // Static arrays from Impressao are handed to the editor by reference, not through
      // concatenarPerguntasFilial.
      campos = Impressao.CAMPOS_ORCAMENTO;
    } else if (isCarteira(buttonConfiguracao)) {
      campos = Impressao.CAMPOS_CARTEIRA;
    } else if (isEtqColeta(buttonConfiguracao)) {
      campos = Impressao.CAMPOS_ETQ_COLETA;
    } else if (isEtqTriagem(buttonConfiguracao)) {
      campos = Impressao.CAMPOS_ETQ_TRIAGEM;
    } else if (isEtqApoio(buttonConfiguracao)) {
      campos = Impressao.CAMPOS_ETQ_APOIO;
    } else if (isEtiquetaMaterialEnviado(buttonConfiguracao)) {
      campos = Impressao.CAMPOS_ETIQUETA_MATERIAL_ENVIADO;
    } else if (isReciboMaterialEnviado(buttonConfiguracao)) {
      campos = Impressao.CAMPOS_RECIBO_MATERIAL_ENVIADO;
    } else if (isIdentificaoEstante(buttonConfiguracao)) {
      campos = Impressao.CAMPOS_IDENTIFICACAO_ESTANTE;
    } else if (isIdentificaoTubo(buttonConfiguracao)) {
      campos = Impressao.CAMPOS_IDENTIFICACAO_TUBO;
    } else if (isEtiquetaLamina(buttonConfiguracao)) {
      campos = Impressao.CAMPOS_ETIQUETA_LAMINA;
    } else if (isProposta(buttonConfiguracao)) {
      campos = Impressao.CAMPOS_PROPOSTA;
    } else if (isRecepcaoAmostra(buttonConfiguracao)) {
      campos = Impressao.CAMPOS_RECEPCAO_AMOSTRA;
    } else if (isEtiquetaEstoque(buttonConfiguracao)) {
      campos = Impressao.CAMPOS_ETIQUETA_ESTOQUE;
    } else if (isIdentificacaoColeta(buttonConfiguracao)) {
      campos = Impressao.CAMPOS_IDENTIFICACAO_COLETA;
    } else if (isEtiquetaLaudo(buttonConfiguracao)) {
      campos = concatenarPerguntasFilial(Impressao.CAMPOS_ETQ_LAUDO);
    } else if (isTermoConsentimento(buttonConfiguracao)) {
      // The consent term's fields depend on the exam count and footer column count received from
      // novoAlterarPressionado.
      campos = getCamposTermoConsentimento(qtdeExamesCC, colunasRodapeComprovante);
    }
    return campos;
  }

  /**
   * Fetches the filial's extra question fields from RecepcaoUtil on every call and joins them to
   * the given list with ArraysUtil.concatenar. When the filial has no questions, the same array
   * that came in is returned. For example, a list of 3 fields and a filial with 2 questions yields
   * 5 entries.
   */
  private String[] concatenarPerguntasFilial(String[] campos) {
    String[] perguntasFilial = RecepcaoUtil.getPerguntasFilial(Variaveis.filialPadrao);
    if (perguntasFilial.length > 0)
      campos = ArraysUtil.concatenar(campos, perguntasFilial);
    return campos;
  }

  /**
   * Sets up and shows the shared configurator for the 11 buttons that isDialogConfigurador
   * selects, then returns the confirmed attributes or the incoming XML. The last constructor
   * argument is true only for Laudo Web when isGerarPDFWeb is set.
   */
  private String getDadosConfigurados(String retorno, ButtonConfiguracao buttonConfiguracao, String titulo, String[] arrayCamposMapa) {
    DialogoConfigurador configurador = new DialogoConfigurador(Laboratorio.getInstancia(), "Configurando " + titulo, true, buttonConfiguracao == configuracaoLaudoWeb && isGerarPDFWeb);
    // The default configuration type 0 is replaced by 1 for the header/footer group: the four
    // signed documents, Mapa and Geral. Notificação also sets 1 below, while both atestados and
    // Pesquisa de fornecedor stay at 0.
    configurador.setTipoConfiguracao(0);
    if (isCabecalhoRodape(buttonConfiguracao)) {
      configurador.setTipoConfiguracao(1);
    }
    // The QR code option is enabled for Laudo and Laudo Web, the two buttons isLaudo accepts.
    if (isLaudo(buttonConfiguracao)) {
      configurador.setHabilitarQRCode();
    }
    // Documents with signatures get the laudo fields, the medication fields and the filial
    // questions, plus the signature field list. For example, Incerteza takes this branch, while
    // Geral gets type 1 but no database fields.
    if (isPossuiAssinatura(buttonConfiguracao)) {
      String[] arrayCampos = ArraysUtil.concatenar(Impressao.CAMPOS_LAUDO, Impressao.getCamposMedicamento());
      arrayCampos = concatenarPerguntasFilial(arrayCampos);
      configurador.setCamposBanco(arrayCampos);
      configurador.setCamposAssinatura(Impressao.CAMPOS_ASSINATURA_LAUDO);
    } else if (isMapa(buttonConfiguracao)) {
      configurador.setCamposBanco(arrayCamposMapa);
    } else if (isAtestado(buttonConfiguracao)) {
      configurador.setCamposBanco(Impressao.CAMPOS_ATESTADO);
    } else if (isPesquisaFornecedor(buttonConfiguracao)) {
      // Pesquisa de fornecedor takes its page attributes from whatever XML the Geral button holds
      // at that moment, which may be empty on a new record.
      configurador.setTipoConfiguracao(0);
      configurador.setAtributosDaPagina(configuracaoGeral.getXmlConfiguracao());
    } else if (isNotificacao(buttonConfiguracao)) {
      configurador.setTipoConfiguracao(1);
      configurador.setCamposBanco(Impressao.CAMPOS_NOTIFICACAO);
    }
    // Empty or missing XML is not passed to the configurator, so a document with no XML opens with
    // the dialog's own starting state.
    if (!Funcoes.textoVazio(retorno)) {
      configurador.setAtributos(retorno);
    }
    configurador.setVisible(true);
    // Only a confirmed dialog replaces the XML. Otherwise the value passed in is returned
    // unchanged to configurar.
    if (configurador.ok()) {
      retorno = configurador.getAtributos();
    }
    configurador = null;
    return retorno;
  }

  private String[] getCamposTermoConsentimento(int qtdeExamesCC, int colunasRodapeComprovante) {
    return concatenarPerguntasFilial(imprimirTermoConsentimento.getCampos(qtdeExamesCC, colunasRodapeComprovante));
  }

  /**
   * Code of the last row salvar wrote successfully, paired with getCampoRetornoParaPesquisa, which
   * names the lay_codigo column the value belongs to.
   */
  public String getRetornoParaPesquisa() {
    return retornoParaPesquisa;
  }

  public String getCampoRetornoParaPesquisa() {
    return "lay_codigo";
  }

  /**
   * Listener callback for the configure action. The XML from configurar is written back into the
   * same button, and since configurar returns the old XML on cancel, a cancelled dialog leaves the
   * button's XML as it was.
   */
  public void novoAlterarPressionado(ButtonConfiguracao button) {
    button.setXmlConfiguracao(configurar(button, ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getColunasRodapeComprovante()));
  }

  /**
   * Listener callback for the copy action; copiar chooses the source row and the column to read.
   */
  public void copiarPressionado(ButtonConfiguracao button) {
    copiar(button);
  }
  /****************/
  /** Auxiliares **/
  /****************/

  private boolean isPossuiAssinatura(ButtonConfiguracao buttonConfiguracao) {
    // Identifies the four documents that carry signatures: Laudo or Laudo Web, Dados brutos,
    // Incerteza and Capa de Laudo. isCabecalhoRodape and isDialogConfigurador build on this set,
    // so Incerteza passes all three checks.
    return isLaudo(buttonConfiguracao) || isDadosBrutos(buttonConfiguracao) || isIncerteza(buttonConfiguracao) || isCapaLaudo(buttonConfiguracao);
  }

  private boolean isCabecalhoRodape(ButtonConfiguracao buttonConfiguracao) {
    // Header/footer documents: the signed group plus Mapa and Geral. getDadosConfigurados gives
    // these configuration type 1.
    return isPossuiAssinatura(buttonConfiguracao) || isMapa(buttonConfiguracao) || isGeral(buttonConfiguracao);
  }

  private boolean isDialogConfigurador(ButtonConfiguracao buttonConfiguracao) {
    // All buttons that configurar sends to DialogoConfigurador when GRAFICA is selected: the
    // header/footer set, both atestados, Pesquisa de fornecedor and Notificação, 11 buttons in
    // total.
    return isCabecalhoRodape(buttonConfiguracao) || isAtestado(buttonConfiguracao) || isPesquisaFornecedor(buttonConfiguracao) || isNotificacao(buttonConfiguracao);
  }

  /**
   * Each of the checks from here on compares references to one of this form's button fields, so
   * they only match the exact instances created above.
   */
  private boolean isCapaLaudo(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoCapaLaudo;
  }
  
  private boolean isNotificacao(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoNotificacao;
  }
  
  private boolean isPesquisaFornecedor(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoPesquisaFornecedor;
  }

  private boolean isIncerteza(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoIncerteza;
  }

  private boolean isDadosBrutos(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoDadosBrutos;
  }

  private boolean isGeral(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoGeral;
  }

  private boolean isLaudo(ButtonConfiguracao buttonConfiguracao) {
    // Laudo Web counts as a laudo as well, so it also gets the QR code option and the signature
    // fields in getDadosConfigurados.
    return buttonConfiguracao == configuracaoLaudo || buttonConfiguracao == configuracaoLaudoWeb;
  }

  private boolean isAtestado(ButtonConfiguracao buttonConfiguracao) {
    // Both atestado buttons share CAMPOS_ATESTADO in the configurator.
    return buttonConfiguracao == configuracaoAtestadoPaciente || buttonConfiguracao == configuracaoAtestadoAcompanhante;
  }

  private boolean isMapa(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoMapa;
  }

  private boolean isCapa(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoCapa;
  }

  private boolean isAnexoCobranca(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoAnexoCobranca;
  }

  private boolean isRecibo(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoRecibo;
  }

  private boolean isAnexoFaturamento(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoAnexoFaturamento;
  }

  private boolean isComprovante(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoComprovante;
  }

  private boolean isEtiquetaLaudo(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoEtiquetaLaudo;
  }
  
  private boolean isIdentificacaoColeta(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoIdentificacaoColeta;
  }

  private boolean isEtiquetaEstoque(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoEtiquetaEstoque;
  }

  private boolean isRecepcaoAmostra(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoRecepcaoAmostra;
  }

  private boolean isProposta(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoProposta;
  }

  private boolean isEtiquetaLamina(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoEtiquetaLamina;
  }

  private boolean isIdentificaoTubo(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoIdentificacaoTubo;
  }

  private boolean isIdentificaoEstante(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoIdentificacaoEstante;
  }

  private boolean isReciboMaterialEnviado(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoReciboMaterialEnviado;
  }

  private boolean isEtiquetaMaterialEnviado(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoEtiquetaMaterialEnviado;
  }

  private boolean isEtqApoio(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoEtqApoio;
  }

  private boolean isEtqTriagem(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoEtqTriagem;
  }

  private boolean isEtqColeta(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoEtqColeta;
  }

  private boolean isCarteira(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoCarteira;
  }

  private boolean isOrcamento(ButtonConfiguracao buttonConfiguracao) {
    return buttonConfiguracao == configuracaoOrcamento;
  }

  private boolean isTermoConsentimento(ButtonConfiguracao buttonConfiguracao) {
    // Used by configurar to enable the QR code in Editor and by getCamposBanco to build the
    // consent-term field list.
    return buttonConfiguracao == configuracaoTermoConsentimento;
  }
}
