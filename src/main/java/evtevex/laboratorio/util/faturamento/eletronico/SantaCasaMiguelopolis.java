/*
 * Exports a fatura's rows to a spreadsheet that the user places through a save dialog, and reports
 * that file as the protocol's output. criarArquivo calls exportarPlanilha, which asks
 * getNomeArquivo for a suggested name built from the fatura's start and end dates. The user then
 * picks a path and either the .xls or the .xlsx filter, and the rows read by pegaDadosFatura are
 * written as a header plus one line per row. Both queries take the branch from
 * Variaveis.filialPadrao and a Statement from Conexao.getStatement(). Most other interface methods
 * return null or false, or do nothing; configurar returns an XML holding only the protocol name.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.excel.EscreverArquivoXls;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * <p>Protocolo de faturamento eletrônico que exporta os dados da fatura
 * em uma planilha xls/xlsx.</p>
 */
public class SantaCasaMiguelopolis extends AbstractFaturamentoEletronico
  implements FaturamentoEletronico {

  public SantaCasaMiguelopolis() {
    super();
  }

  @Override
  public void verificaErrosFatura(ArrayList<DadosFaturamento> requisicoes, Registro configuracaoConvenio) {

  }

  @Override
  public ArrayList<GuiaVirtual.Campo> getCamposObrigatorios(String versao) {
    return null;
  }

  @Override
  public int[] getColunasObrigatoriasSolicitados() {
    return null;
  }

  @Override
  public int[] getColunasObrigatoriasExecutados() {
    return null;
  }

  @Override
  public ArrayList<ErroCampo> getCamposIncorretos(DadosFaturamento requisicao, String guia) {
    return null;
  }

  @Override
  public ArrayList<ErroCampoBPA> getCamposIncorretosBPA(DadosFaturamento requisicao, String guia) {
    return null;
  }

  @Override
  public ArrayList<JanelaConfiguracaoFaturamentoBPA.CampoBPA> getCamposObrigatoriosBPA() {
    return null;
  }

  @Override
  public ArrayList<ErroExame> getColunasIncorretasSolicitados(DadosFaturamento requisicao, String guia) {
    return null;
  }

  @Override
  public ArrayList<ErroExame> getColunasIncorretasExecutados(DadosFaturamento requisicao, String guia) {
    return null;
  }

  @Override
  public Registro parseXMLConfiguracao(String xml) {
    return null;
  }

  @Override
  public boolean gravaAlteracoes(DadosFaturamento requisicao, String guia, Registro configuracao) {
    return false;
  }

  @Override
  public void preencheValoresCampos(DadosFaturamento requisicao, Registro configuracaoEletronico, String guia) {

  }

  @Override
  public void preencheValoresTabelas(DadosFaturamento requisicao, String guia) {

  }

  @Override
  public void getValoresPreenchidos(DadosFaturamento requisicao, ArrayList<DadosExameFaturamento> exames, Registro configuracaoEletronico) {

  }

  @Override
  public void aplicarModificacoesGerais(ArrayList<DadosFaturamento> requisicoes, DadosFaturamento requisicao,
   DadosFaturamento requisicaoModificada, Registro configuracaoEletronico, Registro configuracaoEletronicoModificada) {
  }

  @Override
  public Object[] getListaDadosAdicionais() {
    return null;
  }

  @Override
  public void setListaDadosAdicionais(Object[] listaDadosAdicionais) {

  }

  /**
   * Cria a planilha de faturamento e retorna uma lista com o arquivo criado.
   */
  @Override
  public ArrayList<ArquivoFaturamentoEletronico> criarArquivo(Object owner, int codigoFatura, String codigoConvenio, String diretorioArquivos) {

    // Gera o arquivo, pedindo confirmação ao usuário e capturando o nome
    String nomeArquivo = exportarPlanilha(codigoFatura, codigoConvenio);
    // The list always holds exactly one entry, even when the dialog was cancelled and nomeArquivo
    // came back empty; the second constructor argument is always an empty string.
    ArrayList<ArquivoFaturamentoEletronico> arquivo = new ArrayList<>();
    arquivo.add(new ArquivoFaturamentoEletronico(nomeArquivo, ""));
    return arquivo;
  }

  /**
   * Builds "santacasa_" followed by the start date, a dash and the end date, each as two-digit
   * day, two-digit month and four-digit year; returns the empty string when no fatura matches or
   * the query fails.
   */
  private String getNomeArquivo(String codigoFilial, int codigoFatura) {

    String nome = "";
    Statement st = Conexao.getStatement();

    StringBuilder sql = new StringBuilder();
    sql.append("select fat_dtinicio as dataInicioFat,");
    sql.append(" fat_dtfim as dataFimFat");
    sql.append(" from fatura fat");
    sql.append(" where fil_codigo = ").append(codigoFilial);
    sql.append(" and fat_codigo = ").append(codigoFatura);

    try {
      ResultSet rs = st.executeQuery(sql.toString());
      // Only the first matching row is read; with none, nome keeps its empty initial value.
      if (rs.next()) {
        String dataInicialFat = Funcoes.formataData("ddMMyyyy", rs.getDate("dataInicioFat"));
        String dataFinalFat = Funcoes.formataData("ddMMyyyy", rs.getDate("dataFimFat"));
        nome = "santacasa_" + dataInicialFat + "-" + dataFinalFat;
      }
      rs.close();
    } catch (SQLException e) {
      //AVISO/ERRO AO USUÁRIO
      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
    }
    return nome;
  }

  /**
   * Exporta uma lista em um arquivo xls/xlsx ao caminho definido.
   *
   * @param codigoFatura código da fatura
   * @param codigoConvenio código do convênio
   * @return nome do arquivo.
   */
  private String exportarPlanilha(int codigoFatura, String codigoConvenio) {
    // Nothing is queried or written unless the user approves the dialog, yet the path string is
    // returned either way, empty when cancelled.
    JFileChooser chooser = new JFileChooser();

    String extensaoXLS = "Arquivo de Faturamento (.xls)";
    String extensaoXLSX = "Arquivo de Faturamento (.xlsx)";
    String nomeArquivo = "";

    // Define filtros para o salvamento
    chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
    // setFileFilter also adds each filter to the choosable list, and the one set last (.xls) is
    // selected when the dialog opens.
    chooser.setFileFilter(ComponenteFactory.novoFileFilter(extensaoXLSX, "xlsx"));
    chooser.setFileFilter(ComponenteFactory.novoFileFilter(extensaoXLS, "xls"));

    // Somente selecionar por arquivo
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

    // Define o nome inicial do arquivo
    chooser.setSelectedFile(new File(getNomeArquivo(Variaveis.filialPadrao, codigoFatura)));

    // Se o usuário selecionar algum aquivo
    if (chooser.showSaveDialog(chooser) == JFileChooser.APPROVE_OPTION) {

      // A extensão adicionada ao nome depende do filtro selecionado
      String extensao = chooser.getFileFilter().getDescription().equals(extensaoXLS) ? ".xls" : ".xlsx";

      // The extension is appended to whatever was chosen, e.g. a file named fat saved under the
      // .xls filter becomes fat.xls; any filter whose description differs from the .xls text
      // yields .xlsx.
      nomeArquivo = chooser.getSelectedFile().getAbsolutePath() + extensao;

      // Objeto que irá escrever o arquivo
      EscreverArquivoXls xls = new EscreverArquivoXls();

      try {
        // Adiciona uma nova aba
        int plan = xls.addAba("Planilha 1");
        // Index of the next row to write: the header takes row 0 and data rows start at 1.
        int linha = 0;

        Statement st = Conexao.getStatement();
        // filialPadrao is passed as filial here and is also used inside the query for
        // a.fil_codigo, so both branch filters get the same value.
        List<Registro> retornoSQL = pegaDadosFatura(st, Variaveis.filialPadrao, codigoFatura);

        // With no rows no file is written at all, but the path is still returned to criarArquivo.
        if (!retornoSQL.isEmpty()) {

          // preenche o cabeçalho
          Object[] cabecalho = new Object[]{
            "Codigo Paciente",
            "Nome Paciente",
            "Sexo",
            "Data de Nascimento",
            "Cartao SUS",
            "Codigo Procedimento",
            "Descricao Procedimento",
            "Valor Exame",
            "Data Coleta",
            "Hora Coleta",
            "Crm do medico",
            "Nome do Medico"
          };

          // The twelve header captions must stay in the same order as the values in cel below.
          xls.setLinha(plan, linha++, cabecalho);

          // Preenche o arquivo
          for (Registro reg : retornoSQL) {

            // Prefers the patient's card number and falls back to the requisition's when the
            // patient's is empty; the query already turns a null requisition card into an empty
            // string.
            String cartaoSUS = Funcoes.textoVazio(reg.getString("cartaosuspac")) ? reg.getString("cartaosusreq") : reg.getString("cartaosuspac");
            // Date and time both come from the same exr_datamaterial timestamp.
            String dataColeta = Funcoes.formataData(reg.getDate("dataprocedimento"));
            String horaColeta = Funcoes.formataHora(reg.getDate("dataprocedimento"), false);

            // Keys are the query's aliases in lower case; valortotal is read as a string and
            // parsed as a double, and coalesce in the query makes it 0 rather than null, e.g. a
            // fer_total of 12.5 is passed to formataDecimal as 12.5.
            Object[] cel = new Object[]{
              reg.getValor("codigopaciente"),
              reg.getValor("nomepaciente"),
              reg.getValor("sexopaciente"),
              reg.getValor("dataaniversariopaciente"),
              cartaoSUS,
              reg.getValor("codamb"),
              reg.getValor("descricaoprocedimento"),
              Funcoes.formataDecimal(Double.valueOf(reg.getString("valortotal")).doubleValue()),
              dataColeta,
              horaColeta,
              reg.getValor("crmmedico"),
              reg.getValor("nomemedico")
            };
            xls.setLinha(plan, linha++, cel);
          }
          // Written once, after every row has been added; an exception thrown while querying or
          // building rows skips this call.
          xls.escreverArquivo(nomeArquivo);
        }
      } catch (Exception e) {
        // Errors are shown to the user and not rethrown, so the caller still receives nomeArquivo.
        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
      }
    }
    return nomeArquivo;
  }

  /**
   * <p>Retorna uma lista de todos os dados da fatura, incluindo dados de
   * paciente, medico, o exame em questão.</p>
   *
   * @param st Statement para pegar os dados do banco de dados.
   * @param filial Filial a qual a fatura foi gerada.
   * @param codigoFatura código da fatura a ser exportado.
   * @return Retorna uma lista com todos os dados de uma fatura.
   * @throws SQLException
   */
  private List<Registro> pegaDadosFatura(Statement st, String filial, int codigoFatura) throws SQLException {

    List<Registro> retornoRs = new ArrayList<>();

    // This flag switches three spots together: the codAMB column, the joined price table
    // (detalhetabelaprecometodologia with dtm_codamb, or detalhetabelapreco with dtp_codamb), and
    // the matching group-by column.
    boolean isPrecoMetodologia = ParametrosGerais.getPrecoMetodologia();
    StringBuilder sql = new StringBuilder();

    sql.append(" select p.pac_codigo as codigoPaciente,");
    sql.append(" \tp.pac_nome as nomePaciente,");
    sql.append(" case ");
    // Any sex other than 'F', including null, is labelled Masculino.
    sql.append(" when p.pac_sexo = 'F' then 'Feminino' ");
    sql.append(" else 'Masculino'\t");
    sql.append(" end as sexoPaciente, ");
    sql.append(" to_char(p.pac_datanasc, 'DD/MM/YYYY')  as dataAniversarioPaciente,\t");
    sql.append(" \tp.pac_cartaosus as cartaoSUSpac,");
    sql.append(" \tcoalesce(r.req_cartaosus, '') as cartaoSUSreq,");
    sql.append(isPrecoMetodologia
      ? " \tc.dtm_codamb as codAMB,"
      : " \tc.dtp_codamb as codAMB,");
    sql.append(" \tb.exa_descricao as descricaoProcedimento,");
    sql.append(" \tcoalesce(a.fer_total, 0) as valorTotal,");
    sql.append(" \td.exr_datamaterial as dataProcedimento,");
    sql.append(" \tm.med_crm as crmMedico,");
    sql.append(" \tm.med_nome as nomeMedico,");
    sql.append(" \tcoalesce(a.fer_totalmateriais, 0) as valorTotalMaterial,");
    sql.append("\tfat.fat_dtinicio as dataInicioFat, fat.fat_dtfim as dataInicioFat");
    sql.append(" from faturaexamerequisicao a");
    sql.append(" inner join fatura fat on a.fil_codigo = fat.fil_codigo");
    sql.append(" \tand a.fat_codigo = fat.fat_codigo");
    // Exams, exam requisitions and price rows join on a.fil_kodigo, while fatura and requisicao
    // join on a.fil_codigo.
    sql.append(" inner join exames b on a.fil_kodigo = b.fil_codigo");
    sql.append(" \tand a.exa_codfilho = b.exa_codigo");
    sql.append(" inner join examerequisicao d on a.fil_kodigo = d.fil_codigo");
    sql.append(" \tand a.req_codigo = d.req_codigo");
    sql.append(" \tand a.exa_codigo = d.exa_codigo");
    sql.append(" \tand a.mco_codigo = d.mco_codigo");
    sql.append(" inner join requisicao r on a.fil_codigo = r.fil_codigo");
    sql.append(" \tand a.req_codigo = r.req_codigo");
    sql.append(" inner join convenios con on r.fil_codigo = con.fil_codigo");
    sql.append(" \tand r.con_codigo = con.con_codigo");
    if (isPrecoMetodologia) {
      sql.append(" inner join detalhetabelaprecometodologia c on a.fil_kodigo = c.fil_codigo");
      sql.append(" \tand a.exa_codfilho = c.exa_codigo");
      sql.append(" \tand a.mco_codfilho = c.mco_codigo");
      // Only the methodology table also matches on the exam requisition's met_codigo.
      sql.append(" \tand d.met_codigo = c.met_codigo");
      sql.append(" \tand con.tpe_codigo = c.tpe_codigo");
    } else {
      sql.append(" inner join detalhetabelapreco c on a.fil_kodigo = c.fil_codigo ");
      sql.append(" and a.exa_codfilho = c.exa_codigo ");
      sql.append(" and a.mco_codfilho = c.mco_codigo ");
      sql.append(" and con.tpe_codigo = c.tpe_codigo");
    }
    sql.append(" inner join paciente p on r.pac_codigo = p.pac_codigo");
    sql.append(" \tand r.fil_codigo = p.fil_codigo");
    sql.append(" inner join medico m on r.med_crm = m.med_crm");
    sql.append(" \tand r.med_uf = m.med_uf");
    sql.append(" \tand r.med_conselho = m.med_conselho");
    sql.append(" \tand r.fil_codigo = m.fil_codigo");
    // a.fil_codigo is filtered by the default branch, and a.fil_kodigo by the filial argument.
    sql.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
    sql.append(" \tand a.fil_kodigo = ").append(filial);
    sql.append(" \tand a.fat_codigo = ").append(codigoFatura);
    // Cancelled faturas and exam requisitions flagged as excluded produce no rows.
    sql.append(" \tand fat.fat_datacancelamento is null");
    sql.append(" \tand d.exr_excluido = false");
    // Rows that agree on every grouped column collapse into one, e.g. the same exam on the same
    // requisition with the same totals appears once.
    sql.append(" group by a.exa_codigo, b.exa_descricao,");
    sql.append(isPrecoMetodologia
      ? " c.dtm_codamb,"
      : " c.dtp_codamb,");
    sql.append(" \tp.pac_codigo, p.pac_nome, p.pac_sexo, p.pac_datanasc, p.pac_cartaosus, r.req_cartaosus, d.exr_datamaterial,");
    sql.append(" \tm.med_crm, m.med_nome, r.req_codigo, r.fil_codigo, a.fer_total, a.fer_totalmateriais, fat.fat_dtinicio, fat.fat_dtfim");
    // This ordering, by the requisition's card number and then the patient code, is the row order
    // of the spreadsheet.
    sql.append(" \torder by cartaoSUSreq, r.pac_codigo");

    ResultSet rs = st.executeQuery(sql.toString());

    while (rs.next()) {
      // Each Registro is built from the ResultSet at its current row.
      retornoRs.add(new Registro(rs));
    }

    rs.close();
    return retornoRs;
  }

  /**
   * Retorna o nome do protocolo.
   */
  public static String getNomeProtocolo() {
    // Also used as the text of the protocolo element in criaXML.
    return "Santa Casa Miguelópolis";
  }

  /**
   * <p>Não abre janela de configuração; retorna o XML contendo apenas o
   * protocolo.</p>
   */
  @Override
  public String configurar(JFrame parent, String xml) {
    // Ignores parent and the incoming xml; every call returns the same fixed XML.
    return criaXML();
  }

  /**
   * Monta o XML de retorno.
   *
   * @return o XML criado.
   */
  private String criaXML() {
    // Result is <faturamentoEletronico><protocolo>, the protocol name, then the two closing tags.
    StringBuilder buf = new StringBuilder("<faturamentoEletronico>");
    buf.append("<protocolo>").append(getNomeProtocolo()).append("</protocolo>");
    buf.append("</faturamentoEletronico>");
    return buf.toString();
  }

  /**
   * <p>Retorna se a classe permite selecionar um diretório antes do formulário
   * inicial de faturamento eletrônico.</p>
   *
   * @return false.
   */
  @Override
  public boolean solicitarDiretorioNoInicio() {
    return false;
  }

  /**
   * Retorna até quais situações de exame está permitido faturar no protocolo.
   */
  @Override
  public String[] situacoesPermitidasExame(String xml) {
    return null;
  }

  @Override
  public boolean validarCasasDecimais() {
    return true;
  }

  @Override
  public String getCodificacaoArquivo() {
    return null;
  }
}
