/*
 * Builds collection labels for a lab requisition's exams, then either prints them or returns them
 * as thermal printer text. criaEtiqueta reads the eligible exams. For each label copy it also
 * stamps the exam as label-printed and records the tube code in examerequisicaorecipiente. It
 * groups exams into tube rows via localizar and adicionaTubo. geraModeloDados projects those rows
 * onto the caller's field list, and the public methods then find the layout template and send the
 * model to a report generator or a thermal printer. The static codigoConvenio and codigoDestino
 * carry values from the label query to the layout lookup, so geraModeloDados must run before
 * getCodigoLayout.
 */
package evtevex.laboratorio.util.impressao.remover;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.interfaceamento.ExportarInterface;
import evtevex.relatorio.Gerador;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.impressao.termica.ImpressaoTermica;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 *
 * Impressao das etiquetas de coleta
 *
 */
public class ImprimirEtqColeta {

  /**
   * Positions inside each label row Object[] built in criaEtiqueta and adicionaTubo; both array
   * literals list their values in exactly this order, so a new column means changing the constants
   * and both literals together.
   */
  private static final int COLUNA_CODIGO = 0;
  private static final int COLUNA_EXAME = 1;
  private static final int COLUNA_CODIGO_MATERIAL = 2;
  private static final int COLUNA_DESCRICAO_MATERIAL = 3;
  private static final int COLUNA_ABREVIATURA = 4;
  private static final int COLUNA_QTDE = 5;
  private static final int COLUNA_VOLUME = 6;
  private static final int COLUNA_CAPACIDADE = 7;
  private static final int COLUNA_REQUISICAO_TUBO = 8;
  private static final int COLUNA_PACIENTE = 9;
  private static final int COLUNA_CODIGO_FILIAL = 10;
  private static final int COLUNA_NOME_FILIAL = 11;
  private static final int COLUNA_UNIDADE = 12;
  private static final int COLUNA_CODIGO_SETOR = 13;
  private static final int COLUNA_DESCRICAO_SETOR = 14;
  private static final int COLUNA_SIGLA_SETOR = 15;
  private static final int COLUNA_DATA_HORA = 16;
  private static final int COLUNA_DESCRICAO_TUBO = 17;
  private static final int COLUNA_CODIGO_COLETA = 18;
  private static final int COLUNA_DESCRICAO_COLETA = 19;
  private static final int COLUNA_CODIGO_CONVENIO = 20;
  private static final int COLUNA_RAZAO_CONVENIO = 21;
  private static final int COLUNA_FANTASIA_CONVENIO = 22;
  private static final int COLUNA_DATAHORA_ATUAL = 23;
  private static final int COLUNA_PESO = 24;
  private static final int COLUNA_ALTURA = 25;
  private static final int COLUNA_IDADE = 26;
  private static final int COLUNA_JEJUM = 27;
  private static final int COLUNA_DIURESE = 28;
  private static final int COLUNA_TEMPO_DIURESE = 29;
  private static final int COLUNA_GESTANTE = 30;
  private static final int COLUNA_MATERIAL_INFORMADO = 31;
  private static final int COLUNA_URGENTE = 32;
  private static final int COLUNA_PAC_CODIGO = 33;
  /**
   * Overwritten by every row read in criaEtiqueta, so after the loop it holds the last row's
   * value; being static, it is shared by all callers and read later to choose the layout.
   */
  private static String codigoConvenio;
  /**
   * Set alongside codigoConvenio from des_codigo of the last row read, and used only for the
   * layout lookup.
   */
  private static String codigoDestino;

  /**
   * Metodo para chamar rotina principal com SQLException
   *
   * @param filial
   * @param requisicao
   * @param reimprimir inclui exames cuja etiqueta de coleta ja foi impressa
   * @throws java.sql.SQLException
   */
  public static void imprimir(String filial, String requisicao, boolean reimprimir) throws java.sql.SQLException {

    // Passing null exames and materials skips the per-exam filter in criaEtiqueta, so every
    // eligible exam of the requisition is labelled.
    imprimir(filial, requisicao, null, null, reimprimir);


  }

  /**
   * Imprime etiqueta de coleta, incluindo as ja impressas
   *
   * @param filial
   * @param requisicao
   * @throws java.sql.SQLException
   */
  public static void imprimir(String filial, String requisicao) throws java.sql.SQLException {

    // Reprint is forced on, so exams whose exr_dataetqcoleta is already set are selected again.
    imprimir(filial, requisicao, null, null, true);
  }


  /**
   * Gera o modelo para impressao de etiqueta de coleta
   *
   * @param filial
   * @param requisicao
   * @param exames
   * @param materiais
   * @param reimprimir
   * @return
   * @throws SQLException
   */
  private static ModeloGridTable geraModeloDados(
    String filial, String requisicao, String[] exames,
    int[] materiais, boolean reimprimir, String[] campos, String situacaoAdicional, Statement st1, Statement st2) throws SQLException {

    ArrayList listaEtiquetas = null;

    // Besides returning rows, this call runs the updates and inserts on st2 and sets the static
    // convenio and destino codes.
    listaEtiquetas = criaEtiqueta(filial, requisicao, exames, materiais, reimprimir, situacaoAdicional, st1, st2);


    ModeloGridTable modeloDados = new ModeloGridTable(campos);

    if (listaEtiquetas != null && listaEtiquetas.size() > 0) {

      int ultimaPosicao = 0;
      int linha = 0;

      for (int i = 0; i < listaEtiquetas.size(); i++) {

        ultimaPosicao = 0;

        Object[] valores = (Object[]) listaEtiquetas.get(i);

        // The new line has one slot per label value (34), and the loop below fills them by
        // position from the start of the line.
        modeloDados.addLine(new Object[valores.length]);

        linha = modeloDados.getRowCount() - 1;

        // ultimaPosicao advances once per entry of campos, so field j always lands in column j; an
        // unknown field name gets an empty string to keep later columns aligned.
        for (int j = 0; j < campos.length; j++) {

          if (campos[j].equals("codigoTubo")) {
            modeloDados.setValueAt(valores[COLUNA_CODIGO], linha, ultimaPosicao++);
          } else if (campos[j].equals("codigosExames")) {
            modeloDados.setValueAt(valores[COLUNA_EXAME], linha, ultimaPosicao++);
          } else if (campos[j].equals("nomePaciente")) {
            modeloDados.setValueAt(valores[COLUNA_PACIENTE], linha, ultimaPosicao++);
          } else if (campos[j].equals("codigoMaterial")) {
            modeloDados.setValueAt(valores[COLUNA_CODIGO_MATERIAL], linha, ultimaPosicao++);
          } else if (campos[j].equals("descricaoMaterial")) {
            modeloDados.setValueAt(valores[COLUNA_DESCRICAO_MATERIAL], linha, ultimaPosicao++);
          } else if (campos[j].equals("abreviaturaMaterial")) {
            modeloDados.setValueAt(valores[COLUNA_ABREVIATURA], linha, ultimaPosicao++);
          } else if (campos[j].equals("codigoRequisicao")) {
            modeloDados.setValueAt(valores[COLUNA_REQUISICAO_TUBO], linha, ultimaPosicao++);
          } else if (campos[j].equals("codigoFilial")) {
            modeloDados.setValueAt(valores[COLUNA_CODIGO_FILIAL], linha, ultimaPosicao++);
          } else if (campos[j].equals("descricaoFilial")) {
            modeloDados.setValueAt(valores[COLUNA_NOME_FILIAL], linha, ultimaPosicao++);
          } else if (campos[j].equals("capacidadeRecipiente")) {
            modeloDados.setValueAt(valores[COLUNA_CAPACIDADE], linha, ultimaPosicao++);
          } else if (campos[j].equals("unidadeRecipiente")) {
            modeloDados.setValueAt(valores[COLUNA_UNIDADE], linha, ultimaPosicao++);
          } else if (campos[j].equals("codigoSetor")) {
            modeloDados.setValueAt(valores[COLUNA_CODIGO_SETOR], linha, ultimaPosicao++);
          } else if (campos[j].equals("descricaoSetor")) {
            modeloDados.setValueAt(valores[COLUNA_DESCRICAO_SETOR], linha, ultimaPosicao++);
          } else if (campos[j].equals("siglaSetor")) {
            modeloDados.setValueAt(valores[COLUNA_SIGLA_SETOR], linha, ultimaPosicao++);
          } else if (campos[j].equals("descricaoRecipiente")) {
            modeloDados.setValueAt(valores[COLUNA_DESCRICAO_TUBO], linha, ultimaPosicao++);
          } else if (campos[j].equals("dataHoraColeta")) {
            modeloDados.setValueAt(valores[COLUNA_DATA_HORA], linha, ultimaPosicao++);
          } else if (campos[j].equals("codigoColeta")) {
            modeloDados.setValueAt(valores[COLUNA_CODIGO_COLETA], linha, ultimaPosicao++);
          } else if (campos[j].equals("descricaoColeta")) {
            modeloDados.setValueAt(valores[COLUNA_DESCRICAO_COLETA], linha, ultimaPosicao++);
          } else if (campos[j].equals("codigoConvenio")) {
            modeloDados.setValueAt(valores[COLUNA_CODIGO_CONVENIO], linha, ultimaPosicao++);
          } else if (campos[j].equals("razaoConvenio")) {
            modeloDados.setValueAt(valores[COLUNA_RAZAO_CONVENIO], linha, ultimaPosicao++);
          } else if (campos[j].equals("fantasiaConvenio")) {
            modeloDados.setValueAt(valores[COLUNA_FANTASIA_CONVENIO], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("dataHoraAtual")) {
            modeloDados.setValueAt(valores[COLUNA_DATAHORA_ATUAL], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("pesoPaciente")) {
            modeloDados.setValueAt(valores[COLUNA_PESO], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("alturaPaciente")) {
            modeloDados.setValueAt(valores[COLUNA_ALTURA], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("idadePaciente")) {
            modeloDados.setValueAt(valores[COLUNA_IDADE], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("gestantePaciente")) {
            modeloDados.setValueAt(valores[COLUNA_GESTANTE], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("descricaoMaterialInformado")) {
            modeloDados.setValueAt(valores[COLUNA_MATERIAL_INFORMADO], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("tempoJejumExame")) {
            modeloDados.setValueAt(valores[COLUNA_JEJUM], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("volumeDiureseExame")) {
            modeloDados.setValueAt(valores[COLUNA_DIURESE], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("tempoDiureseExame")) {
            modeloDados.setValueAt(valores[COLUNA_TEMPO_DIURESE], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("urgenteRequisicao")) {
            modeloDados.setValueAt(valores[COLUNA_URGENTE], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("volumeUtilizadoRecipiente")) {
            modeloDados.setValueAt(valores[COLUNA_VOLUME], linha, ultimaPosicao++);
          } else if (campos[j].equalsIgnoreCase("codigoPaciente")) {
	    modeloDados.setValueAt(valores[COLUNA_PAC_CODIGO], linha, ultimaPosicao++);
          } else {
            modeloDados.setValueAt("", linha, ultimaPosicao++);
          }

        }
      }
    }

    // When no label rows exist, the model still has its columns but zero rows, which callers test
    // with getRowCount.
    return modeloDados;

  }

  /**
   * Metodo que imprime as etiquetas de coleta
   *
   * @param filial
   * @param requisicao
   * @param exames
   * @param materiais
   * @param reimprimir
   * @throws java.sql.SQLException
   */
  public static void imprimir(String filial, String requisicao, String[] exames, int[] materiais, boolean reimprimir) throws SQLException {

    // Two separate statements are needed: the first holds the open label result set while the
    // second runs the per-row updates, inserts and counts.
    ModeloGridTable modeloDados = geraModeloDados(filial, requisicao, exames, materiais, reimprimir, Impressao.CAMPOS_ETQ_COLETA, "", Conexao.getStatement(), Conexao.getStatement());

    if (modeloDados.getRowCount() > 0) {

      // Relies on codigoConvenio and codigoDestino left by the preceding geraModeloDados call, so
      // these two lines cannot be reordered.
      String codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino);

      StringBuffer buf = new StringBuffer("");

      Statement st = Conexao.getStatement();

      buf.delete(0, buf.length());

      buf.append("select lay_etqcol, lay_tipoetqcol from layout where fil_codigo = ");
      buf.append(filial);
      buf.append(" and lay_codigo = ");
      buf.append(codigoLayout);

      ResultSet rsLayout = null;
      boolean impresso = false;

      try {

        rsLayout = st.executeQuery(buf.toString());

        // A layout row must exist and its template must be non-empty; otherwise an error message
        // is shown and, because impresso stays false, the finally block reverts the label marks.
        if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_etqcol"))) {

          String tipo = rsLayout.getString("lay_tipoetqcol");

          // Type "C" sends the template and model to the report generator, and "T" sends them to
          // the thermal printer; any other type prints nothing and leaves impresso false.
          if (tipo.equalsIgnoreCase("C")) {
            Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
             gerador.setImpressora(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraEtqColeta")));
            gerador.executar(rsLayout.getString("lay_etqcol"), modeloDados);
            impresso = true;
          } else if (tipo.equalsIgnoreCase("T")) {
            ImpressaoTermica termica = new ImpressaoTermica(Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraEtqColeta")), false);
            termica.setDados(modeloDados);
            termica.imprimir(rsLayout.getString("lay_etqcol"));
            impresso = true;
          }//fim tipo layout

	  // Se tiver interface, cria um arquivo de interface
	  if (ParametrosGerais.getExportarInterface() == 1) {
	    // The export runs whenever a layout with a template was found, even when the type matched
	    // neither printer branch.
	    ExportarInterface.criaInterface(filial, requisicao, "etiquetacoleta");
	  }

        } else {
          Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
        }

      } finally {
        if (rsLayout != null) {
          rsLayout.close();
        }
        // Sem etiqueta enviada, desfaz a marca de etiqueta impressa que o modelo gravou nos exames
        if (!impresso) {
          // impresso is set only after the print call returns, so an exception thrown while
          // printing also reaches this revert.
          Conexao.anulaSQL();
        }
      }

      // Reached only when no exception escaped the try block.
      st.close();

    } //Fim st requisição codigoLayout

  }

  /**
   * Uses the collection layout columns with reprint off, so only exams without a label date are
   * returned.
   */
  public static String getEtiquetasTermica(String filial, String requisicao) throws Exception {
    return getEtiquetasTermica(filial, requisicao, null, null, false);
  }

  public static String getEtiquetasTermicaApoio(String filial, String requisicao, boolean reimprimir) throws Exception {

    // The support variant reads the apoio layout columns, uses the apoio field list and also
    // accepts exams in situation "F".
    return getEtiquetasTermica(filial, requisicao, null, null, "lay_tipoetqapoio", "lay_etqapoio", reimprimir, Impressao.CAMPOS_ETQ_APOIO, "F");

  }

  public static String getEtiquetasTermicaApoio(String filial, String requisicao) throws Exception {

    // Same as above, but with reprint forced on.
    return getEtiquetasTermica(filial, requisicao, null, null, "lay_tipoetqapoio", "lay_etqapoio", true, Impressao.CAMPOS_ETQ_APOIO, "F");

  }

  public static String getEtiquetasTermicaApoio(String filial, String requisicao, Statement st1, Statement st2) throws Exception {

    // Runs on the caller's statements, so the label updates happen on the caller's statement and
    // connection.
    return getEtiquetasTermica(filial, requisicao, null, null, "lay_tipoetqapoio", "lay_etqapoio", true, Impressao.CAMPOS_ETQ_APOIO, "F", st1, st2);

  }

  public static String getEtiquetasTermica(String filial, String requisicao, String[] exames, int[] materiais,
    boolean reimprimir) throws Exception {

    // Collection labels for chosen exam and material pairs, with no extra situation accepted.
    return getEtiquetasTermica(filial, requisicao, exames, materiais, "lay_tipoetqcol", "lay_etqcol", reimprimir, Impressao.CAMPOS_ETQ_COLETA, "");
  }

  public static String getEtiquetasTermica(String filial, String requisicao, String[] exames, int[] materiais,
    String campoTipo, String campoLayout, boolean reimprimir, String[] campos, String situacaoAdicional) throws Exception {
    // Opens two new statements, used as in the print path: one for the label query and one for the
    // writes.
    return getEtiquetasTermica(filial, requisicao, exames, materiais, campoTipo, campoLayout, reimprimir, campos, situacaoAdicional, Conexao.getStatement(), Conexao.getStatement());

  }

  /**
   * Retorna as etiquetas geradas em formato de String
   *
   * @param filial
   * @param requisicao
   * @param exames
   * @param materiais
   * @param campoTipo
   * @param campoLayout
   * @param reimprimir
   * @return
   * @throws java.lang.Exception
   */
  public static String getEtiquetasTermica(String filial, String requisicao, String[] exames, int[] materiais,
    String campoTipo, String campoLayout, boolean reimprimir, String[] campos, String situacaoAdicional, Statement st1, Statement st2) throws Exception {

    String etiquetas = "";

    // As in the print path, this call stamps the selected exams and sets the static codes before
    // the layout is looked up.
    ModeloGridTable modeloDados = geraModeloDados(filial, requisicao, exames, materiais, reimprimir, campos, situacaoAdicional, st1, st2);

    if (modeloDados.getRowCount() > 0) {

      // st1 can be reused here because criaEtiqueta closed its result set on it in its finally
      // block.
      String codigoLayout = ExameUtil.getCodigoLayout(filial, codigoConvenio, codigoDestino, st1);

      StringBuffer buf = new StringBuffer("");

      buf.delete(0, buf.length());

      // campoTipo and campoLayout are concatenated into the SQL as given and then used to read the
      // row, so they must be real column names of the layout table.
      buf.append("select ");
      buf.append(campoTipo);
      buf.append(", ");
      buf.append(campoLayout);
      buf.append(" from layout where fil_codigo = ");
      buf.append(filial);
      buf.append(" and lay_codigo = ");
      buf.append(codigoLayout);

      ResultSet rsLayout = null;

      try {

        rsLayout = st1.executeQuery(buf.toString());

        if (rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString(campoLayout))) {

          String tipo = rsLayout.getString(campoTipo);

          // Only a thermal layout produces text; for other types, etiquetas stays empty even
          // though the exams were already stamped by criaEtiqueta.
          if (tipo.equalsIgnoreCase("T")) {
            ImpressaoTermica termica = new ImpressaoTermica();
            termica.setDados(modeloDados);

            etiquetas = termica.gerarEtiquetas(rsLayout.getString(campoLayout));
          }

	  //Se tiver interface cadastrada gera um arquivo de interface
	  if (ParametrosGerais.getExportarInterface() == 1) {
	    // Passes the caller's statements, so the export uses the same statements as the label
	    // query.
	    ExportarInterface.criaInterface(filial, requisicao, "etiquetacoleta", st1, st2);
	  }

        }//Fim rsLayout next

      } finally {
        if (rsLayout != null) {
          rsLayout.close();
        }
      }

    }

    // Empty when there are no rows, no layout, an empty template or a non-thermal type.
    return etiquetas;

  }

  /**
   * Metodo que cria em memoria um ArrayList para jogar em um model tais como um array de exames {"www", "eee"} e recipientes {'10', '20'} resultado será
   * "www"... exame do recipiente "20" e "eee" ... exame do recipiente "10"
   */
  private static ArrayList criaEtiqueta(String filial, String requisicao, String[] exames, int[] materiais,
    boolean reimprimir, String situacaoAdicional, Statement statement, Statement stInserir) throws SQLException {

    // Columns are read by name in the loop below, so every alias used there must stay in this
    // select list.
    StringBuffer buf = new StringBuffer("select a.exa_codigo, c.rec_capacidade, b.rec_codigo, b.rco_qtde, b.rco_volume, ");
    buf.append("d.mco_abreviatura, d.mco_codigo, d.mco_descricao, a.req_codigo, f.pac_nome, c.rec_capacidade, c.unm_codigo, ");
    buf.append("s.set_codigo, s.set_descricao, s.set_sigla, a.fil_codigo, filial.fil_descricao, e.con_codigo, e.des_codigo, ");
    buf.append("a.exr_datamaterial, c.rec_descricao, coletas.col_codigo, coletas.col_descricao, ");
    buf.append("con.con_codigo, con.con_razao, con.con_fantasia, ");
    buf.append("current_timestamp as dataHoraAtual, e.req_urgente, ");
    buf.append("e.req_peso, e.req_altura, e.req_idade, e.req_anomes, ");
    buf.append("a.exr_tempojejum, a.exr_volumediurese, a.exr_tempodiurese, ");
    buf.append("e.req_gestante, a.exr_descricaomaterial, f.pac_codigo, COALESCE(a.exr_codigoapoiado, '') as exr_codigoapoiado ");
    buf.append("from examerequisicao a ");
    buf.append("left join requisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo ");
    buf.append("left join paciente f on e.fil_codigo = f.fil_codigo and e.pac_codigo = f.pac_codigo ");

    buf.append("left join recipcoleta b on a.fil_codigo = b.fil_codigo ");
    buf.append("and upper(a.exa_codigo) = upper(b.exa_codigo) ");
    buf.append("and a.mco_codigo = b.mco_codigo ");
    // This join is an inner join on the recipient, so an exam with no recipcoleta and recipientes
    // match yields no row and gets no label.
    buf.append("join recipientes c on b.fil_codigo = c.fil_codigo and b.rec_codigo = c.rec_codigo ");

    buf.append("left join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");

    buf.append("left join examesetor es on a.fil_codigo = es.fil_codigo ");
    buf.append("and upper(a.exa_codigo) = upper(es.exa_codigo) ");
    buf.append("left join setores s on es.fil_codigo = s.fil_codigo and es.set_codigo = s.set_codigo ");

    buf.append("left join coletas on e.fil_codigo = coletas.fil_codigo and e.col_codigo = coletas.col_codigo ");
    buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");

    buf.append("left join convenios con on e.fil_codigo = con.fil_codigo and e.con_codigo = con.con_codigo ");
    buf.append("where a.fil_codigo = ");
    buf.append(filial);
    buf.append(" and a.req_codigo = ");
    buf.append(requisicao);

    // Example: with situacaoAdicional "F" and the local parameter set to "1", the clause ends as =
    // 'T' or a.exr_situacao = 'F' or a.exr_situacao = 'F' or a.exr_situacao = 'R'), with the final
    // quote and parenthesis appended afterwards.
    buf.append(" and (a.exr_situacao = '' or a.exr_situacao is null or a.exr_situacao = '");
    buf.append("T");
    if (!Funcoes.textoVazio(situacaoAdicional)) {
      buf.append("' or a.exr_situacao = '");
      buf.append(situacaoAdicional);
    }

    // Only the exact string "1" in the local parameter widens the filter to situations F and R.
    if (ParametrosLocais.getParametro("imprimirEtiquetaColetaSemMaterial") != null && ParametrosLocais.getParametro("imprimirEtiquetaColetaSemMaterial").equals("1")) {      
      buf.append("' or a.exr_situacao = '").append("F");
      buf.append("' or a.exr_situacao = '").append("R");
    }
      
    buf.append("')");


    // The pair filter is applied only when exames is non-empty and as long as materiais. If the
    // lengths differ, it is dropped and every eligible exam is labelled. A non-null exames also
    // needs a non-null materiais. Example: {"GLI","URI"} with {1,2} gives ( (a.exa_codigo = 'GLI'
    // and a.mco_codigo = 1)  or (a.exa_codigo = 'URI' and a.mco_codigo = 2) ).
    if (exames != null && exames.length > 0 && exames.length == materiais.length) {
      buf.append(" and ( ");
      for (int i = 0; i < exames.length; i++) {
        buf.append("(a.exa_codigo = '");
        buf.append(exames[i]);
        buf.append("' and a.mco_codigo = ");
        buf.append(materiais[i]);
        buf.append(") ");
        if (i < exames.length - 1){
          buf.append(" or ");
        }
      }
      buf.append(") ");
    }

    // Without reprint, exams already stamped with a label date are excluded, so a second call
    // returns nothing new.
    if (!reimprimir) {
      buf.append(" and a.exr_dataetqcoleta is null ");
    }

    // Requires a matching examesetor row with the print flag set, so exams without a sector link
    // are excluded despite the left join.
    buf.append(" and es.ese_printetqcoleta = true ");

    // Ordering by sector and recipient keeps rows of the same tube together, which the merging in
    // localizar and adicionaTubo depends on for stable grouping.
    buf.append(" order by s.set_codigo, b.rec_codigo, a.mco_codigo, b.rco_qtde, a.exa_codigo");


    ArrayList lista = new ArrayList();

    ResultSet rsColeta = null;

    try {

      rsColeta = statement.executeQuery(buf.toString());

      while (rsColeta.next()) {

        // Reassigned on every row, so the layout is chosen from the convenio and destino of the
        // last row read.
        codigoConvenio = rsColeta.getString("con_codigo");
        codigoDestino = rsColeta.getString("des_codigo");

        // A missing recipient quantity counts as one label copy.
        int qtde = (DBUtil.campoNull(rsColeta.getString("rco_qtde")) ? 1 : rsColeta.getInt("rco_qtde"));
        int pos = -1;
        for (int i = 0; i < qtde; i++) {
          pos = localizar(0, rsColeta.getString("set_codigo"), rsColeta.getString("rec_codigo"), lista);
          // Only the first copy may merge into an existing tube row; with qtde 3, copies two and
          // three always start their own rows.
          if (qtde > 1 && i > 0) {
            pos = -1;
          }

          StringBuilder bui = new StringBuilder();

          // The stamp runs once per copy and is not conditioned on the merge result; callers
          // revert it with Conexao.anulaSQL when nothing was printed.
          bui.append("update examerequisicao set exr_dataetqcoleta = current_timestamp, usr_codetqcoleta = '");
          bui.append(Variaveis.login);
          bui.append("' where fil_codigo = ");
          bui.append(filial);
          bui.append(" and exa_codigo = '");
          bui.append(rsColeta.getString("exa_codigo"));
          bui.append("' and mco_codigo =  ");
          bui.append(rsColeta.getString("mco_codigo"));
          bui.append(" and req_codigo = ");
          bui.append(rsColeta.getString("req_codigo"));

          // Runs on stInserir because executing another statement on the query's Statement would
          // close the open rsColeta under JDBC rules.
          Conexao.executeUpdate(filial, stInserir, bui.toString());

          // The tube code concatenates filial, requisition and recipient codes, each passed
          // through preencheZero with its configured digit count; a null recipient uses "0".
          String codigoTubo = Funcoes.preencheZero(filial, ParametrosGerais.getDigitosTuboFilial())
            + Funcoes.preencheZero(rsColeta.getString("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao())
            + Funcoes.preencheZero((DBUtil.campoNull(rsColeta.getString("rec_codigo")) ? "0" : rsColeta.getString("rec_codigo")), ParametrosGerais.getDigitosTuboTubo());


          bui = new StringBuilder("select count(req_codigo) as contagem from examerequisicaorecipiente ");
          bui.append("where fil_codigo = ");
          bui.append(filial);
          bui.append(" and exa_codigo = '");
          bui.append(rsColeta.getString("exa_codigo"));
          bui.append("' and mco_codigo =  ");
          bui.append(rsColeta.getString("mco_codigo"));
          bui.append(" and req_codigo = ");
          bui.append(rsColeta.getString("req_codigo"));
          bui.append(" and rec_codigo = ");
          bui.append(rsColeta.getString("rec_codigo"));

          ResultSet result = null;

          try {

            result = stInserir.executeQuery(bui.toString());

            if (result.next()) {

              // With no existing link row, one is inserted with the tube code; otherwise the
              // existing row's ere_codigoapoiado is overwritten, so repeated calls keep one row
              // per key.
              if (result.getInt("contagem") <= 0) {
                bui.delete(0, bui.length());

                bui.append("insert into examerequisicaorecipiente(fil_codigo, exa_codigo,");
                bui.append("mco_codigo, req_codigo, rec_codigo, ere_codigoapoiado) values (");
                bui.append(filial);
                bui.append(", '");
                bui.append(rsColeta.getString("exa_codigo"));
                bui.append("', ");
                bui.append(rsColeta.getString("mco_codigo"));
                bui.append(", ");
                bui.append(rsColeta.getString("req_codigo"));
                bui.append(", ");
                bui.append(rsColeta.getString("rec_codigo"));
                bui.append(", '");
                bui.append(codigoTubo).append("' ");
                bui.append(")");

                Conexao.execute(filial, stInserir, bui.toString());

              } else {
                bui.delete(0, bui.length());

                bui.append("update examerequisicaorecipiente set ere_codigoapoiado = '").append(codigoTubo).append("' ");
                bui.append("  where ");
                bui.append("    fil_codigo = ").append(filial);
                bui.append("    and exa_codigo = '").append(rsColeta.getString("exa_codigo")).append("' ");
                bui.append("    and mco_codigo = ").append(rsColeta.getString("mco_codigo"));
                bui.append("    and req_codigo = ").append(rsColeta.getString("req_codigo"));
                bui.append("    and rec_codigo = ").append(rsColeta.getString("rec_codigo"));

                Conexao.execute(filial, stInserir, bui.toString());
              }
            }

            if (pos > -1) { // quer dizer que já existe este tubo em ArrayList
              // Merges this exam into the found row: its code is appended and its volume added if
              // capacity allows; otherwise adicionaTubo moves on to a later row or a new one.
              adicionaTubo(lista, pos, rsColeta.getString("rec_codigo"),
                rsColeta.getString("exa_codigo"), rsColeta.getString("mco_codigo"),
                rsColeta.getString("mco_descricao"), rsColeta.getString("mco_abreviatura"),
                String.valueOf(qtde),
                rsColeta.getString("rco_volume"), rsColeta.getString("rec_capacidade"),
                codigoTubo,
                rsColeta.getString("pac_nome"), rsColeta.getString("fil_codigo"),
                rsColeta.getString("fil_descricao"), rsColeta.getString("unm_codigo"),
                rsColeta.getString("set_codigo"), rsColeta.getString("set_descricao"),
                rsColeta.getString("set_sigla"), rsColeta.getTimestamp("exr_datamaterial"),
                rsColeta.getString("rec_descricao"), rsColeta.getString("col_codigo"),
                rsColeta.getString("col_descricao"), rsColeta.getString("con_codigo"),
                rsColeta.getString("con_razao"), rsColeta.getString("con_fantasia"),
                rsColeta.getTimestamp("dataHoraAtual"),
                rsColeta.getDouble("req_peso"),
                rsColeta.getDouble("req_altura"),
                rsColeta.getString("req_idade") + " " + Tipos.tipoIdade(rsColeta.getString("req_anomes")),
                rsColeta.getString("exr_tempojejum"),
                rsColeta.getDouble("exr_volumediurese"),
                rsColeta.getString("exr_tempodiurese"),
                rsColeta.getBoolean("req_gestante"),
                rsColeta.getString("exr_descricaomaterial"),
                rsColeta.getBoolean("req_urgente"),
		rsColeta.getString("pac_codigo"));
            } else {
	      // A new label row whose values follow the COLUNA_ order. Here COLUNA_EXAME holds the raw
	      // exam code, while exams appended later are padded to width five.
	      lista.add(new Object[]{rsColeta.getString("rec_codigo"), rsColeta.getString("exa_codigo"), rsColeta.getString("mco_codigo"), rsColeta.getString("mco_descricao"), rsColeta.getString("mco_abreviatura"), String.valueOf(qtde), rsColeta.getString("rco_volume"), rsColeta.getString("rec_capacidade"), codigoTubo, rsColeta.getString("pac_nome"), rsColeta.getString("fil_codigo"), rsColeta.getString("fil_descricao"), rsColeta.getString("unm_codigo"), rsColeta.getString("set_codigo"), rsColeta.getString("set_descricao"), rsColeta.getString("set_sigla"), rsColeta.getTimestamp("exr_datamaterial"), rsColeta.getString("rec_descricao"),
                rsColeta.getString("col_codigo"), rsColeta.getString("col_descricao"), rsColeta.getString("con_codigo"),
                rsColeta.getString("con_razao"), rsColeta.getString("con_fantasia"),
                rsColeta.getTimestamp("dataHoraAtual"), rsColeta.getDouble("req_peso"), rsColeta.getDouble("req_altura"),
                rsColeta.getString("req_idade") + " " + Tipos.tipoIdade(rsColeta.getString("req_anomes")),
                rsColeta.getString("exr_tempojejum"), rsColeta.getDouble("exr_volumediurese"),
                rsColeta.getString("exr_tempodiurese"), rsColeta.getBoolean("req_gestante"),
                rsColeta.getString("exr_descricaomaterial"), rsColeta.getBoolean("req_urgente"),rsColeta.getString("pac_codigo")});
            }

          } finally {
            if (result != null) {
              result.close();
            }
          }
        }

      }
    } finally {

      if (rsColeta != null)
        rsColeta.close();
    }

    return lista;
  }

  /**
   * Metodo que retorna a posicao, a partir de posini, do registro da lista com o recipiente informado
   * (e do mesmo setor, quando nao se usa tubo primario)
   *
   * @param posini
   * @param setor
   * @param tubo
   * @param lista
   * @return
   */
  private static int localizar(int posini, String setor, String tubo, ArrayList lista) {
    // Returns the first index at or after posini whose recipient code equals tubo, or -1; a posini
    // beyond the end also gives -1.
    int retorno = -1;
    if (posini < lista.size() && lista.size() > 0) {
      for (int i = posini; i < lista.size(); i++) {
        Object[] registro = (Object[]) lista.get(i);
        if (registro[0] instanceof String && registro[0].equals(tubo)) {
          // With the primary-tube parameter on, the sector is ignored, so one tube row can collect
          // exams from different sectors.
          if (ParametrosGerais.getTuboPrimario() || registro[COLUNA_CODIGO_SETOR].equals(setor)) {
            retorno = i;
            break;
          }
        }
      }
    }
    return retorno;
  }

  /**
   * Adds an exam to the tube row at pos when the tube's remaining capacity holds the exam's
   * volume; otherwise it tries the next row with the same tube, or appends a new row. It mutates
   * lista in place and returns the same list.
   */
  private static ArrayList adicionaTubo(
    ArrayList lista, int pos, String tubo, String exame, String codigoMaterial,
    String descricaoMaterial, String abrv, String qtde, String volume, String capacidade,
    String codigoRequisicaoTubo, String nomePaciente, String codigoFilial,String descricaoFilial, String unidadeRecipiente,
    String codigoSetor, String descricaoSetor, String siglaSetor,Timestamp dataHora, String descricaoTubo,
    String codigoColeta, String descricaoColeta, String codigoConvenio, String razaoConvenio, String fantasiaConvenio,
    Timestamp dataHoraAtual, Double peso, Double altura, String idade, String jejum, double diurese, String tempoDiurese,
    boolean gestante, String descricaoMaterialColetado, boolean urgente, String codigoPaciente) {

    Object[] registro = (Object[]) lista.get(pos);
    double capacity = 0;
    double volumeUtilizado = 0;
    double novoVolume = 0;
    // Non-numeric capacity or used volume counts as zero, and capacity zero means no limit in the
    // check below.
    if (Funcoes.isNumeric(registro[COLUNA_CAPACIDADE].toString())) {
      capacity = Double.parseDouble(Funcoes.limpaDecimal((registro[COLUNA_CAPACIDADE].toString())));
    }
    if (registro[COLUNA_VOLUME] != null && Funcoes.isNumeric(registro[COLUNA_VOLUME].toString())) {
      volumeUtilizado = Double.parseDouble(Funcoes.limpaDecimal((registro[COLUNA_VOLUME].toString())));
    }
    if (Funcoes.isNumeric(volume)) {
      novoVolume = Double.parseDouble(volume);
    }

    // With primary tubes, capacity is ignored, so every exam for the tube merges into the first
    // matching row.
    if (ParametrosGerais.getTuboPrimario()) {
      capacity = 0;
    }

    // Example: capacity 10, used 4, new 5 gives 10 - 4 = 6 >= 5, so the exam merges and the volume
    // becomes "9.0". A new volume of 7 fails the check and moves on to the next row.
    if (capacity == 0 || (capacity > 0 && (capacity - volumeUtilizado >= novoVolume))) {
      registro[COLUNA_VOLUME] = String.valueOf(volumeUtilizado + novoVolume);
      // Only the exam list and the volume change. Material, sector and the other fields keep the
      // values of the row's first exam.
      StringBuilder tmp = new StringBuilder(registro[COLUNA_EXAME].toString());
      tmp.append(" ");
      tmp.append(Funcoes.preencheVazio(exame, 5, Funcoes.DIREITA));
      registro[COLUNA_EXAME] = tmp.toString();
    } else {

      // The search starts after pos, so each recursive call looks strictly further down the list;
      // the recursion ends at the list's end or at a row with room.
      pos = localizar(pos + 1, codigoSetor, tubo, lista);

      if (pos < 0) {
        // The new row starts with this exam's own volume and quantity, and with the exam code
        // padded to width five.
        lista.add(new Object[]{tubo, Funcoes.preencheVazio(exame, 5, Funcoes.DIREITA), codigoMaterial,
            descricaoMaterial, abrv, qtde, volume, capacidade,
            codigoRequisicaoTubo,nomePaciente, codigoFilial, descricaoFilial, unidadeRecipiente,
            codigoSetor, descricaoSetor, siglaSetor,dataHora,
            descricaoTubo, codigoColeta, descricaoColeta, codigoConvenio,
            razaoConvenio, fantasiaConvenio, dataHoraAtual, peso, altura, idade, jejum, diurese,
	    tempoDiurese, gestante, descricaoMaterialColetado, urgente, codigoPaciente});
      } else {
        lista = adicionaTubo(lista, pos, tubo, exame, codigoMaterial, descricaoMaterial, abrv, qtde,
          volume, capacidade, codigoRequisicaoTubo, nomePaciente, codigoFilial, descricaoFilial,
          unidadeRecipiente, codigoSetor, descricaoSetor, siglaSetor, dataHora, descricaoTubo,
          codigoColeta, descricaoColeta, codigoConvenio, razaoConvenio, fantasiaConvenio, dataHoraAtual,
          peso, altura, idade, jejum, diurese, tempoDiurese, gestante, descricaoMaterialColetado,
          urgente, codigoPaciente);
      }
    }
    // Callers use the returned list only inside this recursion; the list passed in is the one that
    // was changed.
    return lista;
  }
}
